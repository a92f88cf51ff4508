// Stand-in for the app's server: answers every endpoint the app calls, on 127.0.0.1 port 80
// (api.server.example and the connectivity probe's www.google.com point there through the hosts
// file given to the JVM). It keeps users, codes, tokens, cities and bookings in memory and reads
// its parking places from stubs/locations.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingServer implements HttpHandler {
    /** The text of the SMS that carries the code; the app looks for it (its congrats_alert). */
    static final String SMS_TEXT = "Your parking confirmation code is";

    private static ParkingServer instance;

    private final SecureRandom random = new SecureRandom();
    private final JSONArray locations;
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, String> tokenUser = new HashMap<String, String>();
    private final List<JSONObject> bookings = new ArrayList<JSONObject>();
    private double lastLat, lastLng;

    private ParkingServer() throws IOException, JSONException {
        locations = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/locations.json")), StandardCharsets.UTF_8));
    }

    /** Starts the server once per class loader; a second start finds the port taken and leaves it. */
    public static synchronized ParkingServer start() throws IOException, JSONException {
        if (instance == null) {
            instance = new ParkingServer();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                http.createContext("/", instance);
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
            } catch (BindException e) {
                System.out.println("ParkingServer: port 80 is already served");
            }
        }
        return instance;
    }

    /** The SMS last sent to this mobile number, as the user would read it. */
    public synchronized String smsFor(String mobile) {
        JSONObject user = users.get(mobile);
        return user == null ? null : SMS_TEXT + " " + user.optString("code");
    }

    /** Every token handed out so far expires, as the real server's do after a while. */
    public synchronized void expireTokens() {
        tokenUser.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            body = answer(exchange).toString();
        } catch (Exception e) {
            e.printStackTrace();
            body = "{\"StatusCode\":500,\"Message\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized JSONObject answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        String method = exchange.getRequestMethod();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String mobile = tokenUser.get(q.get("token"));
        if (!path.startsWith("/api/")) {
            return new JSONObject().put("StatusCode", 200);
        }
        if (path.equals("/api/user") && method.equals("POST")) {
            return register(q);
        }
        if (path.equals("/api/activateuser")) {
            return activate(q);
        }
        if (path.equals("/api/requesttoken")) {
            return requestToken(q);
        }
        if (path.equals("/api/nearbylocation")) {
            return nearby(q);
        }
        if (path.equals("/api/city") && method.equals("GET")) {
            return status(200).put("Result", new JSONArray(eventCities()));
        }
        if (mobile == null) {
            return status(502).put("Message", "Token expired");
        }
        JSONObject user = users.get(mobile);
        if (path.equals("/api/user")) {
            if (!q.get("email").contains("@")) {
                return status(400).put("Message", "Invalid email");
            }
            user.put("email", q.get("email")).put("name", q.get("name"));
            return status(200).put("Message", "Success");
        }
        if (path.equals("/api/location")) {
            return search(q);
        }
        if (path.equals("/api/city")) {
            if (!eventCities().contains(q.get("city"))) {
                return status(404).put("Message", "No events in this city");
            }
            user.put("city", q.get("city"));
            return status(200).put("Message", "Success");
        }
        if (path.equals("/api/event")) {
            return events(user.optString("city"));
        }
        if (path.equals("/api/initiatebooking")) {
            return book(mobile, new JSONObject(read(exchange.getRequestBody())));
        }
        if (path.equals("/api/bookingdetails")) {
            JSONArray mine = new JSONArray();
            for (JSONObject booking : bookings) {
                if (mobile.equals(booking.getString("Mobile_user"))) {
                    mine.put(new JSONObject(booking, names(booking, "Mobile_user")));
                }
            }
            return status(200).put("Result", mine);
        }
        if (path.equals("/api/cancelbooking")) {
            for (JSONObject booking : bookings) {
                if (mobile.equals(booking.getString("Mobile_user")) && String.valueOf(booking.getInt("Id")).equals(q.get("id"))
                        && booking.getString("OrderId").equals(q.get("orderid"))) {
                    booking.put("Status", "Cancelled").put("CancelledTime", q.get("cancelleddate"));
                    return status(200).put("Message", "Success");
                }
            }
            return status(404).put("Message", "No such booking");
        }
        return status(404).put("Message", "Unknown request");
    }

    private JSONObject register(Map<String, String> q) throws Exception {
        if (!validKey(q)) {
            return status(401).put("Message", "Invalid key");
        }
        if (q.get("mobile").replaceAll("\\D", "").length() < 10) {
            return status(400).put("Message", "Invalid mobile number");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        JSONObject user = users.containsKey(q.get("mobile")) ? users.get(q.get("mobile")) : new JSONObject();
        users.put(q.get("mobile"), user.put("code", code).put("active", false).put("email", q.get("email")));
        System.out.println("ParkingServer SMS to " + q.get("mobile") + ": " + SMS_TEXT + " " + code);
        return status(200).put("Token", UUID.randomUUID().toString());
    }

    private JSONObject activate(Map<String, String> q) throws JSONException {
        for (Map.Entry<String, JSONObject> user : users.entrySet()) {
            if (!user.getValue().getBoolean("active") && user.getValue().getString("code").equals(q.get("otp"))) {
                user.getValue().put("active", true);
                tokenUser.put(q.get("token"), user.getKey());
                return status(200).put("Message", "Activated");
            }
        }
        return status(404).put("Message", "Wrong code");
    }

    private JSONObject requestToken(Map<String, String> q) throws Exception {
        if (!validKey(q)) {
            return status(401).put("Message", "Invalid key");
        }
        if (!users.containsKey(q.get("mobile"))) {
            return status(404).put("Message", "Unknown mobile");
        }
        return status(200).put("Token", UUID.randomUUID().toString());
    }

    /** The key is the SHA-256 the app makes of the claim, mobile and hashed IMEI, each between device types. */
    private static boolean validKey(Map<String, String> q) throws Exception {
        String type = q.get("devicetype");
        String text = type + q.get("claim") + type + q.get("mobile") + type + q.get("imei") + type;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(q.get("key"));
    }

    private JSONObject search(Map<String, String> q) throws JSONException {
        lastLat = Double.parseDouble(q.get("lat"));
        lastLng = Double.parseDouble(q.get("lng"));
        String capacity = "B".equals(q.get("type")) ? "BikeCapacity" : "CarCapacity";
        double radius = Double.parseDouble(q.get("rad")) * 1000;
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject place = withDistance(locations.getJSONObject(i));
            if (place.getInt(capacity) > 0 && place.getInt("DistanceValue") <= radius) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("DistanceValue") - b.optInt("DistanceValue");
            }
        });
        return status(200).put("Result", new JSONArray(found));
    }

    private JSONObject nearby(Map<String, String> q) throws JSONException {
        JSONArray results = new JSONArray();
        if (q.containsKey("address")) {
            String wanted = q.get("address").toLowerCase();
            for (int i = 0; i < locations.length(); i++) {
                JSONObject place = locations.getJSONObject(i);
                if (place.getString("Name").toLowerCase().contains(wanted) || place.getString("Address").toLowerCase().contains(wanted)) {
                    results.put(new JSONObject().put("formatted_address", place.getString("Address"))
                            .put("latitude", place.getDouble("Latitude")).put("longitude", place.getDouble("Longitude")));
                }
            }
        } else {
            lastLat = Double.parseDouble(q.get("lat"));
            lastLng = Double.parseDouble(q.get("lng"));
            JSONObject nearest = null;
            for (int i = 0; i < locations.length(); i++) {
                JSONObject place = withDistance(locations.getJSONObject(i));
                if (nearest == null || place.getInt("DistanceValue") < nearest.getInt("DistanceValue")) {
                    nearest = place;
                }
            }
            results.put(new JSONObject().put("formatted_address", nearest.getString("Address")));
        }
        return new JSONObject().put("status", "200").put("results", results);
    }

    private List<String> eventCities() throws JSONException {
        List<String> cities = new ArrayList<String>();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject place = locations.getJSONObject(i);
            if (place.getBoolean("Event") && !cities.contains(place.getString("City"))) {
                cities.add(place.getString("City"));
            }
        }
        return cities;
    }

    private JSONObject events(String city) throws JSONException {
        Map<String, JSONArray> byType = new LinkedHashMap<String, JSONArray>();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject place = locations.getJSONObject(i);
            if (place.getBoolean("Event") && place.getString("City").equals(city)) {
                if (!byType.containsKey(place.getString("EventType"))) {
                    byType.put(place.getString("EventType"), new JSONArray());
                }
                byType.get(place.getString("EventType")).put(withDistance(place));
            }
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<String, JSONArray> type : byType.entrySet()) {
            result.put(new JSONObject().put("EventType", type.getKey()).put("Location", type.getValue()));
        }
        return status(200).put("Result", result);
    }

    private JSONObject book(String mobile, JSONObject request) throws JSONException {
        JSONObject place = null;
        for (int i = 0; i < locations.length(); i++) {
            if (locations.getJSONObject(i).getInt("Id") == request.optInt("LocationId", -1)) {
                place = locations.getJSONObject(i);
            }
        }
        for (String field : new String[]{"VehicleNumber", "Mobile", "BookingSlot", "BookingTime"}) {
            if (request.optString(field).trim().isEmpty()) {
                place = null;
            }
        }
        if (place == null) {
            return status(5002).put("Message", "Invalid data");
        }
        int taken = 0;
        for (JSONObject booking : bookings) {
            if (booking.getInt("LocationId") == place.getInt("Id") && booking.getString("BookingSlot").equals(request.getString("BookingSlot"))
                    && booking.getString("Status").equals("Pending")) {
                taken++;
            }
        }
        if (taken >= place.getInt("CarCapacity")) {
            return status(5001).put("Message", "No space left for this slot");
        }
        int id = bookings.size() + 1;
        JSONObject booking = new JSONObject(request, names(request, null))
                .put("Id", id).put("OrderId", "ORD" + (100000 + id)).put("LocationName", place.getString("Name"))
                .put("LocationAddress", place.getString("Address")).put("Latitude", place.getDouble("Latitude"))
                .put("Longitude", place.getDouble("Longitude")).put("Status", "Pending")
                .put("BookingTime", request.getString("BookingTime").replace(' ', 'T'));
        bookings.add(booking.put("Mobile_user", mobile));
        return status(200).put("Message", "Success").put("Result", new JSONObject(booking, names(booking, "Mobile_user")));
    }

    /** A copy of the place with its distance from the last searched position. */
    private JSONObject withDistance(JSONObject place) throws JSONException {
        double dLat = Math.toRadians(place.getDouble("Latitude") - lastLat);
        double dLng = Math.toRadians(place.getDouble("Longitude") - lastLng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lastLat))
                * Math.cos(Math.toRadians(place.getDouble("Latitude"))) * Math.pow(Math.sin(dLng / 2), 2);
        int metres = (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        return new JSONObject(place, names(place, null)).put("DistanceValue", metres)
                .put("DistanceText", metres < 1000 ? metres + " m" : String.format("%.1f km", metres / 1000.0));
    }

    private static String[] names(JSONObject object, String except) {
        List<String> names = new ArrayList<String>();
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!name.equals(except)) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    private static JSONObject status(int code) throws JSONException {
        return new JSONObject().put("StatusCode", code);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
