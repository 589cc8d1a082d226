package com.aldenor.orpheodroidcontroller.download.bg

/**
 * Told of each asset once all its sources are stored, on a download thread.
 */
abstract class DownloadAssetHandler {
    /**
     * Runs on a download thread, not the main thread, so views must be updated from elsewhere.
     */
    abstract fun onDownloadedAsset(downloadAsset: DownloadAsset)
}
