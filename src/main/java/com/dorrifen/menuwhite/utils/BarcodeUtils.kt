/*
 * Renders text as a barcode bitmap with ZXing. It builds encode hints, has MultiFormatWriter
 * produce a bit matrix, then copies that matrix into an ARGB_8888 bitmap, black for set modules
 * and white for the rest. The private encoding check decides whether a UTF-8 character set hint is
 * added.
 */
package com.dorrifen.menuwhite.utils

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

import java.util.EnumMap

object BarcodeUtils {
    @Throws(WriterException::class)
    fun encodeAsBitmap(contents: String, format: BarcodeFormat, imgWidth: Int, imgHeight: Int): Bitmap? {
        val map: MutableMap<EncodeHintType, Any> = EnumMap(EncodeHintType::class.java)
        // Use UTF-8 when the contents have characters outside Latin-1
        guessAppropriateEncoding(contents)?.let {
            map[EncodeHintType.CHARACTER_SET] = it
        }
        // Set margin to 0
        map[EncodeHintType.MARGIN] = 0

        val writer = MultiFormatWriter()
        val result: BitMatrix = try {
            writer.encode(contents, format, imgWidth, imgHeight, map)
        } catch (_: IllegalArgumentException) {
            // Contents the chosen format can't encode give null instead of an exception; a
            // WriterException still reaches the caller.
            return null
        }

        // The bitmap takes the matrix's own size, which may differ from imgWidth and imgHeight.
        val width = result.width
        val height = result.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            // Pixels are stored row by row, so cell (x, y) lands at index y * width + x; in a
            // 100-wide matrix, (3, 2) is index 203.
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (result[x, y]) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    private fun guessAppropriateEncoding(contents: CharSequence): String? = if (
        (0 until contents.length).any {
            // Any char above 0xFF selects UTF-8: 'é' (0xE9) alone gives null, while '€' (0x20AC)
            // gives "UTF-8".
            contents[it].code > 0xFF
        }
    ) {
        "UTF-8"
    } else {
        null
    }
}
