package com.youzan.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the file upload host (a multipart POST to "/" with a "token" part and a "file"
 * part) and for the app-log report service (GET .../sz.oa.api.AppLogApi/1.0.0/upload?json=...).
 * An upload with a token this stand-in issued is stored and answered with the URL it is served
 * at; a report is accepted when its url names a stored file, and kept in reports().
 */
public class LogUploadService {
    private final StubServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    public LogUploadService(StubServer server) {
        this.server = server;
        server.route("/", this::upload);
        server.route("/files/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath());
            StubServer.reply(exchange, file == null ? 404 : 200, "application/zip",
                    file == null ? new byte[0] : file);
        });
        server.route("/gw/free/sz.oa.api.AppLogApi/1.0.0/upload", this::report);
    }

    /** A new upload token, as the app server hands them out. */
    public String issueToken() {
        String token = Long.toHexString(Double.doubleToLongBits(Math.random()));
        tokens.add(token);
        return token;
    }

    public byte[] file(String url) {
        return files.get(url.substring(server.url().length()));
    }

    public List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !"/".equals(exchange.getRequestURI().getPath())) {
            StubServer.reply(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps one char per byte, so the file part's bytes come back unchanged.
        String body = new String(StubServer.body(exchange), StandardCharsets.ISO_8859_1);
        String token = null;
        String fileName = null;
        byte[] content = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            if (headers.contains("name=\"token\"")) {
                token = value;
            } else if (headers.contains("name=\"file\"") && headers.contains("filename=\"")) {
                int start = headers.indexOf("filename=\"") + "filename=\"".length();
                fileName = headers.substring(start, headers.indexOf('"', start));
                content = value.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        if (token == null || !tokens.contains(token)) {
            StubServer.reply(exchange, 200, "{\"code\":401,\"msg\":\"bad upload token\"}");
        } else if (content == null || content.length == 0) {
            StubServer.reply(exchange, 200, "{\"code\":400,\"msg\":\"empty file\"}");
        } else {
            String path = "/files/" + files.size() + "/" + fileName;
            files.put(path, content);
            StubServer.reply(exchange, 200, "{\"code\":0,\"data\":{\"attachment_full_url\":\""
                    + server.url() + path + "\"}}");
        }
    }

    private void report(HttpExchange exchange) throws IOException {
        String json = StubServer.params(exchange.getRequestURI().getRawQuery()).get("json");
        JsonObject record = json == null ? null : new Gson().fromJson(json, JsonObject.class);
        if (record == null || !record.has("url") || file(record.get("url").getAsString()) == null) {
            StubServer.reply(exchange, 200, "{\"code\":404,\"msg\":\"no such log file\"}");
            return;
        }
        reports.add(record);
        StubServer.reply(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }
}
