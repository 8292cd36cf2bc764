/*
 * Draws marker bitmaps on canvases sized in density-independent pixels: dots, teardrop pins and
 * car icons rotated to a heading. Each drawable is stored in one shared map keyed by shape, colour
 * and, for cars, heading bucket, and every method checks that map before drawing. Keys leave out
 * density, so a drawable keeps the size worked out on its first request.
 */
package app.ixverix.k7iii94n8nkzami3r5v69_rider_android.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable

/** Bitmap pin/dot/car views — drawn at runtime and cached. */
internal object Pins {
    /**
     * Entries are only added here, one for each distinct key.
     */
    private val cache = HashMap<String, BitmapDrawable>()

    /**
     * Converts dp to pixels; at density 2.0, 22 dp becomes 44 px.
     */
    private fun dp(ctx: Context, v: Float) = v * ctx.resources.displayMetrics.density

    /** Small dot with a shadow and a white ring. */
    fun dot(ctx: Context, color: Int): BitmapDrawable {
        val key = "dot$color"
        cache[key]?.let { return it }
        val s = dp(ctx, 22f).toInt()
        val bmp = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        // The shadow is a translucent black circle shifted down 1 dp and painted first, so the
        // white disc covers all but its lower edge.
        p.color = 0x55000000; c.drawCircle(s / 2f, s / 2f + dp(ctx, 1f), s / 2f - dp(ctx, 1f), p)
        p.color = Color.WHITE; c.drawCircle(s / 2f, s / 2f, s / 2f - dp(ctx, 1.5f), p)
        // The colour fill sits inside the white disc, leaving a 3.5 dp ring (5 minus 1.5).
        p.color = color; c.drawCircle(s / 2f, s / 2f, s / 2f - dp(ctx, 5f), p)
        return BitmapDrawable(ctx.resources, bmp).also { cache[key] = it }
    }

    /** Teardrop pin (white ring + colored fill + white centre). */
    fun pin(ctx: Context, color: Int): BitmapDrawable {
        val key = "pin$color"
        cache[key]?.let { return it }
        val w = dp(ctx, 28f); val h = dp(ctx, 38f)
        val bmp = Bitmap.createBitmap(w.toInt(), h.toInt(), Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        // r is the head radius; the head centre is placed 2 dp below the top edge.
        val cx = w / 2f; val r = w / 2f - dp(ctx, 2f)
        // The triangle runs from the bottom tip up into the head at height 1.75r, which forms the
        // tail.
        val path = Path().apply {
            moveTo(cx, h - dp(ctx, 1f))
            lineTo(cx - r * 0.72f, r * 1.75f)
            lineTo(cx + r * 0.72f, r * 1.75f)
            close()
        }
        p.color = Color.WHITE
        // The white head and the tail together make the outline before the colour is drawn over
        // them.
        c.drawCircle(cx, r + dp(ctx, 2f), r, p)
        c.drawPath(path, p)
        p.color = color
        c.drawCircle(cx, r + dp(ctx, 2f), r - dp(ctx, 2.5f), p)
        p.color = Color.WHITE
        c.drawCircle(cx, r + dp(ctx, 2f), dp(ctx, 4f), p)
        return BitmapDrawable(ctx.resources, bmp).also { cache[key] = it }
    }

    /** Heading chevron car (cached per 15° bucket). */
    fun car(ctx: Context, color: Int, heading: Double): BitmapDrawable {
        // Rounds to the nearest 15° and wraps into 0..345; for example -20 rounds to -15 and wraps
        // to 345, and 355 rounds to 360 and wraps to 0.
        val bucket = ((Math.rint(heading / 15) * 15).toInt() % 360 + 360) % 360
        val key = "car$color$bucket"
        cache[key]?.let { return it }
        val s = dp(ctx, 40f).toInt()
        val bmp = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        val cx = s / 2f; val cy = s / 2f; val r = cx
        // The halo keeps the colour's RGB with alpha 0x40, about a quarter of full opacity.
        p.color = (color and 0xFFFFFF) or 0x40000000; c.drawCircle(cx, cy, r, p)
        p.color = Color.WHITE; c.drawCircle(cx, cy, r * 0.62f, p)
        p.color = 0xFF121314.toInt(); c.drawCircle(cx, cy, r * 0.52f, p)
        // Only the chevron is rotated, clockwise about the centre; restore returns the canvas to
        // its unrotated state.
        c.save(); c.rotate(bucket.toFloat(), cx, cy)
        p.color = color
        val chev = Path().apply {
            // At 0° the tip points up; the notch at cy + 0.14r gives the arrowhead shape.
            moveTo(cx, cy - r * 0.36f)
            lineTo(cx + r * 0.26f, cy + r * 0.28f)
            lineTo(cx, cy + r * 0.14f)
            lineTo(cx - r * 0.26f, cy + r * 0.28f)
            close()
        }
        c.drawPath(chev, p)
        c.restore()
        return BitmapDrawable(ctx.resources, bmp).also { cache[key] = it }
    }
}
