package com.aldenor.orpheodroidmodel.tourml;

public class Stop extends Element {
    /**
     * getStopById returns the first stop with this id.
     */
    private String id;
    /** The screen type of the stop, such as "Poi HTML". */
    private String view;
    private String title;
    /** The title sent to analytics. */
    public String gATitle;

    public String getId() {
        return id;
    }

    public String getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }
}
