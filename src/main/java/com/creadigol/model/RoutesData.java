/*
 * Immutable route record of id, short and long display names and description, read from the local
 * search data or, through StopsForRoutesModel, from a server answer.
 */
package com.creadigol.model;

public class RoutesData {
    private String id, shortName, longName, description;

    public RoutesData(String id, String shortName, String longName, String description) {
        this.id = id;
        this.shortName = shortName;
        this.longName = longName;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getDescription() {
        return description;
    }
}
