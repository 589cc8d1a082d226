/*
 * One language of the application, given by its lang code.
 */
package com.aldenor.orpheodroidmodel.tourml.extended;

public class Language {
    private String lang;

    public String getLang() {
        return lang;
    }
}
