package com.creadigol.model;

import org.json.JSONObject;

/** A service alert of a vehicle-monitoring answer, read from its PtSituationElement. */
public class VehicleMonitoringModel {
    private String description;

    public VehicleMonitoringModel(JSONObject situation) {
        description = situation.optString("Description");
    }

    public String getDescription() {
        return description;
    }
}
