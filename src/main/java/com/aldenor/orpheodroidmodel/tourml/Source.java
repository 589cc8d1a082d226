package com.aldenor.orpheodroidmodel.tourml;

/**
 * A file of an asset: its uri is absolute, or relative to the content server.
 */
public class Source {
    protected String uri;

    public String getUri() {
        return uri;
    }

    /**
     * The downloaded file, as the prefix followed by its path written with the given separator;
     * null for a source that is not downloaded (a downloaded one is a SourceDB).
     */
    public String getFullLocalUri(String separator, String prefix) {
        // Always null here; SourceDB overrides this to give the local path.
        return null;
    }
}
