// Stand-in for the sign-in service behind glAuth's URLs (not rebuilt): a small HTTP server on
// 127.0.0.1 that answers glAuth's actions from what it is sent. getURL (startglmob.aspx) gives its
// own authMobile.aspx URL, getKeys (getparams.aspx) an API key pair, checkNewDevice registers the
// device by MAC and serial with a deviceID above 100, a token and pw and the Settings it was started
// with, checkTokens gives the same device for a known token and pw, ip.aspx the caller's address.
// Wrong keys or an unknown token give resp.Error; an action it doesn't know gives Error.
package authservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AuthServer implements HttpHandler {
    /** The actions received, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final JSONObject settings;
    private final String apiKey = UUID.randomUUID().toString();
    private final String apiPassword = UUID.randomUUID().toString();
    private final Map<String, JSONObject> devicesByHardware = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> devicesByToken = new HashMap<String, JSONObject>();

    public AuthServer(JSONObject settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String page) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + page;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject request = new JSONObject(readBody(exchange.getRequestBody()));
            String action = request.optString("action");
            calls.add(action);
            answer = answer(exchange.getRequestURI().getPath().toLowerCase(), action, request, exchange).toString();
        } catch (Exception e) {
            answer = "{\"Error\":\"Bad request: " + e.getClass().getSimpleName() + "\"}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject answer(String path, String action, JSONObject request, HttpExchange exchange)
            throws Exception {
        if (path.endsWith("/startglmob.aspx")) {
            return new JSONObject().put("resp", url("authMobile.aspx"));
        }
        if (path.endsWith("/getparams.aspx")) {
            JSONObject keys = new JSONObject().put("APIKey", apiKey).put("APIPassword", apiPassword);
            return new JSONObject().put("resp", new JSONArray().put(keys));
        }
        if (path.endsWith("/ip.aspx")) {
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            return new JSONObject().put("resp", new JSONObject().put("IP", ip));
        }
        if (!apiKey.equals(request.optString("APIKey")) || !apiPassword.equals(request.optString("APIPassword"))) {
            return error("Wrong API keys");
        }
        if (action.equals("checkNewDevice")) {
            String hardware = request.optString("macAddress") + "/" + request.optString("serialNumber");
            JSONObject device = devicesByHardware.get(hardware);
            if (device == null) {
                device = new JSONObject()
                        .put("deviceID", "" + (101 + devicesByHardware.size()))
                        .put("token", UUID.randomUUID().toString())
                        .put("pw", UUID.randomUUID().toString());
                devicesByHardware.put(hardware, device);
                devicesByToken.put(device.getString("token"), device);
            }
            return deviceAnswer(device);
        }
        if (action.equals("checkTokens")) {
            JSONObject device = devicesByToken.get(request.optString("token"));
            if (device == null || !device.getString("pw").equals(request.optString("pw"))) {
                return error("Unknown token");
            }
            return deviceAnswer(device);
        }
        return new JSONObject().put("Error", "Unknown action " + action);
    }

    private JSONObject deviceAnswer(JSONObject device) throws Exception {
        JSONObject devicebox = new JSONObject().put("deviceID", device.getString("deviceID")).put("Settings", settings);
        JSONObject keys = new JSONObject().put("token", device.getString("token")).put("pw", device.getString("pw"));
        return new JSONObject().put("resp", new JSONObject().put("devicebox", devicebox).put("keys", keys));
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("resp", new JSONObject().put("Error", message));
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int numRead;
        while ((numRead = in.read(buf)) != -1) body.write(buf, 0, numRead);
        return body.toString("UTF-8");
    }
}
