package com.dorrifen.menuwhite.models

/**
 * An image given by the brand asset key, with the theme attribute of the built-in drawable used
 * when the brand has no such asset.
 */
data class Image(val assetsResKey: String, val attrId: Int)
