package com.aldenor.orpheodroidmodel.tourml;

/**
 * A reference from an element to an asset, with what the element uses it for.
 */
public class AssetRef {
    private String id;
    private String usage;

    public String getId() {
        return id;
    }

    /**
     * getAsset compares this exactly, and a null usage never matches.
     */
    public String getUsage() {
        return usage;
    }
}
