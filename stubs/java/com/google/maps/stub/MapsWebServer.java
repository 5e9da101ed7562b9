// Stand-in for Google's Maps web services (geocoding, directions) at https://maps.googleapis.com:
// an HTTPS server on 127.0.0.1:443 that computes Google-shaped JSON from each request.
package com.google.maps.stub;

import com.google.android.libraries.places.api.model.Place;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MapsWebServer {
    private static final String RUNNING = "stubs.maps.running";
    private static final double SPEED = 40 / 3.6; // metres per second
    private static final int POINTS = 5;

    /** Starts the server once per JVM (marked by a system property, which every class loader sees). */
    public static synchronized void start() {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // Every reply has status OK and no API key is read, whereas Google's services answer
            // REQUEST_DENIED without a valid key.
            server.createContext("/maps/api/geocode/json", exchange -> reply(exchange, geocode(query(exchange))));
            server.createContext("/maps/api/directions/json", exchange -> reply(exchange, directions(query(exchange))));
            server.start();
            System.setProperty(RUNNING, "true");
        } catch (Exception e) {
            throw new IllegalStateException("Maps web server did not start", e);
        }
    }

    /** Reverse geocoding: the nearest place of the data file. */
    static Map<String, Object> geocode(Map<String, String> query) {
        // Only the latlng parameter is read, so an address query, which Google's geocoder accepts,
        // finds no value here; a missing or malformed value throws rather than giving Google's
        // INVALID_REQUEST status.
        double[] at = latLng(query.get("latlng"));
        Place place = PlaceData.nearest(at[0], at[1]);
        // Each result holds only formatted_address and place_id, where Google's results also carry
        // fields such as geometry and address_components.
        return Map.of("status", "OK", "results", List.of(Map.of("formatted_address", place.getAddress(), "place_id", place.getId())));
    }

    /** Directions: one straight route from origin to destination at a set speed. */
    static Map<String, Object> directions(Map<String, String> query) {
        double[] from = latLng(query.get("origin"));
        double[] to = latLng(query.get("destination"));
        long metres = Math.round(PlaceData.metres(from[0], from[1], to[0], to[1]));
        long seconds = Math.round(metres / SPEED);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        // Google's encoded polyline: 1e-5 degree deltas, sign folded into bit 0, 5-bit chunks + 63.
        StringBuilder line = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i < POINTS; i++) {
            double f = i / (POINTS - 1.0);
            long lat = Math.round((from[0] + f * (to[0] - from[0])) * 1e5);
            long lng = Math.round((from[1] + f * (to[1] - from[1])) * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                for (; v >= 0x20; v >>= 5) {
                    line.append((char) ((0x20 | (v & 0x1f)) + 63));
                }
                line.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        Map<String, Object> distance = Map.of("value", metres,
                "text", metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0));
        Map<String, Object> duration = Map.of("value", seconds, "text", minutes + (minutes == 1 ? " min" : " mins"));
        Map<String, Object> points = Map.of("points", line.toString());
        Map<String, Object> step = Map.of("distance", distance, "duration", duration, "polyline", points);
        Map<String, Object> leg = Map.of("distance", distance, "duration", duration, "steps", List.of(step));
        return Map.of("status", "OK", "routes", List.of(Map.of("legs", List.of(leg), "overview_polyline", points)));
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, Map<String, Object> body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
