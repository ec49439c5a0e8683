/*
 * Holds the address of the image row; the address may be null.
 */
package com.dorrifen.menuwhite.adapters.data

data class ImageData(val imageUrl: String?)
