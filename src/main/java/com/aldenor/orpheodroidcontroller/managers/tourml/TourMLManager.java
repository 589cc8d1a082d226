package com.aldenor.orpheodroidcontroller.managers.tourml;

import android.content.Context;
import android.graphics.Color;

import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.AssetContainer;
import com.aldenor.orpheodroidmodel.tourml.AssetRef;
import com.aldenor.orpheodroidmodel.tourml.Element;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidmodel.tourml.Tour;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.TourRef;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current application, tour and stop, and reads the properties and assets of their
 * elements.
 */
public class TourMLManager {
    /**
     * One instance per process, so the current application, tour and stop are shared by every
     * caller.
     */
    private static final TourMLManager instance = new TourMLManager();

    private Application currentApplication;
    private Tour currentTour;
    private Stop currentStop;

    public static TourMLManager getInstance() {
        return instance;
    }

    public Application getCurrentApplication() {
        return currentApplication;
    }

    public void setCurrentApplication(Application application) {
        currentApplication = application;
    }

    public Tour getCurrentTour() {
        return currentTour;
    }

    public void setCurrentTour(Tour tour, Context context) {
        currentTour = tour;
    }

    public Stop getCurrentStop() {
        return currentStop;
    }

    public void setCurrentStop(Stop stop) {
        currentStop = stop;
    }

    /**
     * True when the current tour has a tab of its own for the score.
     */
    public boolean getCurrentTourHasScoreTab() {
        // Only the text "true", in any case, turns the tab on. A missing property or a null tour
        // leaves it off.
        return isProperty(currentTour, "tour_score_tab");
    }

    /**
     * The first value of the property with that name, or null.
     */
    public String getProperty(Element owner, String name) {
        if (owner == null || owner.getProperties() == null) return null;
        for (Property property : owner.getProperties()) {
            // Names compare case-sensitively, and the first match wins when a name repeats.
            if (property.getName().equals(name)) return property.getValue();
        }
        return null;
    }

    /**
     * The value of the first of the names whose property is not empty, or null.
     */
    public String getProperty(Element owner, List<String> names) {
        for (String name : names) {
            String value = getProperty(owner, name);
            // An empty value counts as missing and the next name is tried, whereas the single-name
            // overload returns an empty value as it is.
            if (value != null && !value.isEmpty()) return value;
        }
        return null;
    }

    /**
     * The first value of the property with that name, as the caller's type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(Object owner, String name) {
        // The cast is not checked here, so asking for anything but a String fails with
        // ClassCastException where the caller uses the value. An owner that is not an Element
        // gives null.
        return owner instanceof Element ? (T) getProperty((Element) owner, name) : null;
    }

    /**
     * All the values of the properties with that name, in order.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getProperties(Object owner, String name) {
        // Never null: an owner that is not an Element, or has no properties, gives an empty list.
        List<T> values = new ArrayList<>();
        if (owner instanceof Element && ((Element) owner).getProperties() != null) {
            for (Property property : ((Element) owner).getProperties()) {
                // Repeated names are kept in list order, which is how one element carries several
                // values.
                if (property.getName().equals(name)) values.add((T) property.getValue());
            }
        }
        return values;
    }

    /**
     * The value as a number, or as a color when written "#RRGGBB" or "#AARRGGBB"; null when it is
     * neither.
     */
    public Integer getIntProperty(Element owner, String name) {
        String value = getProperty(owner, name);
        if (value == null) return null;
        try {
            // For example, "#FF0000" gives the color 0xFFFF0000 and " 12 " gives 12.
            // NumberFormatException is an IllegalArgumentException, so a bad number and a bad
            // color both give null.
            return value.startsWith("#") ? Color.parseColor(value) : Integer.parseInt(value.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The value as a color ("#RRGGBB", "#AARRGGBB" or a color name), or null.
     */
    public Integer getColorProperty(Element owner, String name) {
        String value = getProperty(owner, name);
        if (value == null) return null;
        try {
            // Unlike getIntProperty, a plain number is not a color here and gives null.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * True when the value is "true".
     */
    public boolean isProperty(Element owner, String name) {
        // Any other value, or no value, gives false.
        return "true".equalsIgnoreCase(getProperty(owner, name));
    }

    /**
     * The asset of the container that the owner references for that usage, or null.
     */
    public Asset getAsset(AssetContainer container, Element owner, String usage) {
        if (container == null || container.getAssets() == null || owner == null || owner.getAssetRefList() == null) return null;
        for (AssetRef ref : owner.getAssetRefList()) {
            // A reference with a null usage never matches. References are tried in order, and one
            // whose id has no asset is passed over.
            if (!usage.equals(ref.getUsage())) continue;
            for (Asset asset : container.getAssets()) {
                if (asset.getId().equals(ref.getId())) return asset;
            }
        }
        return null;
    }

    /**
     * The asset of the first of the usages that has one, or null.
     */
    public Asset getAsset(AssetContainer container, Element owner, List<String> usages) {
        // Usages are in order of preference: the first one that finds an asset wins, whatever
        // order the owner lists its references in.
        for (String usage : usages) {
            Asset asset = getAsset(container, owner, usage);
            if (asset != null) return asset;
        }
        return null;
    }

    /**
     * A stop with a null id never matches, and the first stop with the id wins.
     */
    public Stop getStopById(Tour tour, String id) {
        if (tour == null || tour.getStops() == null || id == null) return null;
        for (Stop stop : tour.getStops()) {
            if (id.equals(stop.getId())) return stop;
        }
        return null;
    }

    public TourRef getTourRef(Application application, String id) {
        if (application == null || application.getTourRefs() == null || id == null) return null;
        for (TourRef tourRef : application.getTourRefs()) {
            if (id.equals(tourRef.getId())) return tourRef;
        }
        return null;
    }

    /**
     * A tour is visible unless its tour ref sets "tour_visible" to false.
     */
    public boolean isTourVisible(TourRef tourRef) {
        // Only an explicit "false", in any case, hides a tour. A missing property, any other value
        // or a null ref leaves it visible.
        return !"false".equalsIgnoreCase(getProperty(tourRef, "tour_visible"));
    }
}
