/*
 * Turns a string into a square QR bitmap by encoding it with ZXing into a bit matrix, then copying
 * each bit into an ARGB pixel array.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * QR encoder rendered at runtime via ZXing.
 */
object Qr {
    /** Black-on-white at exactly [size]px (medium error correction, 2-module quiet margin). */
    fun bitmap(content: String, size: Int): Bitmap {
        val hints = mapOf(
            EncodeHintType.MARGIN to 2,
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
        )
        // The loop below reads only the first size columns and rows of this matrix.
        val m = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val px = IntArray(size * size)
        for (y in 0 until size) for (x in 0 until size) {
            // Row-major index: pixel (x, y) goes to y*size + x, and set bits become opaque black.
            px[y * size + x] = if (m.get(x, y)) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
        }
        return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888)
    }
}
