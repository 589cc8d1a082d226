package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetContainer;
import com.aldenor.orpheodroidmodel.tourml.Element;

import java.util.List;
import java.util.Map;

/**
 * The application file: its metadata (theme, home blocks, translations, languages), the tours it
 * offers and the assets its metadata and tour refs use.
 */
public class Application implements AssetContainer {
    private String id;
    /**
     * Holds the theme properties that ThemeManager reads; when it is null, its getters give the
     * caller's defaults or null.
     */
    private Metadata applicationMetadata;
    private List<TourRef> tourRefs;
    /**
     * ThemeManager.getAssetUri looks up theme images here by id.
     */
    private List<Asset> assets;

    public String getId() {
        return id;
    }

    public Metadata getApplicationMetadata() {
        return applicationMetadata;
    }

    public List<TourRef> getTourRefs() {
        return tourRefs;
    }

    @Override
    public List<Asset> getAssets() {
        return assets;
    }

    /**
     * Its properties are the theme's theme_* values.
     */
    public static class Metadata extends Element {
        private Home home;
        /** Per language, the texts by key. */
        private Map<String, Map<String, String>> translations;
        /**
         * TranslationManager picks the one matching the device, else the first, so order matters.
         */
        private List<Language> languages;

        public Home getHome() {
            return home;
        }

        public Map<String, Map<String, String>> getTranslations() {
            return translations;
        }

        public List<Language> getLanguages() {
            return languages;
        }
    }

    /**
     * Not an Element, so the home has no properties or asset refs of its own, only blocks.
     */
    public static class Home {
        private List<Block> blocks;

        public List<Block> getBlocks() {
            return blocks;
        }
    }
}
