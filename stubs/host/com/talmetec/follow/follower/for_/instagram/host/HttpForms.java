// Host program (not app code): request and answer helpers shared by the stand-in servers.
package com.talmetec.follow.follower.for_.instagram.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class HttpForms {

    static String readBody(HttpExchange exchange) throws IOException {
        return readAll(exchange.getRequestBody());
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Fields of a form-urlencoded body or query string. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The answer of a known method, or 404 for a method the server does not have (null). */
    static void reply(HttpExchange exchange, Object answer) throws IOException {
        if (answer == null) {
            send(exchange, 404, "{\"error\":\"unknown method\"}");
        } else {
            send(exchange, 200, answer.toString());
        }
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String readResource(String name) {
        try (InputStream in = HttpForms.class.getClassLoader().getResourceAsStream(name)) {
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }
}
