/*
 * Stand-in for the city bus-time API server that the app calls, which can't be had here.
 * Run it as `java stubs/TransitServer.java PORT [DATA_FILE]` (DATA_FILE defaults to
 * stubs/transit-data.txt) and start the app with the system property bustime.url set to
 * http://127.0.0.1:PORT. It serves only the three calls the app makes, each answer computed from
 * the data file and the request:
 *   /api/where/stops-for-route/{route id}.json   the route's two directions and their stops
 *   /api/siri/vehicle-monitoring.json?LineRef=   where the route's buses are
 *   /api/siri/stop-monitoring.json?MonitoringRef=  the buses still heading to a stop code
 * Buses don't move: each stands where the data file puts it, and times count from the request.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads the pipe-separated data file once at startup into in-memory tables of routes, directions,
 * stops, buses and alerts, which the three handlers then only read, each building its JSON reply
 * by joining strings.
 */
public class TransitServer {
    /**
     * These fixed figures stand in for real geography: every stop is taken as 0.3 miles from the
     * next and every bus as covering a mile in 4 minutes, so distances and arrival times here
     * follow from stop counts alone, unlike the real service, which reports measured distances and
     * predicted times.
     */
    private static final double MILES_BETWEEN_STOPS = 0.3, MINUTES_A_MILE = 4;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private final Map<String, String[]> routes = new LinkedHashMap<>(), stops = new HashMap<>();
    private final Map<String, String> stopIdsByCode = new HashMap<>();
    private final List<String[]> directions = new ArrayList<>(), buses = new ArrayList<>(), alerts = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        TransitServer data = new TransitServer(args.length > 1 ? args[1] : "stubs/transit-data.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/api/where/stops-for-route/", data::stopsForRoute);
        server.createContext("/api/siri/vehicle-monitoring.json", data::vehicleMonitoring);
        server.createContext("/api/siri/stop-monitoring.json", data::stopMonitoring);
        server.start();
        System.out.println("TransitServer listening on http://127.0.0.1:" + args[0]);
    }

    TransitServer(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "route" -> routes.put(f[1], f);
                case "direction" -> directions.add(f);
                case "stop" -> {
                    stops.put(f[1], f);
                    stopIdsByCode.put(f[2], f[1]);
                }
                case "bus" -> buses.add(f);
                case "alert" -> alerts.add(f);
                default -> throw new IOException("Unknown line: " + line);
            }
        }
    }

    void stopsForRoute(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String routeId = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.json$", "");
        String[] route = routes.get(routeId);
        if (route == null) {
            send(exchange, 404, "{\"code\":404,\"text\":" + q("No such route: " + routeId) + "}");
            return;
        }
        List<String> groups = new ArrayList<>(), stopRefs = new ArrayList<>();
        Set<String> stopIds = new LinkedHashSet<>();
        for (String[] direction : directions(routeId)) {
            List<String> ids = Arrays.asList(direction[4].split(","));
            stopIds.addAll(ids);
            groups.add("{\"id\":" + q(direction[2]) + ",\"name\":{\"name\":" + q(direction[3]) + "},\"stopIds\":" + array(ids.stream().map(TransitServer::q).toList()) + "}");
        }
        for (String id : stopIds) {
            String[] stop = stops.get(id);
            stopRefs.add("{\"id\":" + q(id) + ",\"code\":" + q(stop[2]) + ",\"name\":" + q(stop[3]) + "}");
        }
        send(exchange, 200, "{\"code\":200,\"data\":{\"entry\":{\"stopGroupings\":[{\"stopGroups\":" + array(groups) + "}]},"
                + "\"references\":{\"stops\":" + array(stopRefs) + ",\"routes\":[{\"id\":" + q(routeId)
                + ",\"shortName\":" + q(route[2]) + ",\"longName\":" + q(route[3]) + ",\"description\":" + q(route[4]) + "}]}}}");
    }

    void vehicleMonitoring(HttpExchange exchange) throws IOException {
        String routeId = query(exchange, "LineRef");
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/New_York"));
        List<String> activities = new ArrayList<>();
        for (String[] direction : directions(routeId)) {
            for (String[] bus : buses(direction)) {
                // Each activity carries only the fields that journey builds, with no vehicle
                // coordinates, whereas a real SIRI vehicle-monitoring answer also gives each bus's
                // location.
                activities.add("{\"MonitoredVehicleJourney\":" + journey(direction, bus, bus[3], 0, now) + "}");
            }
        }
        send(exchange, 200, siri(now, "\"VehicleMonitoringDelivery\":[{\"VehicleActivity\":" + array(activities) + "}]", Set.of(routeId)));
    }

    void stopMonitoring(HttpExchange exchange) throws IOException {
        String code = query(exchange, "MonitoringRef");
        String stopId = stopIdsByCode.get(code);
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/New_York"));
        if (stopId == null) {
            send(exchange, 200, siri(now, "\"StopMonitoringDelivery\":[{\"ErrorCondition\":{\"Description\":" + q("No such stop code: " + code) + "}}]", Set.of()));
            return;
        }
        Map<String, Long> visits = new HashMap<>();
        Set<String> routeIds = new LinkedHashSet<>();
        for (String[] direction : directions) {
            List<String> ids = Arrays.asList(direction[4].split(","));
            int target = ids.indexOf(stopId);
            if (target < 0) {
                continue;
            }
            routeIds.add(direction[1]);
            for (String[] bus : buses(direction)) {
                int stopsAway = target - ids.indexOf(bus[3]);
                if (stopsAway >= 0) {
                    visits.put("{\"MonitoredVehicleJourney\":" + journey(direction, bus, stopId, stopsAway, now) + "}",
                            minutesTo(bus, stopsAway));
                }
            }
        }
        List<String> sorted = new ArrayList<>(visits.keySet());
        sorted.sort((a, b) -> Long.compare(visits.get(a), visits.get(b)));
        send(exchange, 200, siri(now, "\"StopMonitoringDelivery\":[{\"MonitoredStopVisit\":" + array(sorted) + "}]", routeIds));
    }

    /** A bus's journey, with the call at the given stop, stopsAway stops after the one it is at or heading to. */
    private String journey(String[] direction, String[] bus, String stopId, int stopsAway, ZonedDateTime now) {
        boolean layover = !bus[5].isEmpty();
        double miles = milesTo(bus, stopsAway);
        String distance = miles == 0 ? "at stop" : miles < 0.1 ? "approaching" : stopsAway == 0
                ? String.format(Locale.US, "%.1f miles away", miles) : stopsAway == 1 ? "1 stop away" : stopsAway + " stops away";
        return "{\"PublishedLineName\":" + q(routes.get(bus[1])[2])
                + ",\"DestinationName\":" + q(direction[3]) + ",\"ProgressRate\":" + q(layover ? "noProgress" : "normalProgress")
                + (layover ? ",\"ProgressStatus\":\"layover\",\"OriginAimedDepartureTime\":"
                        + q(TIME.format(now.plusMinutes(Long.parseLong(bus[5])))) : "")
                + ",\"MonitoredCall\":{\"StopPointRef\":" + q(stopId) + ",\"StopPointName\":" + q(stops.get(stopId)[3])
                + ",\"ExpectedArrivalTime\":" + q(TIME.format(now.plusMinutes(minutesTo(bus, stopsAway))))
                + ",\"Extensions\":{\"Distances\":{\"PresentableDistance\":" + q(distance) + "}}}}";
    }

    private static double milesTo(String[] bus, int stopsAway) {
        return Double.parseDouble(bus[4]) + stopsAway * MILES_BETWEEN_STOPS;
    }

    private static long minutesTo(String[] bus, int stopsAway) {
        return Math.round(milesTo(bus, stopsAway) * MINUTES_A_MILE) + (bus[5].isEmpty() ? 0 : Long.parseLong(bus[5]));
    }

    /** A SIRI answer with the given delivery and the alerts of the given routes. */
    private String siri(ZonedDateTime now, String delivery, Set<String> routeIds) {
        List<String> situations = new ArrayList<>();
        for (String[] alert : alerts) {
            if (routeIds.contains(alert[1])) {
                situations.add("{\"Description\":" + q(alert[2]) + "}");
            }
        }
        return "{\"Siri\":{\"ServiceDelivery\":{\"ResponseTimestamp\":" + q(TIME.format(now)) + "," + delivery
                + ",\"SituationExchangeDelivery\":" + (situations.isEmpty() ? "[]"
                : "[{\"Situations\":{\"PtSituationElement\":" + array(situations) + "}}]") + "}}}";
    }

    private List<String[]> directions(String routeId) {
        return directions.stream().filter(d -> d[1].equals(routeId)).toList();
    }

    private List<String[]> buses(String[] direction) {
        return buses.stream().filter(b -> b[1].equals(direction[1]) && b[2].equals(direction[2])).toList();
    }

    /**
     * Only the one named parameter is read, and every other one is ignored, including the API key
     * that the real service requires. Filters such as a line or a visit limit on stop monitoring
     * are ignored as well.
     */
    private static String query(HttpExchange exchange, String name) {
        // Decoded as the app sends it: %20 is a space and '+' stays, as in the route id "MTA NYCT_M15+".
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
