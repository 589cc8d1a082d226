package com.aldenor.orpheodroidcontroller.download.bg

import android.content.Context
import android.util.Log
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.AssetContainer
import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Fetches files over HTTP and stores the sources of assets. Uris are absolute, or relative to the
 * content server.
 */
class DownloadManager private constructor() {

    /** The content server, set at start-up. */
    var serverUri: String? = null

    /** The threads that downloads and the work that follows them run on. */
    val executor: ExecutorService = Executors.newFixedThreadPool(2)

    /**
     * Stores the sources of the asset that are not stored yet, then tells the handler, on a
     * download thread. A null asset or a failed download never reaches the handler.
     */
    fun downloadAsset(context: Context?, asset: Asset?, dataPersistence: IDataPersistence, handler: DownloadAssetHandler) {
        // The reference is null because this asset is not reached through a stop.
        if (asset != null) download(DownloadAsset(asset, null), dataPersistence, handler)
    }

    /**
     * Does the same for each asset that the stop references in the tour.
     */
    fun downloadStopAssets(context: Context?, tour: Tour?, stop: Stop?, dataPersistence: IDataPersistence, handler: DownloadAssetHandler) {
        // Each reference is matched to the tour's asset with the same id, and a reference with no
        // such asset is skipped. A null tour or stop downloads nothing.
        stop?.assetRefList?.forEach { ref ->
            tour?.assets?.find { it.id == ref.id }?.let { download(DownloadAsset(it, ref), dataPersistence, handler) }
        }
    }

    private fun download(downloadAsset: DownloadAsset, dataPersistence: IDataPersistence, handler: DownloadAssetHandler) {
        // The pool has two threads, so at most two assets download at once, handlers can come in
        // any order, and the caller never waits.
        executor.execute {
            try {
                downloadAsset.asset.sourceList?.forEach { downloadSource(it.uri, dataPersistence) }
                // Reached only after every source is stored; an asset with a null source list goes
                // straight to the handler.
                handler.onDownloadedAsset(downloadAsset)
            } catch (e: IOException) {
                // Only IOException is caught here, and the handler is not told, so a failed asset
                // is simply never reported.
                Log.w(TAG, "Cannot download asset ${downloadAsset.asset.id}", e)
            }
        }
    }

    /**
     * The stored source of the uri, downloaded first when it is not stored yet.
     */
    @Throws(IOException::class)
    fun downloadSource(uri: String, dataPersistence: IDataPersistence): SourceDB {
        var source: SourceDB? = null
        // The persistence answers on the calling thread, so source is already set when the next
        // line reads it.
        dataPersistence.getSourceByUri(uri, object : PersistenceHandler<SourceDB>() {
            override fun onSuccess(result: SourceDB?) {
                source = result
            }
        })
        // The stream is closed whether or not the save succeeds.
        return source ?: openStream(uri).use { dataPersistence.saveSource(uri, it) }
    }

    /**
     * Fetches the JSON file of the uri as a T, then the sources of all its assets, telling the
     * progress from 0 to 100. Gives the file's text with the T.
     */
    @Throws(IOException::class)
    fun <T : AssetContainer> downloadWithAssets(uri: String?, type: Class<T>, dataPersistence: IDataPersistence, onProgress: (Int) -> Unit): Pair<String, T> {
        val json = fetchText(uri ?: throw IOException("No uri to download"))
        // A parse error and a null result (Gson gives null for empty text) both become
        // IOException, so callers handle one failure type.
        val container = try {
            Gson().fromJson(json, type)
        } catch (e: JsonParseException) {
            throw IOException("Malformed file $uri", e)
        } ?: throw IOException("Empty file $uri")
        // These are the sources of all assets in order, with duplicates kept. A uri already stored
        // is not fetched again but still counts toward progress.
        val uris = container.assets.orEmpty().flatMap { it.sourceList.orEmpty() }.map { it.uri }
        // 0 is always sent first, even when there are no sources.
        onProgress(0)
        uris.forEachIndexed { index, sourceUri ->
            downloadSource(sourceUri, dataPersistence)
            // With 3 sources, progress goes 33, 66, 100. The multiplication comes before the
            // division, so the last step is exactly 100.
            onProgress((index + 1) * 100 / uris.size)
        }
        // With no sources the loop sends nothing, so 100 is sent here and progress goes straight
        // from 0 to 100.
        if (uris.isEmpty()) onProgress(100)
        // The text is returned as read, alongside the parsed object.
        return Pair(json, container)
    }

    @Throws(IOException::class)
    fun fetchText(uri: String): String = openStream(uri).use { it.reader().readText() }

    @Throws(IOException::class)
    private fun openStream(uri: String): InputStream {
        // A relative uri is resolved against the server by java.net.URL rules, so "a.json"
        // replaces the last path segment of the server uri. An absolute uri ignores the server.
        // Without a server, a relative uri throws MalformedURLException, which is an IOException.
        val url = serverUri?.let { URL(URL(it), uri) } ?: URL(uri)
        val connection = url.openConnection() as HttpURLConnection
        // Reading responseCode sends the request. Any status outside 2xx fails here, so an error
        // body is never stored as a source.
        if (connection.responseCode !in 200..299) {
            connection.disconnect()
            throw IOException("HTTP ${connection.responseCode} for $url")
        }
        // The caller must close this stream; both callers do so with use.
        return connection.inputStream
    }

    companion object {
        private const val TAG = "DownloadManager"
        private val instance = DownloadManager()

        /**
         * JvmStatic lets Java call DownloadManager.getInstance() like the other managers.
         */
        @JvmStatic
        fun getInstance() = instance
    }
}
