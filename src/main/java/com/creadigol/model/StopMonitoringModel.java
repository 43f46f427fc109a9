/*
 * Flattens one JSON element of a stop-monitoring answer into strings, walking
 * MonitoredVehicleJourney, then its MonitoredCall, then Extensions.Distances. Each level is
 * optional, so a missing level leaves every field beneath it at its empty default and the
 * constructor does not throw on absent keys. The static comparator lets callers sort visits so the
 * same line's buses sit together.
 */
package com.creadigol.model;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * An element of a stop-monitoring answer: a MonitoredStopVisit (a bus heading to the stop) or a
 * PtSituationElement (a service alert, which has only the description). A field the answer
 * leaves out reads as "".
 */
public class StopMonitoringModel {
    /**
     * description has no default, but the constructor always assigns it through optString, so it
     * is never null after construction.
     */
    private String description, publishedLineName = "", destinationName = "", progressRate = "",
            progressStatus = "", originAimedDepartureTime = "", stopPointName = "",
            expectedArrivalTime = "", presentableDistance = "";

    public StopMonitoringModel(JSONObject json) {
        // optString turns a missing key into "" and a non-string value into its text, e.g. 3 into
        // "3".
        description = json.optString("Description");
        JSONObject journey = json.optJSONObject("MonitoredVehicleJourney");
        // Service-alert elements carry no journey, so for them everything but description keeps
        // its "" default.
        if (journey != null) {
            publishedLineName = journey.optString("PublishedLineName");
            destinationName = journey.optString("DestinationName");
            progressRate = journey.optString("ProgressRate");
            progressStatus = journey.optString("ProgressStatus");
            originAimedDepartureTime = journey.optString("OriginAimedDepartureTime");
            JSONObject call = journey.optJSONObject("MonitoredCall");
            if (call != null) {
                stopPointName = call.optString("StopPointName");
                expectedArrivalTime = call.optString("ExpectedArrivalTime");
                JSONObject extensions = call.optJSONObject("Extensions");
                // Extensions may be absent, so it is tested before Distances is read, and
                // Distances is tested in turn.
                JSONObject distances = extensions == null ? null : extensions.optJSONObject("Distances");
                if (distances != null) {
                    presentableDistance = distances.optString("PresentableDistance");
                }
            }
        }
    }

    /** Orders visits by their trimmed line name, so that each line's buses stand together. */
    public static Comparator<StopMonitoringModel> ShortNameComparator = new Comparator<StopMonitoringModel>() {
        @Override
        public int compare(StopMonitoringModel first, StopMonitoringModel second) {
            // Trimming first keeps padding from splitting a line, e.g. " B1" and "b1" compare
            // equal; since the default is "", visits without a journey sort first.
            return first.publishedLineName.trim().compareToIgnoreCase(second.publishedLineName.trim());
        }
    };

    public String getDescription() {
        return description;
    }

    public String getPublishedLineName() {
        return publishedLineName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getProgressRate() {
        return progressRate;
    }

    public String getProgressStatus() {
        return progressStatus;
    }

    public String getOriginAimedDepartureTime() {
        return originAimedDepartureTime;
    }

    public String getStopPointName() {
        return stopPointName;
    }

    public String getExpectedArrivalTime() {
        return expectedArrivalTime;
    }

    public String getPresentableDistance() {
        return presentableDistance;
    }
}
