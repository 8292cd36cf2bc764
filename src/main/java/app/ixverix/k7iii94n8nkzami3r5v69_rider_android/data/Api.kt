/*
 * Wraps a Ktor HTTP client for a rides backend, with one suspend method per endpoint that builds a
 * request, sends it and hands the response to parse. parse either decodes the expected type or
 * throws ApiException carrying the HTTP status. The ride calls send a bearer key, while the
 * config, prices and driver calls send none. Envelope responses for prices and rides are unwrapped
 * before they are returned.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

class Api {
    /**
     * The same settings serve both content negotiation and error decoding: unknown keys are
     * ignored, invalid or null values fall back to property defaults, and null fields are left out
     * when encoding.
     */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false; coerceInputValues = true }

    // The backend's base URL; the system property "rides.base" points it elsewhere, e.g. at a stub.
    private val base = System.getProperty("rides.base") ?: "https://rides.example"

    private val client = HttpClient(Android) {
        install(ContentNegotiation) { json(json) }
        install(HttpTimeout) { requestTimeoutMillis = 20_000; connectTimeoutMillis = 15_000 }
        // Ktor would otherwise throw on non-2xx statuses itself, so parse could not read the
        // server's error body.
        expectSuccess = false
    }

    // On a non-2xx status, uses the server's error message if it can be read, else a generic one.
    private suspend inline fun <reified T> parse(response: HttpResponse): T {
        if (!response.status.isSuccess()) {
            // runCatching covers both a failed body read and a body that is not ApiError JSON. For
            // example, a 404 with an HTML body gives "Server error (404).".
            val message = runCatching { json.decodeFromString(ApiError.serializer(), response.bodyAsText()).error }
                .getOrDefault("Server error (${response.status.value}).")
            throw ApiException(message, response.status.value)
        }
        return response.body()
    }

    suspend fun config(): AppConfig {
        val r = client.get("$base/api/app/config")
        return parse(r)
    }

    suspend fun prices(): AudPrices {
        val r = client.get("$base/api/app/prices")
        val resp: PricesResponse = parse(r)
        return resp.aud
    }

    suspend fun rides(key: String): RidesResponse {
        val r = client.get("$base/api/rides") { bearerAuth(key) }
        return parse(r)
    }

    suspend fun book(key: String, body: CreateRide): Ride {
        val r = client.post("$base/api/rides") {
            bearerAuth(key)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        val resp: RideResponse = parse(r)
        return resp.ride
    }

    /**
     * Since explicitNulls is false, a null minutes or method is left out of the JSON body rather
     * than sent as null.
     */
    suspend fun action(key: String, id: String, status: String, reason: String = "", minutes: Int? = null, method: String? = null): Ride {
        val r = client.patch("$base/api/rides") {
            bearerAuth(key)
            contentType(ContentType.Application.Json)
            setBody(RideAction(id, status, reason, minutes, method))
        }
        val resp: RideResponse = parse(r)
        return resp.ride
    }

    suspend fun driver(slug: String): PublicDriverResponse {
        // Encoding the slug keeps characters such as "/" or spaces from changing the request path.
        val r = client.get("$base/api/public/driver/${slug.encodeURLPathPart()}")
        return parse(r)
    }
}
