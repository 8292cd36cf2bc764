/*
 * Declares the selectedSlug sentinel that RiderState treats as any available driver.
 *
 * Keeps the rider app's screen state in a single StateFlow, seeded from LocalStore and changed by
 * user actions and network replies. Profile, linked drivers, selected driver, pay method and terms
 * acceptance are written to the store as well as the state, so they outlast the view model; trips,
 * quotes, prices and messages live only in memory. A poll loop started by setForeground reloads
 * trips, and in the foreground also drivers, and raises a notification when a known trip moves to
 * a notable status. Booking always needs a quote first: book() without one sets pendingBook and
 * calls getQuote, which books once its quote is stored. User-facing text goes into the message
 * field until consumeMessage clears it.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.screens.TERMS_VERSION
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import java.net.URLDecoder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RiderViewModel(app: Application) : AndroidViewModel(app) {
    private val store = LocalStore(app)
    private val api = Api()
    /**
     * termsAccepted is derived from the stored version, so a version of 0 means the terms screen
     * is still pending.
     */
    private val _state = MutableStateFlow(
        RiderState(
            name = store.name, mobile = store.mobile, drivers = store.drivers,
            selectedSlug = store.selectedSlug, payMethod = store.payMethod,
            termsAccepted = store.termsVersion >= TERMS_VERSION
        )
    )
    val state: StateFlow<RiderState> = _state.asStateFlow()

    /**
     * The single poll loop; setForeground never starts a second one while this is active.
     */
    private var poller: Job? = null
    private var foreground = false
    /**
     * Time of the last prices request, used by loadPrices for its 45-second throttle.
     */
    private var pricesAt = 0L
    /**
     * Last seen status per ride id; book and act also write here, so the next poll compares
     * against the app's own latest result.
     */
    private val lastStatus = mutableMapOf<String, String>()

    init {
        // Config is fetched once per view model; on failure the state keeps its initial config.
        viewModelScope.launch {
            runCatching { api.config() }.onSuccess { c -> _state.update { it.copy(config = c) } }
        }
    }

    fun setForeground(fg: Boolean) {
        foreground = fg
        // When the loop is running, only the flag changes; the loop reads it on each pass.
        if (poller?.isActive == true) return
        poller = viewModelScope.launch {
            var n = 0
            while (true) {
                refreshRides()
                // Drivers reload on passes 0, 6, 12 and so on, and only in the foreground.
                if (foreground && n % 6 == 0) refreshDrivers()
                n++
                val hasOpen = _state.value.rides.any { it.isOpen && it.status != "no_driver" }
                // The loop ends only in the background with no open ride other than ones in
                // no_driver; in the foreground it runs until the scope is cleared.
                if (!foreground && !hasOpen) break
                val hasLive = _state.value.rides.any { it.isLive }
                // Live ride: 4 s in the foreground, 8 s in the background; otherwise 10 s. In the
                // foreground with no live ride, drivers reload roughly every 60 s (6 passes of 10
                // s, plus request time).
                delay(if (hasLive) if (foreground) 4000L else 8000L else 10000L)
            }
        }
    }

    private suspend fun refreshRides() {
        // A failed request leaves rides and the banned flag as they were, with no message.
        runCatching { api.rides(store.riderKey) }.onSuccess { r ->
            val rides = r.rides
            alertChanges(rides)
            _state.update { s -> s.copy(rides = rides, ridesLoaded = true, banned = r.banned) }
        }
    }

    private fun alertChanges(rides: List<Ride>) {
        // On the first load nothing is recorded yet, so statuses are only stored; trips already in
        // progress at startup do not alert.
        val seeding = lastStatus.isEmpty() && !_state.value.ridesLoaded
        for (ride in rides) {
            val prev = lastStatus[ride.id]
            lastStatus[ride.id] = ride.status
            // A ride seen for the first time has no previous status and never notifies.
            val changed = !seeding && prev != null && prev != ride.status
            val worth = ride.status in setOf("accepted", "arrived", "no_driver") ||
                (ride.status == "cancelled" && ride.cancelledBy == "driver")
            if (changed && worth) RideNotifier.notify(getApplication(), ride)
        }
    }

    private suspend fun refreshDrivers() {
        val drivers = _state.value.drivers
        if (drivers.isEmpty()) return
        // Drivers are fetched one after another; a failed fetch keeps the old entry, so a network
        // error never drops a linked driver.
        val refreshed = drivers.map { d -> runCatching { api.driver(d.slug).driver }.getOrDefault(d) }
        store.drivers = refreshed
        _state.update { it.copy(drivers = refreshed) }
    }

    fun saveProfile(name: String, mobile: String) {
        // Values are trimmed before saving, and the state then reads them back from the store.
        store.name = name.trim(); store.mobile = mobile.trim()
        _state.update { it.copy(name = store.name, mobile = store.mobile) }
    }

    fun acceptTerms() { store.termsVersion = TERMS_VERSION
        _state.update { it.copy(termsAccepted = true) } }

    fun setTab(tab: Int) = _state.update { it.copy(tab = tab) }
    fun consumeMessage() = _state.update { it.copy(message = null) }
    private fun say(msg: String) = _state.update { it.copy(message = msg) }

    fun linkDriver(input: String) {
        // Input that yields no slug shows a hint and makes no request.
        val slug = parseDriverSlug(input) ?: run { say("That doesn't look like a driver link. Try ridely.example/d/name"); return }
        viewModelScope.launch {
            _state.update { it.copy(linking = true) }
            runCatching { api.driver(slug) }.onSuccess { res ->
                val list = listOf(res.driver) + _state.value.drivers.filter { it.slug != res.driver.slug }
                store.drivers = list; store.selectedSlug = res.driver.slug
                // The response's estimates overwrite the config's uber and didi values, and the
                // quote is dropped because its fare used the previous driver.
                _state.update { s ->
                    s.copy(drivers = list, selectedSlug = res.driver.slug,
                        config = s.config.copy(uber = res.estimates.uber, didi = res.estimates.didi),
                        quote = null,
                        message = "You're linked to ${res.driver.firstName}",
                        tab = 0)
                }
            }.onFailure { t ->
                say(if (t is ApiException && t.status == 404) "We couldn't find that driver." else "Couldn't reach Ridely. Check your connection.")
            }
            // Runs after either outcome, so the linking flag is always reset.
            _state.update { it.copy(linking = false) }
        }
    }

    /**
     * Clearing the quote forces a fresh fare with the new driver's rates.
     */
    fun selectDriver(slug: String) { store.selectedSlug = slug; _state.update { it.copy(selectedSlug = slug, quote = null) } }
    fun bookAny() = selectDriver(ANY_DRIVER)
    fun setWait(minutes: Int) = _state.update { it.copy(waitMinutes = minutes) }

    fun useCurrentLocation() {
        viewModelScope.launch {
            _state.update { it.copy(locating = true) }
            val here = runCatching { Geo.herePlace(getApplication()) }.getOrNull()
            if (here == null) say("Couldn't find where you are. Check location is on, or type the address.")
            else _state.update { it.copy(pickup = here.label, pickupPoint = here, quote = null) }
            _state.update { it.copy(locating = false) }
        }
    }

    fun removeDriver(slug: String) {
        val list = _state.value.drivers.filterNot { it.slug == slug }
        store.drivers = list
        // If the removed driver was selected, the first remaining one is selected, or "" when none
        // are left.
        if (store.selectedSlug == slug) store.selectedSlug = list.firstOrNull()?.slug ?: ""
        _state.update { it.copy(drivers = list, selectedSlug = store.selectedSlug, quote = null) }
    }

    fun setPickup(v: String) = _state.update { s ->
        if (v == s.pickup) s else s.copy(pickup = v, pickupPoint = s.pickupPoint?.takeIf { it.label == v }, quote = null)
    }
    fun setDropoff(v: String) = _state.update { s ->
        if (v == s.dropoff) s else s.copy(dropoff = v, dropoffPoint = s.dropoffPoint?.takeIf { it.label == v }, quote = null)
    }
    fun setPickupPlace(p: Place) = _state.update { it.copy(pickup = p.label, pickupPoint = p, quote = null) }
    fun setDropoffPlace(p: Place) = _state.update { it.copy(dropoff = p.label, dropoffPoint = p, quote = null) }

    fun swap() = _state.update { s ->
        s.copy(pickup = s.dropoff, dropoff = s.pickup, pickupPoint = s.dropoffPoint, dropoffPoint = s.pickupPoint, quote = null)
    }

    fun setLater(later: Boolean) = _state.update { s ->
        s.copy(later = later, scheduledAt = if (later) s.scheduledAt else null, quote = null)
    }
    fun setSchedule(millis: Long) = _state.update { it.copy(later = true, scheduledAt = millis, quote = null) }

    fun clearQuote() = _state.update { it.copy(quote = null) }

    fun getQuote(silent: Boolean = false) {
        val s = _state.value
        // Rejects calls while booking is blocked or a quote is already in flight.
        if (!s.canBook || s.quoting) return
        val selected = s.selected
        // Without a selected driver the fare is computed from default DriverRates.
        val rates = selected?.rates ?: DriverRates()
        if (s.pickup.isBlank() || s.dropoff.isBlank()) {
            if (!silent) say("Add a pickup and a drop-off.")
            // A book request that led here is dropped, so fixing the form later does not book
            // unasked.
            pendingBook = false
            return
        }
        if (s.later) {
            val at = s.scheduledAt
            // The time must be at least 600,000 ms ahead: at 12:00, 12:09 is rejected and 12:10
            // accepted.
            if (at == null || at < System.currentTimeMillis() + 10 * 60_000L) {
                if (!silent) say("Pick a time at least 10 minutes from now.")
                pendingBook = false
                return
            }
        }
        // The coroutine works from the snapshot s taken above, so edits made while quoting are not
        // seen.
        viewModelScope.launch {
            _state.update { it.copy(quoting = true) }
            try {
                val ctx = getApplication<Application>()
                // Resolution order: the stored point if its label still matches, then coordinates
                // parsed from the text, then a geocoding lookup.
                val pickup = s.pickupPoint?.takeIf { it.label == s.pickup } ?: Geo.parseCoords(s.pickup) ?: Geo.find(ctx, s.pickup)
                val dropoff = s.dropoffPoint?.takeIf { it.label == s.dropoff } ?: Geo.parseCoords(s.dropoff) ?: Geo.find(ctx, s.dropoff)
                if (pickup == null) { if (!silent) say("We couldn't find the pickup address.") }
                else if (dropoff == null) { if (!silent) say("We couldn't find the drop-off address.") }
                else {
                    val km = Geo.roadKm(pickup, dropoff)
                    val minutes = Geo.minutes(km)
                    // Config is read fresh here, since linkDriver may have replaced the estimates.
                    val config = _state.value.config
                    val fare = Fare.driver(rates, config.uber, config.didi, km, minutes)
                    val quote = Quote(pickup.label, dropoff.label, km, minutes, fare, Fare.platform(config.uber, km, minutes),
                        Fare.platform(config.didi, km, minutes), if (s.later) s.scheduledAt else null, pickup, dropoff)
                    _state.update { it.copy(quote = quote) }
                }
            } catch (err: Exception) { if (!silent) say(err.message ?: "Couldn't look up those addresses.") }
            _state.update { it.copy(quoting = false) }
            // A pending book goes ahead only when a quote now exists; the flag is cleared either
            // way.
            val go = pendingBook
            pendingBook = false
            if (go && _state.value.quote != null) book()
        }
    }

    /**
     * Set by book() when it has to wait for a quote; read and cleared when getQuote finishes.
     */
    private var pendingBook = false
    fun book() {
        val s = _state.value
        if (!s.canBook || s.booking) return
        val quote = s.quote
        // Booking without a quote turns into a quote request that books on success.
        if (quote == null) { pendingBook = true; getQuote(); return }
        viewModelScope.launch {
            _state.update { it.copy(booking = true) }
            runCatching {
                // Only immediate rides send waitMinutes; scheduled ones send an ISO time instead.
                // With no driver selected the slug is "".
                api.book(store.riderKey, CreateRide(
                    slug = s.selected?.slug ?: "",
                    riderName = s.name,
                    riderMobile = s.mobile,
                    pickup = quote.pickup,
                    dropoff = quote.dropoff,
                    km = quote.km,
                    minutes = quote.minutes,
                    scheduledAt = quote.scheduledAt?.let(Dates::toIso),
                    waitMinutes = if (quote.scheduledAt == null) s.waitMinutes else null,
                    pickupLat = quote.from?.lat, pickupLon = quote.from?.lon,
                    dropoffLat = quote.to?.lat, dropoffLon = quote.to?.lon
                ))
            }.onSuccess { ride ->
                lastStatus[ride.id] = ride.status
                _state.update {
                    // The new ride is put first and the trip form is reset.
                    it.copy(rides = listOf(ride) + it.rides, pickup = "", dropoff = "", pickupPoint = null,
                        dropoffPoint = null, later = false, scheduledAt = null, quote = null)
                }
            }.onFailure { t -> say(t.message ?: "Booking failed. Try again.") }
            _state.update { it.copy(booking = false) }
        }
    }

    fun loadPrices(force: Boolean = false) {
        val now = System.currentTimeMillis()
        // Within 45 s of the last request, with prices already loaded, nothing happens unless
        // forced: a call 30 s after one at time 0 is skipped, one at 50 s runs.
        if (!force && now - pricesAt < 45_000 && _state.value.prices != null) return
        // The time is stamped before the request, so a failing request is throttled too.
        pricesAt = now
        viewModelScope.launch { runCatching { api.prices() }.onSuccess { p -> _state.update { it.copy(prices = p) } } }
    }

    fun setPayMethod(method: String) { store.payMethod = method; _state.update { it.copy(payMethod = method) } }

    fun markPaid(id: String, method: String) {
        setPayMethod(method)
        // The payment method is shown at once, before the server answers.
        _state.update { s -> s.copy(rides = s.rides.map { if (it.id == id) it.copy(paidVia = method) else it }) }
        viewModelScope.launch {
            runCatching { api.action(store.riderKey, id, "paid", method = method) }.onSuccess { r ->
                _state.update { s -> s.copy(rides = s.rides.map { if (it.id == r.id) r else it }) }
            }.onFailure {
                say(it.message ?: "Couldn't let your driver know. Try again.")
                // On failure, reloading rides drops the optimistic change.
                refreshRides()
            }
        }
    }

    fun cancel(id: String) = act(id, "cancel")
    fun retry(id: String, minutes: Int? = null) = act(id, "retry", minutes = minutes)
    fun extend(id: String, minutes: Int) = act(id, "extend", done = "Okay, we'll keep looking.", minutes = minutes)

    fun hide(id: String) {
        // The trip is removed at once; a failed request reloads rides so it returns.
        _state.update { s -> s.copy(rides = s.rides.filterNot { it.id == id }) }
        viewModelScope.launch {
            runCatching { api.action(store.riderKey, id, "hide") }
                .onFailure { say(it.message ?: "Couldn't delete that trip."); refreshRides() }
        }
    }

    /**
     * Sends one hide request per finished trip.
     */
    fun clearFinished() { _state.value.rides.filterNot { it.isOpen }.forEach { hide(it.id) } }

    fun flag(id: String, reason: String) {
        val text = reason.trim()
        // Length is counted after trimming.
        if (text.length < 10) { say("Please describe what happened (at least 10 characters)."); return }
        act(id, "flag", reason = text, done = "Thanks. Your flag has been sent to the Ridely team.")
    }

    private fun act(id: String, action: String, reason: String = "", done: String? = null, minutes: Int? = null) {
        viewModelScope.launch {
            // Non-flag actions send an empty reason.
            runCatching { api.action(store.riderKey, id, action, reason, minutes) }.onSuccess { r ->
                lastStatus[r.id] = r.status; _state.update { s -> s.copy(rides = s.rides.map { if (it.id == r.id) r else it }) }
                // Retry and extend can reopen a ride, so this restarts the poll loop if it has
                // ended, without changing the foreground flag.
                if (action == "retry" || action == "extend") setForeground(foreground)
                if (done != null) say(done)
            }.onFailure { say(it.message ?: "Something went wrong.") }
        }
    }

    /** Marks a finished trip as dismissed. */
    fun dismissDone(id: String) = _state.update { it.copy(dismissed = it.dismissed + id) }

    /** "Book again" from history: reselects the trip's driver if still linked, dismisses a
     *  finished trip and fills the form with the trip's pickup and drop-off swapped. */
    fun bookReturn(ride: Ride) {
        // The driver is reselected only when still linked; otherwise the current selection stays.
        ride.driver?.slug?.let { slug ->
            if (slug.isNotBlank() && _state.value.drivers.any { it.slug == slug }) selectDriver(slug)
        }
        if (!ride.isOpen) dismissDone(ride.id)
        _state.update {
            // Points are rebuilt with the addresses as labels, so they match the new text and
            // getQuote uses them without geocoding.
            it.copy(pickup = ride.dropoff, dropoff = ride.pickup,
                pickupPoint = ride.dropoffAt?.let { at -> Place(ride.dropoff, at.lat, at.lon) },
                dropoffPoint = ride.pickupAt?.let { at -> Place(ride.pickup, at.lat, at.lon) },
                later = false, scheduledAt = null, quote = null, tab = 0)
        }
    }

    /** Play-install referrer: if this install came from a driver's share link, link that driver once.
     *  Skipped when that driver is already linked. */
    fun checkInstallReferrer() {
        // The referrer is examined at most once per install, tracked in the store.
        if (store.referrerChecked) return
        // If the client cannot be built, the check is skipped without marking it done.
        val client = runCatching { InstallReferrerClient.newBuilder(getApplication()).build() }.getOrNull() ?: return
        // Exceptions from starting the connection are swallowed.
        runCatching {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(code: Int) {
                    if (code == InstallReferrerClient.InstallReferrerResponse.OK) {
                        val referrer = runCatching { client.installReferrer.installReferrer }.getOrNull().orEmpty()
                        // Only OK and FEATURE_NOT_SUPPORTED mark the check done; other codes leave
                        // it unset, so a later call tries again.
                        store.referrerChecked = true
                        // The referrer is decoded, then split into key=value pairs and the first
                        // slug value is taken: "slug%3Dana%26x%3D1" decodes to "slug=ana&x=1" and
                        // gives "ana".
                        val slug = referrer.decodeUriComponent()
                            .split("&").firstNotNullOfOrNull { pair ->
                                val kv = pair.split("=", limit = 2); if (kv.size == 2 && kv[0] == "slug") kv[1] else null
                            }
                        // Drivers already linked are skipped; otherwise linkDriver runs as if the
                        // slug were typed in.
                        if (!slug.isNullOrBlank() && _state.value.drivers.none { it.slug == slug }) linkDriver(slug)
                    } else if (code == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) {
                        store.referrerChecked = true
                    }
                    // The connection is closed after any response code.
                    runCatching { client.endConnection() }
                }

                override fun onInstallReferrerServiceDisconnected() {}
            })
        }
    }

    /**
     * Input that fails to decode is returned unchanged.
     */
    private fun String.decodeUriComponent(): String =
        runCatching { URLDecoder.decode(this, "UTF-8") }.getOrDefault(this)
}

const val ANY_DRIVER = "*any"
