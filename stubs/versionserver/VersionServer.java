// Stand-in for the maker's version server, which can't be reached here. It answers
// GET /h5/version/get for the platform it is given with the version, download address and update
// text it is given, and refuses a request whose signature is not MD5(platform + timestamp + key).
// Run: java -cp target/classes versionserver.VersionServer PORT KEY PLATFORM VERSION FORCE ADDR TEXT
package versionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class VersionServer implements HttpHandler {
    private final String key;
    private final String platform;
    private final String latest;

    VersionServer(String[] args) {
        key = args[1];
        platform = args[2];
        latest = "{\"isForceUpdate\":" + Boolean.parseBoolean(args[4]) + ",\"version\":" + quote(args[3])
                + ",\"addr\":" + quote(args[5]) + ",\"context\":" + quote(args[6]) + "}";
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 7) {
            System.err.println("usage: VersionServer PORT KEY PLATFORM VERSION FORCE ADDR TEXT");
            System.exit(2);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/h5/version/get", new VersionServer(args));
        server.start();
        System.out.println("version server on http://127.0.0.1:" + args[0] + "/h5/version/get");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String asked = query.getOrDefault("platform", "");
        String expected = md5(asked + query.getOrDefault("timestamp", "") + key);
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":\"GET only\"}");
        } else if (!expected.equalsIgnoreCase(query.getOrDefault("signature", ""))) {
            send(exchange, 403, "{\"error\":\"bad signature\"}");
        } else if (!platform.equals(asked)) {
            send(exchange, 404, "{\"error\":\"unknown platform\"}");
        } else {
            send(exchange, 200, latest);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
