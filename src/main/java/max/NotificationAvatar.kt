package max

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import java.util.Locale

/**
 * The bitmap is built once in init. Data class equality and hashCode use context, photo and name,
 * not the bitmap.
 */
data class NotificationAvatar(val context: Context, val avatarPhoto: Bitmap?, val contactName: String?) {
    private val avatarBitmap: Bitmap

    init {
        if (avatarPhoto == null) {
            //No avatar photo is available.
            //Generate a notification avatar with the contact name and a circular background
            //Create a bitmap with the circular background, will be used to write text
            val backgroundDrawable =
                ContextCompat.getDrawable(context, R.drawable.circle_image_background)!!
            // The size comes from the drawable's intrinsic size. createBitmap throws if either
            // dimension is zero or negative.
            avatarBitmap = Bitmap.createBitmap(
                    backgroundDrawable.intrinsicWidth,
                    backgroundDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )

            // Set the background as the canvas to draw the text onto
            val canvas = Canvas(avatarBitmap)
            backgroundDrawable.setBounds(0, 0, avatarBitmap.width, avatarBitmap.height)
            backgroundDrawable.draw(canvas)

            // Draw the text
            //If no contact name is given or contact name is unknown, use the initials of an empty name
            val initials : String =
                    if (contactName == null || contactName == context.getString(R.string.unknown_contact)) {
                        ContactRepository.getInitials("")
                    }
                    else {
                        ContactRepository.getInitials(contactName).toUpperCase(Locale.getDefault())
                    }

            val notificationTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            notificationTextPaint.color =
                    context.resources.getColor(R.color.TEXT_COLOR_SECONDARY_INVERT, null)
            notificationTextPaint.textSize =
                    context.resources.getDimension(R.dimen.notification_avatar_text_size)
            // If the font cannot be loaded, getFont returns null and Typeface.create falls back to
            // the default family.
            notificationTextPaint.typeface = Typeface.create(ResourcesCompat.getFont(context, R.font.lato_black), Typeface.NORMAL)
            notificationTextPaint.textAlign = Paint.Align.LEFT

            val textBounds = Rect()
            notificationTextPaint.getTextBounds(initials, 0, initials.length, textBounds)

            // Draw the text in the center of the bitmap
            val xOffset = (avatarBitmap.width - textBounds.width()) / 2f
            // drawText takes the baseline as y. For a 96px bitmap and 30px-high text, the baseline
            // is 63, so the text spans roughly 33 to 63 and is centred. Descenders are not
            // counted.
            val yOffset = (avatarBitmap.height + textBounds.height()) / 2f
            canvas.drawText(
                    initials, xOffset, yOffset, notificationTextPaint
            )
        } else {
            //Use the provided avatar photo.
            //The avatar is circular, so it must be cropped
            val diameter = avatarPhoto.width.toFloat()

            // Create an empty bitmap
            avatarBitmap =
                    Bitmap.createBitmap(avatarPhoto.width, avatarPhoto.height, Bitmap.Config.ARGB_8888)

            // Make a paint for drawing the bitmap
            val paint = Paint()
            paint.isAntiAlias = true

            // CLAMP repeats the edge pixels for any area outside the photo.
            paint.shader =
                    BitmapShader(avatarPhoto, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

            // Draw the photo into the new bitmap using the paint, clipped to a circle
            val ovalBounds = RectF(0f, 0f, diameter, diameter)
            // The corner radius equals the full diameter, more than half the side, so the radii
            // are clamped and the rounded rect becomes a circle. For example, a 100px photo gives
            // a radius of 100, clamped to 50.
            Canvas(avatarBitmap).drawRoundRect(
                    ovalBounds,
                    diameter, diameter,
                    paint
            )
        }
    }

    fun getAvatarBitmap(): Bitmap {
        return avatarBitmap
    }
}
