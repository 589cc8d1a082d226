package com.aldenor.orpheodroidui.stop.list

/**
 * Where an item's thumbnail goes: behind the whole item, or square at its start.
 */
enum class ListThumbnailFormat {
    FullWidthFixedHeight,
    LeftAlign
}
