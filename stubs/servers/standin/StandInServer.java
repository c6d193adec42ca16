/* Stand-in for the two servers that the app talks to and that can't be had here: its API at AppManager.kAPI_ENDPOINT
   (https, port 443) and the IP look-up at StaticManager's URL (http, port 80). The run's hosts file points both host names
   at this machine. Its data is data.json beside it, and the flag icons are flags/<id>.png. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    public static final List<String> feedback = new ArrayList<>();

    // Read anew by each start; a test may change it after that
    public static JSONObject data;

    // Starts both servers once; a second call finds the ports taken and leaves them running
    public static synchronized void start() throws Exception {
        File dir = new File(System.getProperty("standin.dir"));
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        try {
            HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            api.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            api.createContext("/v2/", exchange -> handleApi(exchange, dir));
            api.start();

            HttpServer ipLookUp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            ipLookUp.createContext("/json", StandInServer::handleIpLookUp);
            ipLookUp.start();
        } catch (BindException e) {
            // already running
        }
    }

    private static SSLContext tlsContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("standin.tls.dir"), "server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void handleApi(HttpExchange exchange, File dir) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/v2/".length());
        try {
            if (path.startsWith("flags/")) {
                File flag = new File(new File(dir, "flags"), new File(path).getName());
                if (flag.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(flag.toPath()));
                } else {
                    refuse(exchange, 404, "not_found", "No such flag.");
                }
            } else if (path.equals("servers/list")) {
                succeed(exchange, data.getJSONArray("locations"));
            } else if (path.equals("servers/connect")) {
                connect(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("feedback") && exchange.getRequestMethod().equals("POST")) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String message = body.optString("message").trim();
                if (message.isEmpty()) {
                    refuse(exchange, 400, "empty_message", "Please write your feedback first.");
                } else {
                    synchronized (feedback) {
                        feedback.add(message);
                    }
                    System.out.println("stand-in API: feedback from " + body.optString("udid") + ": " + message);
                    succeed(exchange, new JSONObject());
                }
            } else {
                refuse(exchange, 404, "not_found", "No such API.");
            }
        } catch (JSONException e) {
            refuse(exchange, 400, "bad_request", e.getMessage());
        }
    }

    // One server of the location, chosen by the device's id
    private static void connect(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String udid = String.valueOf(query.get("udid"));
        JSONArray suspended = data.getJSONArray("suspendedDevices");
        for (int i = 0; i < suspended.length(); i++) {
            if (suspended.getString(i).equals(udid)) {
                refuse(exchange, 423, "session_suspended", "This session is suspended.");
                return;
            }
        }
        JSONArray locations = data.getJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.getJSONObject(i);
            if (location.getString("id").equals(query.get("location"))) {
                JSONArray servers = location.getJSONArray("servers");
                String address = servers.getString(Math.floorMod(udid.hashCode(), servers.length()));
                succeed(exchange, new JSONObject().put("address", address));
                return;
            }
        }
        refuse(exchange, 404, "unknown_location", "There is no such location.");
    }

    // The place of the caller's own address
    private static void handleIpLookUp(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        try {
            JSONObject place = data.getJSONObject("ipPlaces").optJSONObject(address);
            JSONObject answer = place == null
                    ? new JSONObject().put("status", "fail").put("message", "reserved range")
                    : new JSONObject(place.toString()).put("status", "success");
            answer.put("query", address);
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    // The envelope that the app's BaseManager reads
    private static void succeed(HttpExchange exchange, Object result) throws IOException, JSONException {
        JSONObject answer = new JSONObject().put("success", true).put("data", result);
        for (String key : new String[] {"inReview", "androidDownloadLink", "iOSDownloadLink"}) {
            answer.put(key, data.get(key));
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void refuse(HttpExchange exchange, int status, String error, String message) throws IOException {
        try {
            JSONObject answer = new JSONObject().put("success", false).put("error", error).put("message", message);
            send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
