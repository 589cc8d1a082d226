/*
 * A tour read from its JSON file: its id, language, stops and the assets that its stops reference
 * by id.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.List;

public class Tour extends Element implements AssetContainer {
    private String id;
    private String lang;
    private List<Stop> stops;
    private List<Asset> assets;

    public String getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public List<Stop> getStops() {
        return stops;
    }

    @Override
    public List<Asset> getAssets() {
        return assets;
    }
}
