// Stand-in for the OpenWeatherMap web service (current weather and daily forecast of API 2.5), for
// runs and tests on this machine. It answers from a plain-text file of places (see places.txt):
// the place nearest to the asked point, in the asked units; not-found when no place is near.
package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherServiceStub {
    /** A place farther than this from the asked point is not near it. */
    private static final double NEAR_KM = 50;

    private final List<String[]> places = new ArrayList<String[]>();
    private final Map<String[], List<String[]>> days = new HashMap<String[], List<String[]>>();
    private final HttpServer server;

    public WeatherServiceStub(File placesFile) throws IOException {
        String[] place = null;
        for (String line : Files.readAllLines(placesFile.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s*,\\s*");
            if (fields[0].equals("place")) {
                place = fields;
                places.add(place);
                days.put(place, new ArrayList<String[]>());
            } else if (fields[0].equals("day")) {
                days.get(place).add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/weather", new Handler(false));
        server.createContext("/data/2.5/forecast/daily", new Handler(true));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private class Handler implements HttpHandler {
        private final boolean forecast;

        Handler(boolean forecast) {
            this.forecast = forecast;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            JSONObject answer;
            try {
                Map<String, String> query = new HashMap<String, String>();
                // Only lat, lon, units and cnt are read, and appid is not checked; the real
                // service answers 401 without a valid key.
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String[] place = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
                String units = query.containsKey("units") ? query.get("units") : "standard";
                if (place == null) {
                    status = 404;
                    answer = new JSONObject().put("cod", "404").put("message", "city not found");
                } else if (forecast) {
                    int count = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : 7;
                    answer = forecast(place, units, count);
                } else {
                    answer = current(place, units);
                }
            } catch (RuntimeException | JSONException e) {
                // Bad input gives 400 with an empty JSON body; the real service puts cod and
                // message in its error body.
                status = 400;
                answer = new JSONObject();
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private String[] nearest(double lat, double lon) {
        String[] nearest = null;
        double nearestKm = NEAR_KM;
        for (String[] place : places) {
            double dLat = Double.parseDouble(place[3]) - lat;
            double dLon = (Double.parseDouble(place[4]) - lon) * Math.cos(Math.toRadians(lat));
            double km = Math.hypot(dLat, dLon) * 111.2;
            if (km <= nearestKm) {
                nearest = place;
                nearestKm = km;
            }
        }
        return nearest;
    }

    private static double temperature(String kelvin, String units) {
        double k = Double.parseDouble(kelvin);
        if (units.equals("metric")) return k - 273.15;
        if (units.equals("imperial")) return (k - 273.15) * 9 / 5 + 32;
        return k;
    }

    private static double wind(String metresPerSecond, String units) {
        double speed = Double.parseDouble(metresPerSecond);
        return units.equals("imperial") ? speed * 2.23694 : speed;
    }

    /** The condition fields of a line start at index 15: ids, main, description. */
    private static JSONArray conditions(String[] line) throws JSONException {
        JSONArray weather = new JSONArray();
        for (String id : line[15].split("\\s+")) {
            JSONObject condition = new JSONObject().put("id", Integer.parseInt(id));
            // Only the first condition carries main and description, and no condition has an icon;
            // the real service gives all of these for every condition.
            if (weather.length() == 0) condition.put("main", line[16]).put("description", line[17]);
            weather.put(condition);
        }
        return weather;
    }

    private static JSONObject coord(String[] place) throws JSONException {
        return new JSONObject().put("lat", Double.parseDouble(place[3])).put("lon", Double.parseDouble(place[4]));
    }

    private static JSONObject current(String[] p, String units) throws JSONException {
        JSONObject answer = new JSONObject()
                .put("coord", coord(p))
                .put("weather", conditions(p))
                .put("main", new JSONObject()
                        .put("temp", temperature(p[5], units))
                        .put("temp_min", temperature(p[6], units))
                        .put("temp_max", temperature(p[7], units))
                        .put("humidity", Double.parseDouble(p[8]))
                        .put("pressure", Double.parseDouble(p[9])))
                .put("wind", new JSONObject().put("speed", wind(p[10], units)).put("deg", Double.parseDouble(p[11])))
                .put("clouds", new JSONObject().put("all", Double.parseDouble(p[12])))
                .put("dt", System.currentTimeMillis() / 1000)
                .put("sys", new JSONObject().put("country", p[2]))
                .put("name", p[1])
                .put("cod", 200);
        if (Double.parseDouble(p[13]) > 0) answer.put("rain", new JSONObject().put("3h", Double.parseDouble(p[13])));
        if (Double.parseDouble(p[14]) > 0) answer.put("snow", new JSONObject().put("3h", Double.parseDouble(p[14])));
        return answer;
    }

    private JSONObject forecast(String[] place, String units, int count) throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (String[] d : days.get(place)) {
            if (list.length() == count) break;
            JSONObject day = new JSONObject()
                    .put("dt", now + Long.parseLong(d[1]) * 86400)
                    .put("temp", new JSONObject()
                            .put("day", temperature(d[2], units))
                            .put("min", temperature(d[3], units))
                            .put("max", temperature(d[4], units))
                            .put("night", temperature(d[5], units))
                            .put("eve", temperature(d[6], units))
                            .put("morn", temperature(d[7], units)))
                    .put("humidity", Double.parseDouble(d[8]))
                    .put("pressure", Double.parseDouble(d[9]))
                    .put("speed", wind(d[10], units))
                    .put("deg", Double.parseDouble(d[11]))
                    .put("clouds", Double.parseDouble(d[12]))
                    .put("weather", conditions(d));
            if (Double.parseDouble(d[13]) > 0) day.put("rain", Double.parseDouble(d[13]));
            if (Double.parseDouble(d[14]) > 0) day.put("snow", Double.parseDouble(d[14]));
            list.put(day);
        }
        return new JSONObject()
                .put("city", new JSONObject().put("name", place[1]).put("country", place[2]).put("coord", coord(place)))
                .put("cod", "200")
                .put("cnt", list.length())
                .put("list", list);
    }
}
