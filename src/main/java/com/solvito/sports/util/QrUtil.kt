package com.solvito.sports.util

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrUtil {
    /**
     * QR code of [content] drawn in [colorBlack] on [colorWhite]; null for empty content.
     * [errorCorrection] is "L", "M", "Q" or "H", [margin] the quiet zone in modules.
     */
    fun createQRCodeBitmap(
        content: String?,
        width: Int,
        height: Int,
        characterSet: String,
        errorCorrection: String,
        margin: String,
        colorBlack: Int,
        colorWhite: Int
    ): Bitmap? {
        if (content.isNullOrEmpty()) return null
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to characterSet,
            EncodeHintType.ERROR_CORRECTION to errorCorrection,
            EncodeHintType.MARGIN to margin
        )
        // Encoded at the requested size, so each matrix cell maps to one pixel.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        // Pixels are row-major: pixel i sits at column i % width and row i / width.
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) colorBlack else colorWhite }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
