/*
 * Immutable value that the assets DAO builds from each table row and writes back column by column;
 * all three parts are fixed at construction.
 */
package com.dorrifen.sdk.data.local;

/**
 * One brand image: its internal name (the asset key, e.g. "close"), its URL and, when the brand
 * has one, a right-to-left variant URL.
 */
public class AssetsResource {

    private final String internalName;
    private final String path;
    private final String pathRtl;

    public AssetsResource(String internalName, String path, String pathRtl) {
        this.internalName = internalName;
        this.path = path;
        this.pathRtl = pathRtl;
    }

    /**
     * For an asset without a right-to-left variant, which leaves pathRtl null.
     */
    public AssetsResource(String internalName, String path) {
        this(internalName, path, null);
    }

    public String getInternalName() {
        return internalName;
    }

    public String getPath() {
        return path;
    }

    public String getPathRtl() {
        return pathRtl;
    }
}
