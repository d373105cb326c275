/*
 * Decodes a Base64 image in data-URI form, lays it over a white background, writes it as a PNG
 * into the app's external pictures directory, and then registers that file with the media store
 * and media scanner so gallery apps can list it. saveBase64StringToGallery runs the whole flow,
 * calling changeBitmapBackgroundColor and then saveImage in that order. Each outcome is shown to
 * the user as a short toast.
 */
package com.norvizo.common.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64

import com.blankj.utilcode.util.ToastUtils
import com.norvizo.common.R

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object ImageUtils {
    fun saveBase64StringToGallery(context: Context, base64String: String?): Boolean {
        if (TextUtils.isEmpty(base64String)) {
            ToastUtils.showShort(context.resources.getString(R.string.image_error))
            return false
        }
        try {
            // Only the part after the first comma is decoded, so the input must look like
            // "data:image/png;base64,AAAA"; with no comma, strings[1] throws and the catch below
            // returns false.
            val strings = base64String!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            val decodedString = Base64.decode(strings[1], Base64.DEFAULT)
            val decodedBitmap =
                BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
            // decodeByteArray returns null for bytes it cannot decode, and the !! turns that into
            // an exception that is handled below.
            val newBitmap = changeBitmapBackgroundColor(decodedBitmap!!, Color.WHITE)
            val picturesDirectory =
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            val file = saveImage(
                newBitmap,
                picturesDirectory?.absolutePath, System.currentTimeMillis().toString()
            )
            // This copies the image into the shared media store, separately from the copy in the
            // app's own directory.
            MediaStore.Images.Media.insertImage(
                context.contentResolver,
                file.absolutePath,
                file.name,
                null
            )
            ToastUtils.showShort(context.resources.getString(R.string.image_success))
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                null
            ) { path: String?, uri: Uri? ->
                val mediaScanIntent =
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                mediaScanIntent.data = uri
                context.sendBroadcast(mediaScanIntent)
            }
            // True is returned as soon as the scan is requested, because the scan callback runs
            // later.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showShort(context.resources.getString(R.string.image_error))
            return false
        }
    }

    /**
     * Fills a new ARGB_8888 bitmap of the same size with the color, then draws the original at the
     * origin. Opaque pixels cover the fill, and transparent ones let it show through.
     */
    private fun changeBitmapBackgroundColor(bitmap: Bitmap, color: Int): Bitmap {
        val newBitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(newBitmap)
        canvas.drawColor(color)
        canvas.drawBitmap(bitmap, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        return newBitmap
    }

    /**
     * Creates the directory if needed and writes a PNG, where quality 100 has no effect because
     * PNG is lossless. If opening or writing the file fails, the error is printed and thrown on.
     */
    private fun saveImage(finalBitmap: Bitmap, dirPath: String?, name: String): File {
        val myDir = File(dirPath ?: "")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val file = File(myDir, name)
        var out: OutputStream? = null
        try {
            out = FileOutputStream(file)
            if (!finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw IOException("PNG not written")
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            try {
                out?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return file
    }
}
