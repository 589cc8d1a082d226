package com.aldenor.orpheodroidcontroller;

/**
 * An image of a gallery: its uri (remote, or the local file once resolved) and its description.
 */
public class Image {
    public String uri;
    public String description;

    /**
     * Either field may be null; nothing here checks them.
     */
    public Image(String uri, String description) {
        this.uri = uri;
        this.description = description;
    }
}
