package com.aldenor.orpheodroidui.favorites

import com.aldenor.orpheodroidmodel.tourml.Stop
import com.aldenor.orpheodroidmodel.tourml.Tour

/**
 * A favorite stop as the list shows it; img is the uri of its thumbnail.
 */
class FavoritesItem(val tour: Tour, val stop: Stop, val title: String, val author: String, val date: String, val img: String?)
