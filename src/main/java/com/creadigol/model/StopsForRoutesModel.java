package com.creadigol.model;

import org.json.JSONObject;

/**
 * A route of a stops-for-route answer, read from data.references.routes. A field the answer
 * leaves out reads as "".
 */
public class StopsForRoutesModel {
    private String id, shortName, longName, description;

    public StopsForRoutesModel(JSONObject route) {
        id = route.optString("id");
        shortName = route.optString("shortName");
        longName = route.optString("longName");
        description = route.optString("description");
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
