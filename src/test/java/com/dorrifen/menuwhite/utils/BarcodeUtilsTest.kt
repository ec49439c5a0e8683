/*
 * Checks BarcodeUtils.encodeAsBitmap: a QR code fills the requested size in whole modules, and
 * content a format cannot encode gives null.
 */
package com.dorrifen.menuwhite.utils

import android.graphics.Color
import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeUtilsTest {

    @Test
    fun qrCodeIsDrawnAtTheAskedSizeWithItsFinderPattern() {
        // 21 modules of 10 px: the finder's outer ring is black, its second ring white.
        val bitmap = BarcodeUtils.encodeAsBitmap("GIFT-1234", BarcodeFormat.QR_CODE, 210, 210)!!
        assertEquals(210, bitmap.width)
        assertEquals(210, bitmap.height)
        assertEquals(Color.BLACK, bitmap.getPixel(5, 5))
        assertEquals(Color.WHITE, bitmap.getPixel(15, 15))
        // Module 3 falls in the finder's three-by-three black core. These checks hold only if
        // module 0 starts at pixel 0, with no quiet zone drawn.
        assertEquals(Color.BLACK, bitmap.getPixel(35, 35))
    }

    @Test
    fun contentTheFormatCannotHoldGivesNoBitmap() {
        // EAN-13 holds only digits, so this content cannot be encoded, and encodeAsBitmap must
        // return null rather than throw.
        assertNull(BarcodeUtils.encodeAsBitmap("é", BarcodeFormat.EAN_13, 100, 50))
    }
}
