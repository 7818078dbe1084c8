/*
 * Stand-in for the learning portal's app interfaces, which can't be had here: a small server on
 * the JDK's own HTTP server, on loopback, whose answers are computed from each request.
 *   POST /app/user/status   token=...         the token looked up in the user table it is given
 *   POST /app/version       version_code=...  compared with the newest and the oldest allowed version
 *   GET  /app.apk                             the apk it is given
 *   GET  /app/interfaces                      the interface list, naming its own addresses
 * Run alone: java stubs/portal/learningportal/PortalStandIn.java PORT NEWEST OLDEST [TOKEN=YEAR ...]
 */
package learningportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PortalStandIn {
    private final HttpServer server;
    private final Map<String, String> yearByToken;
    private final int newestVersion;
    private final int oldestAllowedVersion;
    private final byte[] apk;

    public PortalStandIn(int port, Map<String, String> yearByToken, int newestVersion, int oldestAllowedVersion,
                         byte[] apk) throws IOException {
        this.yearByToken = yearByToken;
        this.newestVersion = newestVersion;
        this.oldestAllowedVersion = oldestAllowedVersion;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Its own address, as the interface list and the update url name it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        if (path.equals("/app/user/status")) {
            String year = form.get("token") == null ? null : yearByToken.get(form.get("token"));
            if (year == null) {
                send(exchange, 200, "application/json", json("status", 1, "user_status", 0, "theme", "0",
                        "message", "该账号没有访问权限"));
            } else {
                send(exchange, 200, "application/json", json("status", 1, "user_status", 1, "theme", "0",
                        "year", year, "message", "ok"));
            }
        } else if (path.equals("/app/version")) {
            int versionCode;
            try {
                versionCode = Integer.parseInt(form.get("version_code"));
            } catch (NumberFormatException e) {
                send(exchange, 200, "application/json", json("status", 0, "message", "缺少版本号"));
                return;
            }
            int versionStatus = versionCode < oldestAllowedVersion ? 2 : versionCode < newestVersion ? 1 : 0;
            String message = versionStatus == 0 ? "已是最新版本"
                    : versionStatus == 1 ? "有新版本，是否更新？" : "当前版本已停用，请更新";
            send(exchange, 200, "application/json", json("status", 1, "version_status", versionStatus,
                    "message", message, "update_url", url() + "/app.apk"));
        } else if (path.equals("/app.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", apk);
        } else if (path.equals("/app/interfaces")) {
            send(exchange, 200, "application/json", "{\"status\":1,\"interfaces\":"
                    + json("user_status", url() + "/app/user/status", "version", url() + "/app/version") + "}");
        } else {
            send(exchange, 404, "application/json", json("status", 0, "message", "not found"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A flat JSON object from name, value pairs; numbers stay numbers, the rest are strings. */
    private static String json(Object... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote(pairs[i].toString())).append(':');
            sb.append(pairs[i + 1] instanceof Number ? pairs[i + 1].toString() : quote(pairs[i + 1].toString()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> users = new HashMap<>();
        for (int i = 3; i < args.length; i++) {
            String[] tokenYear = args[i].split("=", 2);
            users.put(tokenYear[0], tokenYear[1]);
        }
        PortalStandIn portal = new PortalStandIn(Integer.parseInt(args[0]), users, Integer.parseInt(args[1]),
                Integer.parseInt(args[2]), "stand-in apk".getBytes(StandardCharsets.UTF_8));
        System.out.println("learning portal stand-in at " + portal.url());
    }
}
