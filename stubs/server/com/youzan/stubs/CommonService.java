package com.youzan.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the common services of the shop backend: the latest app version per device type
 * (no data for a type without one), the pay and recharge result of an order, QR code images
 * (rendered with ZXing, optionally for a short link that this server redirects), the shop's service
 * validity, the user-center page the in-app browser opens, and the update package at each version's
 * download path. State lives in memory, seeded from
 * stubs/server/data/common.json. Answers use the {"code","data","message"} envelope (200 =
 * success).
 */
public class CommonService {
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;

    private final StubServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> payResults = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> rechargeResults = new ConcurrentHashMap<>();
    private final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    private final AtomicInteger nextShortLink = new AtomicInteger(1);

    public CommonService(StubServer server) throws IOException {
        this.server = server;
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data/common.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("payResults")) {
            payResults.put(e.getAsJsonObject().get("orderNo").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("rechargeResults")) {
            rechargeResults.put(e.getAsJsonObject().get("orderNo").getAsString(), e.getAsJsonObject());
        }
        server.route("/api/gw/sz.portal.api.AppApi/1.0.0/latestVersion", e -> reply(e, latestVersion(form(e))));
        server.route("/api/gw/mei/pay/seller/query_pay_result", e -> reply(e, result(payResults, query(e))));
        server.route("/api/gw/mei/recharge/seller/query_recharge_result", e -> reply(e, result(rechargeResults, query(e))));
        server.route("/api/gw/mei/common/util/qrcode/create", e -> reply(e, qrCode(query(e))));
        server.route("/api/gw/mei/asset/statistics/seller/get_shop_valid_info", e -> reply(e, shopValidity()));
        server.route("/s/", this::shortLink);
        server.route("/usercenter", this::userCenter);
        for (JsonElement e : data.getAsJsonArray("versions")) {
            server.route(e.getAsJsonObject().get("downloadPath").getAsString(), x -> updatePackage(x, e.getAsJsonObject()));
        }
    }

    /** Records a payment (or recharge) of an order that waits for the money, as the pay service does. */
    public void recordPending(String orderNo, boolean recharge) {
        JsonObject result = new JsonObject();
        result.addProperty("orderNo", orderNo);
        result.addProperty("payStatus", 10);
        if (recharge) {
            result.addProperty("rechargeStatus", 10);
        }
        (recharge ? rechargeResults : payResults).put(orderNo, result);
    }

    /** Records how an order was paid, as the pay service does once the payment completes. */
    public void recordPayment(String orderNo, int channelType, String channelName, String assetDetailNo) {
        JsonObject result = new JsonObject();
        result.addProperty("orderNo", orderNo);
        result.addProperty("channelType", channelType);
        result.addProperty("channelName", channelName);
        result.addProperty("payStatus", 30);
        result.addProperty("assetDetailNo", assetDetailNo);
        payResults.put(orderNo, result);
    }

    /** Records a completed recharge of an order, as the pay service does once the money is in. */
    public void recordRecharge(String orderNo, int channelType, String channelName, String assetDetailNo) {
        recordPayment(orderNo, channelType, channelName, assetDetailNo);
        rechargeResults.put(orderNo, payResults.remove(orderNo));
        rechargeResults.get(orderNo).addProperty("rechargeStatus", 30);
    }

    /** The text a short link made by the QR service stands for, or null. */
    public String shortLinkTarget(String url) {
        return shortLinks.get(url.substring(url.lastIndexOf('/') + 1));
    }

    private Object latestVersion(JsonObject params) {
        String deviceType = str(params, "deviceType");
        int aid = params.has("aid") ? params.get("aid").getAsInt() : 0;
        for (JsonElement e : data.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("aid").getAsInt() == aid && v.get("deviceType").getAsString().equals(deviceType)) {
                JsonObject info = v.deepCopy();
                info.addProperty("downloadUrl", server.url() + info.remove("downloadPath").getAsString());
                info.remove("deviceType");
                return info;
            }
        }
        // No newer version for this device type: no data, which the app reads as up to date.
        return null;
    }

    private Object result(Map<String, JsonObject> results, JsonObject params) {
        JsonObject result = results.get(str(params, "orderNo"));
        return result != null ? result : new Failure(NOT_FOUND, "订单不存在");
    }

    private Object qrCode(JsonObject params) throws IOException {
        String txt = str(params, "txt");
        if (txt == null || txt.isEmpty()) {
            return new Failure(BAD_REQUEST, "txt 不能为空");
        }
        String encoded = txt;
        if (params.has("useShortUrl") && params.get("useShortUrl").getAsInt() == 1) {
            String id = Integer.toString(nextShortLink.getAndIncrement(), 36);
            shortLinks.put(id, txt);
            encoded = server.url() + "/s/" + id;
        }
        int size = params.has("size") ? params.get("size").getAsInt() : 200;
        int margin = params.has("margin") ? params.get("margin").getAsInt() : 0;
        int fg = 0xff000000 | Integer.parseInt(params.has("fgColor") ? str(params, "fgColor") : "000000", 16);
        int bg = 0xff000000 | Integer.parseInt(params.has("bgColor") ? str(params, "bgColor") : "ffffff", 16);
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, margin);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(encoded, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return new Failure(BAD_REQUEST, e.getMessage());
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? fg : bg);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject result = new JsonObject();
        result.addProperty("base64", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        result.addProperty("qrUrl", encoded);
        return result;
    }

    private Object shopValidity() {
        long expire = OffsetDateTime.parse(data.getAsJsonObject("shopValidity").get("expireTime").getAsString())
                .toInstant().toEpochMilli();
        long remain = Math.max(0, expire - System.currentTimeMillis());
        JsonObject info = new JsonObject();
        info.addProperty("expireTime", expire);
        info.addProperty("remainTime", remain);
        info.addProperty("validStatus", remain > 0 ? 1 : 0);
        return info;
    }

    private void shortLink(HttpExchange exchange) throws IOException {
        String target = shortLinkTarget(exchange.getRequestURI().getPath());
        if (target == null) {
            StubServer.reply(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
            return;
        }
        exchange.getResponseHeaders().set("Location", target);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** The package at a version's download path: a zip whose version.txt says which version it is. */
    private void updatePackage(HttpExchange exchange, JsonObject v) throws IOException {
        if (!v.get("downloadPath").getAsString().equals(exchange.getRequestURI().getPath())) {
            StubServer.reply(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
            return;
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("aid=" + v.get("aid").getAsString() + "\ndeviceType=" + v.get("deviceType").getAsString()
                    + "\nversion=" + v.get("version").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
        }
        StubServer.reply(exchange, 200, "application/vnd.android.package-archive", apk.toByteArray());
    }

    private void userCenter(HttpExchange exchange) throws IOException {
        String url = StubServer.params(exchange.getRequestURI().getRawQuery()).get("url");
        String page = "<html><head><title>用户中心</title></head><body><a href=\""
                + (url == null ? "" : url.replace("\"", "&quot;")) + "\">继续</a></body></html>";
        StubServer.reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The first object of the json=[{...}] parameter of the query string. */
    private static JsonObject query(HttpExchange exchange) {
        return first(StubServer.params(exchange.getRequestURI().getRawQuery()).get("json"));
    }

    /** The first object of the json=[{...}] field of a form body. */
    private static JsonObject form(HttpExchange exchange) throws IOException {
        return first(StubServer.params(new String(StubServer.body(exchange), StandardCharsets.UTF_8)).get("json"));
    }

    private static JsonObject first(String json) {
        if (json == null || json.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(json);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            return array.size() > 0 ? array.get(0).getAsJsonObject() : new JsonObject();
        }
        return element.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static final class Failure {
        final int code;
        final String message;

        Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private static void reply(HttpExchange exchange, Object result) throws IOException {
        JsonObject envelope = new JsonObject();
        if (result instanceof Failure) {
            envelope.addProperty("code", ((Failure) result).code);
            envelope.addProperty("message", ((Failure) result).message);
        } else {
            envelope.addProperty("code", 200);
            envelope.add("data", new Gson().toJsonTree(result));
            envelope.addProperty("message", "ok");
        }
        StubServer.reply(exchange, 200, envelope.toString());
    }
}
