/*
 * Stand-in for the app's backend (server.example, api.update-host.example, app.example,
 * gateway.example): a small HTTP server on loopback. The app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, so each request names its full URL and is told apart by path:
 * device registration, update info (from a data file), login, feedback and the privacy policy.
 * Answers are JSON {"result_code":1,"data":{..}}; result_code 0 refuses.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    public final HttpServer server;
    public final Path updateFile;
    /** The device info bodies that registration got, in order. */
    public final List<JSONObject> registrations = new CopyOnWriteArrayList<>();
    /** The feedback bodies, in order. */
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    /** Signed-in users: mobile to uid. */
    public final Map<String, String> users = new ConcurrentHashMap<>();

    public BackendServer(Path updateFile) throws IOException {
        this.updateFile = updateFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        route("/api/user", ex -> register(body(ex)));
        route("/api/auth", ex -> {
            String query = ex.getRequestURI().getQuery();
            return query != null && query.contains("gt=android_update") ? update() : login(body(ex));
        });
        route("/api/feedback", ex -> feedback(body(ex)));
        server.createContext("/privacypolicy.html", ex -> send(ex, "text/html",
                "<html><head><title>隐私政策</title></head><body><h1>隐私政策</h1>"
                        + "<p>本应用仅在连接风扇灯时使用蓝牙与定位权限。</p></body></html>"));
        server.start();
    }

    /** Points the JVM's HTTP proxy, and so OkHttp, at this server. */
    public BackendServer useAsProxy() {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject register(JSONObject device) throws JSONException {
        if (device == null) return refuse("bad device info");
        registrations.add(device);
        return ok(new JSONObject().put("usid", UUID.randomUUID().toString()));
    }

    private JSONObject update() throws JSONException, IOException {
        return ok(new JSONObject(Files.readString(updateFile)));
    }

    private JSONObject login(JSONObject request) throws JSONException {
        String mobile = request == null ? "" : request.optString("mobile");
        if (mobile.isEmpty() || request.optString("code").isEmpty()) return refuse("mobile and code needed");
        String uid = users.computeIfAbsent(mobile, m -> UUID.randomUUID().toString());
        return ok(new JSONObject().put("uid", uid).put("mobile", mobile)
                .put("nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)))
                .put("headimgurl", "").put("type", 1));
    }

    private JSONObject feedback(JSONObject request) throws JSONException {
        if (request == null || request.optString("content").isEmpty()) return refuse("empty feedback");
        feedback.add(request);
        return ok(new JSONObject());
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("result_code", 1).put("data", data);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("result_code", 0).put("msg", message);
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        try {
            return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    private interface Route {
        JSONObject answer(HttpExchange ex) throws JSONException, IOException;
    }

    private void route(String path, Route route) {
        server.createContext(path, ex -> {
            try {
                send(ex, "application/json", route.answer(ex).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
