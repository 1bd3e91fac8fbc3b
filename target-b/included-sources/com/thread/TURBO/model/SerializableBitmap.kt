package com.thread.TURBO.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.Serializable

/**
 * Holds PNG bytes rather than the Bitmap itself, because Bitmap is not Serializable.
 */
internal class SerializableBitmap(bitmap: Bitmap) : Serializable {
    val bitmap: Bitmap
        get() {
            // Each read decodes a new Bitmap from the bytes. Callers reading it repeatedly should
            // keep the result.
            return BitmapFactory.decodeByteArray(
                _compressedBitmap, 0,
                _compressedBitmap.size
            )
        }

    private val _compressedBitmap: ByteArray

    companion object {
        private const val serialVersionUID = 0L
    }

    init {
        val stream = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        _compressedBitmap = stream.toByteArray()
    }
}
