package com.aldenor.orpheodroidmodel.tourml;

import java.util.List;

/**
 * Holds the assets that its elements reference by id: a tour, or the application.
 */
public interface AssetContainer {
    /**
     * May be null; the callers here treat null as no assets.
     */
    List<Asset> getAssets();
}
