/*
 * Mutable holder for one saved-route row, filled field by field through setters and read by
 * SaveRouteAdapter to label the row and build the stop-list intent.
 */
package com.creadigol.model;

public class SavedRouteModel {
    /**
     * All fields start null until set; SaveRouteAdapter concatenates shortName and longName, so an
     * unset one shows as the text null.
     */
    private String saveRouteName, sr_no, description, longName, shortName, uri, id;

    public String getSaveRouteName() {
        return saveRouteName;
    }

    public void setSaveRouteName(String saveRouteName) {
        this.saveRouteName = saveRouteName;
    }

    public void setSr_no(String sr_no) {
        this.sr_no = sr_no;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
