/*
 * Stand-in for the app's backend (server.example, api.update-host.example, app.example,
 * gateway.example): a small HTTPS server on loopback, with its own certificate for those hosts in
 * stubs/backend/backend.p12. The app reaches it through the JVM's https.proxyHost and
 * https.proxyPort, a tunnel that answers CONNECT and hands the bytes on, and trusts it through
 * javax.net.ssl.trustStore. Requests are told apart by path: device registration, update info
 * (from a data file), login, feedback and the privacy policy.
 * Answers are JSON {"result_code":1,"data":{..}}; result_code 0 refuses.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static final String PASSWORD = "changeit";
    public final HttpsServer server;
    public final ServerSocket tunnel;
    private final Path keyStore = Path.of("stubs/backend/backend.p12");
    public final Path updateFile;
    /** The device info bodies that registration got, in order. */
    public final List<JSONObject> registrations = new CopyOnWriteArrayList<>();
    /** The feedback bodies, in order. */
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    /** Signed-in users: mobile to uid. */
    public final Map<String, String> users = new ConcurrentHashMap<>();

    public BackendServer(Path updateFile) throws Exception {
        this.updateFile = updateFile;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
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
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!tunnel.isClosed()) {
                try {
                    Socket client = tunnel.accept();
                    daemon(() -> connect(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Points the JVM's HTTPS proxy, and so OkHttp, at this server's tunnel, and trusts its certificate. */
    public BackendServer useAsProxy() {
        System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", keyStore.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        return this;
    }

    public void stop() {
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    /** Reads a CONNECT request up to its blank line, answers 200, then joins the client to the server. */
    private void connect(Socket client) {
        try (Socket in = client; Socket out = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream request = in.getInputStream();
            for (int last = 0, b; last != 0x0D0A0D0A; last = (last << 8) | b) {
                if ((b = request.read()) < 0) return;
            }
            in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    request.transferTo(out.getOutputStream());
                } catch (IOException ignored) {
                }
            });
            out.getInputStream().transferTo(in.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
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
