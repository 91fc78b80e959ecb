package sdkserver;

import com.jaltevia.core.ChannelInfo;
import com.jaltevia.core.PrefsUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's own server, which is not part of this project: a small HTTP server on
 * 127.0.0.1 (on the port of the configured base URL) that keeps its state in memory and answers
 * in the JSON shape the app reads. The account and pay routes are added by AccountRoutes and
 * PayRoutes; the event endpoint that PrefsUtil's tracking posts to is handled here.
 */
public final class SdkServer {

    /** One request as a route sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Call(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        /** The body read as an application/x-www-form-urlencoded form. */
        public Map<String, String> form() {
            return decode(body);
        }
    }

    /** Answers a call with a JSON body (a JSONObject or a String) sent with HTTP 200. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    /** Every event the app tracked, in arrival order. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<JSONObject>();
    /** Every call that reached the server, as "METHOD path". */
    public final List<String> calls = new CopyOnWriteArrayList<String>();

    private SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts the server on the port of ChannelInfo.getBaseUrl(). */
    public static SdkServer start() {
        try {
            SdkServer server = new SdkServer(URI.create(ChannelInfo.getBaseUrl()).getPort());
            server.route(PrefsUtil.EVENT_PATH, call -> {
                server.events.add(new JSONObject(call.body));
                return new JSONObject().put("code", 200);
            });
            AccountRoutes.register(server);
            PayRoutes.register(server);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        calls.add(exchange.getRequestMethod() + " " + path);
        int status = 200;
        String reply;
        try {
            Handler handler = routes.get(path);
            if (handler == null) {
                status = 404;
                reply = "";
            } else {
                Call call = new Call(exchange.getRequestMethod(), path, decode(exchange.getRequestURI().getRawQuery()),
                        exchange.getRequestHeaders(), read(exchange.getRequestBody()));
                reply = String.valueOf(handler.handle(call));
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> decode(String text) {
        if (text == null || text.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int split = pair.indexOf('=');
            String key = split < 0 ? pair : pair.substring(0, split);
            String value = split < 0 ? "" : pair.substring(split + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
