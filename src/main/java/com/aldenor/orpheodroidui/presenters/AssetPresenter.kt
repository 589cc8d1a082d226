package com.aldenor.orpheodroidui.presenters

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidutils.ImageFactory
import java.io.IOException

/**
 * Loads images from their downloaded files, downloading those that are not there yet, and hands
 * them over on the main thread (null when they can't be had).
 */
object AssetPresenter {

    interface BitmapHandler {
        fun onBitmapLoaded(bitmap: Bitmap?)
    }

    /** Shows the image of the asset's first source. */
    fun loadBitmapInto(context: Context, dataPersistence: IDataPersistence, asset: Asset, imageView: ImageView) {
        load(dataPersistence, context, asset.sourceList?.firstOrNull()?.uri) { imageView.setImageBitmap(it) }
    }

    /** Shows the image of the source of that uri. */
    fun loadBitmapInto(dataPersistence: IDataPersistence, uri: String, imageView: ImageView) {
        load(dataPersistence, imageView.context, uri) { imageView.setImageBitmap(it) }
    }

    /** Gives the image of the asset's first source. */
    fun loadBitmap(dataPersistence: IDataPersistence, context: Context, asset: Asset, handler: BitmapHandler) {
        load(dataPersistence, context, asset.sourceList?.firstOrNull()?.uri, handler::onBitmapLoaded)
    }

    private fun load(dataPersistence: IDataPersistence, context: Context, uri: String?, onLoaded: (Bitmap?) -> Unit) {
        val downloadManager = DownloadManager.getInstance()
        downloadManager.executor.execute {
            val bitmap = try {
                uri?.let { ImageFactory.createBitmapFromFilePath(context, downloadManager.downloadSource(it, dataPersistence).filePath) }
            } catch (e: IOException) {
                Log.w("AssetPresenter", "Cannot load $uri", e)
                null
            }
            Handler(Looper.getMainLooper()).post { onLoaded(bitmap) }
        }
    }
}
