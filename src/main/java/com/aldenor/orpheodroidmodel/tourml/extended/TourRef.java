package com.aldenor.orpheodroidmodel.tourml.extended;

import com.aldenor.orpheodroidmodel.tourml.Element;

/**
 * What the application says of a tour before it is downloaded: its id is suffixed with its
 * language (such as "visit-en") and its uri locates the tour file.
 */
public class TourRef extends Element {
    /**
     * getTourRef matches this exactly, so the language suffix is part of the id.
     */
    private String id;
    private String lang;
    private String title;
    private String uri;

    public String getId() {
        return id;
    }

    public String getLang() {
        return lang;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }
}
