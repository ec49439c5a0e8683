package com.dorrifen.sdk.brandresources.customsection;

/**
 * The custom section as the brand config carries it.
 */
public class CCCustomSection extends CustomSection {
}
