package com.aldenor.orpheodroidcontroller.download.bg

import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidmodel.tourml.AssetRef

/**
 * A downloaded asset, with the reference it was downloaded through when there was one.
 */
class DownloadAsset(val asset: Asset, val assetRef: AssetRef?)
