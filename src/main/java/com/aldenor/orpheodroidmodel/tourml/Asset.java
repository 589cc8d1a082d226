/*
 * A TourML asset: an id that asset refs match, a description and its source files.
 */
package com.aldenor.orpheodroidmodel.tourml;

import java.util.List;

public class Asset {
    private String id;
    private String description;
    private List<Source> sourceList;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public List<Source> getSourceList() {
        return sourceList;
    }
}
