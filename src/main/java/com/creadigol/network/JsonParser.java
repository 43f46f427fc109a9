/*
 * Turns raw answer text from the server into model lists. Each method walks a fixed path to one
 * JSON array and wraps each element in a model. Any JSONException, from malformed text or a
 * missing step on the path, is logged and ends the walk, returning what was built so far, which is
 * empty when the path itself failed.
 */
package com.creadigol.network;

import com.creadigol.logger.Logger;
import com.creadigol.model.StopMonitoringModel;
import com.creadigol.model.StopsForRoutesModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class JsonParser {

    /** The routes of a stops-for-route answer (data.references.routes); none when it does not parse. */
    public static ArrayList<StopsForRoutesModel> readStopRouteData(String response) {
        ArrayList<StopsForRoutesModel> routes = new ArrayList<StopsForRoutesModel>();
        try {
            // getJSONObject and getJSONArray throw instead of returning null, so a missing data,
            // references or routes key lands in the catch.
            JSONArray array = new JSONObject(response).getJSONObject("data").getJSONObject("references").getJSONArray("routes");
            for (int i = 0; i < array.length(); i++) {
                routes.add(new StopsForRoutesModel(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // Logged and not rethrown, so a caller sees a parse failure the same as an answer with
            // no routes.
            Logger.errorLog("readStopRouteData :: " + e.getMessage());
        }
        return routes;
    }

    /**
     * The buses of a stop-monitoring answer
     * (Siri.ServiceDelivery.StopMonitoringDelivery[0].MonitoredStopVisit); none when it does not
     * parse.
     */
    public static ArrayList<StopMonitoringModel> readStopMoniteringData(String response) {
        ArrayList<StopMonitoringModel> visits = new ArrayList<StopMonitoringModel>();
        try {
            // Only the first StopMonitoringDelivery is read; an empty delivery array throws at
            // getJSONObject(0) and gives an empty list.
            JSONArray array = new JSONObject(response).getJSONObject("Siri").getJSONObject("ServiceDelivery")
                    .getJSONArray("StopMonitoringDelivery").getJSONObject(0).getJSONArray("MonitoredStopVisit");
            for (int i = 0; i < array.length(); i++) {
                visits.add(new StopMonitoringModel(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Logger.errorLog("readStopMoniteringData :: " + e.getMessage());
        }
        return visits;
    }
}
