/*
 * Each constant names one store-finder list and carries no data, so only its name and ordinal
 * identify it.
 */
package com.dorrifen.sdk.models

/**
 * Which venue list a store finder shows, and so which order type a chosen venue starts with.
 */
enum class DirectoryType {
    NEAREST,
    NEAREST_HOME,
    TAKEOUT,
    CURBSIDE,
    DINE_IN,
    DELIVERY,
    FOODSPOT
}
