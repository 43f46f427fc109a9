package com.creadigol.model;

import org.json.JSONObject;

/**
 * A route of a stops-for-route answer, read from data.references.routes. A field the answer
 * leaves out reads as "".
 */
public class StopsForRoutesModel extends RoutesData {

    public StopsForRoutesModel(JSONObject route) {
        super(route.optString("id"), route.optString("shortName"), route.optString("longName"),
                route.optString("description"));
    }
}
