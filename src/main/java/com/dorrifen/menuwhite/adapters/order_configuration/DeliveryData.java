package com.dorrifen.menuwhite.adapters.order_configuration;

/**
 * Content of one delivery configuration row: either a delivery time or a delivery address.
 */
interface DeliveryData {
}
