package com.aldenor.orpheodroidmodel.tourml;

/**
 * A name/value pair. Elements keep their properties in a list, so a name can repeat.
 */
public class Property {
    private String name;
    private String value;

    /**
     * getProperty compares names with equals, so case matters.
     */
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
