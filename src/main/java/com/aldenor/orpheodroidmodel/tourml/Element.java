package com.aldenor.orpheodroidmodel.tourml;

import java.util.List;

/**
 * A TourML element that carries properties and references to assets.
 */
public abstract class Element {
    private List<Property> properties;
    private List<AssetRef> assetRefList;

    /**
     * Null when the file has none, so readers check for null before looping.
     */
    public List<Property> getProperties() {
        return properties;
    }

    public List<AssetRef> getAssetRefList() {
        return assetRefList;
    }
}
