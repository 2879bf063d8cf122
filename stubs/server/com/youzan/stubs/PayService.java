package com.youzan.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the backend's pay, recharge and POS endpoints (mei/pay/..., mei/recharge/...,
 * mei/pos/manage/getPos and the scannedQRPay service): takes cash, member-card, customer-code and
 * shown-QR payments and recharges of orders held by OrderService, charges or credits the members of
 * MemberService (a recharge for a buyer who is no member is refused before any money moves),
 * records each one with CommonService (which answers the result queries: pending until it
 * completes), keeps bank-card payments pending until the terminal reports the card, and answers the
 * POS setting of the terminals in stubs/server/data/pay.json (the card host is 127.0.0.1 and the
 * port the payment-host stand-in publishes as payhost.port). Customer wallets (the codes a customer
 * shows) come from the same file. A customer's phone that opens a shown QR code's link
 * (/qr/{assetDetailNo}) pays it.
 */
public class PayService {
    /** Pay and recharge states as the app reads them. */
    public static final int PENDING = 10;
    public static final int DONE = 30;
    public static final int FAILED = 98;

    private static final int CASH = 201;
    /** Member card. */
    private static final int MEMBER_CARD = 120;
    private static final int CUSTOMER_CODE = 102;
    private static final int QR_TIMEOUT = 180000;
    private static final String PREFIX = "/api/gw/";

    /** One payment (or recharge) of an order. */
    public static class Payment {
        public String orderNo;
        public boolean recharge;
        public boolean memberCard;
        public int channelType;
        public int status = PENDING;
        public long amount;
        public long receivePay;
        public String assetDetailNo;
        public String bankCardNo;
        public String acquireNo;
        public String message;
    }

    static class Terminal {
        String sn;
        int posType;
        String posTypeName;
        int channelId;
        int swipeCardStatus;
        int posBindStatus;
        long deptId;
        long kdtId;
        String shopNumber;
        String merchantName;
        String terminalNumber;
    }

    static class Wallet {
        String code;
        long balance;
    }

    static class Data {
        List<Terminal> terminals = new ArrayList<>();
        List<Wallet> wallets = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final StubServer server;
    private final OrderService orders;
    private final MemberService members;
    private final CommonService common;
    private final Map<String, Terminal> terminals = new HashMap<>();
    private final Map<String, Wallet> wallets = new HashMap<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private int assetSequence;

    public PayService(StubServer server, OrderService orders, MemberService members, CommonService common)
            throws IOException {
        this.server = server;
        this.common = common;
        this.orders = orders;
        this.members = members;
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get("stubs/server/data/pay.json")),
                StandardCharsets.UTF_8)) {
            Data data = gson.fromJson(in, Data.class);
            for (Terminal terminal : data.terminals) {
                terminals.put(terminal.sn, terminal);
            }
            for (Wallet wallet : data.wallets) {
                wallets.put(wallet.code, wallet);
            }
        }
        for (String path : new String[]{"mei/pay/", "mei/recharge/", "mei/pos/", "sz.beautystore.pay.api.PayApi/"}) {
            server.route(PREFIX + path, this::handle);
        }
        server.route("/qr/", this::customerOpensQr);
    }

    /** The payment recorded for an order, or null. */
    public synchronized Payment payment(String orderNo) {
        return payments.get(orderNo);
    }

    /** What is left on a customer's wallet (the code a customer shows). */
    public synchronized long walletBalance(String code) {
        return wallets.get(code).balance;
    }

    /** The customer scans the QR code shown for the order and pays it from their wallet. */
    public synchronized void customerPaysQr(String orderNo) {
        Payment payment = payments.get(orderNo);
        if (payment == null || payment.status != PENDING) {
            throw new IllegalStateException("no QR code shown for " + orderNo);
        }
        complete(payment);
    }

    /** A customer's phone opens the link of a shown QR code (/qr/{assetDetailNo}) and pays it. */
    private void customerOpensQr(HttpExchange exchange) throws IOException {
        String assetDetailNo = exchange.getRequestURI().getPath().substring("/qr/".length());
        synchronized (this) {
            for (Payment payment : payments.values()) {
                if (assetDetailNo.equals(payment.assetDetailNo) && payment.status == PENDING) {
                    complete(payment);
                    StubServer.reply(exchange, 200, "{\"code\":200,\"message\":\"paid\"}");
                    return;
                }
            }
        }
        StubServer.reply(exchange, 404, "{\"code\":404,\"message\":\"no QR payment waiting\"}");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> params = StubServer.params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(StubServer.params(new String(StubServer.body(exchange), StandardCharsets.UTF_8)));
        }
        String json = params.get("json");
        JsonElement parsed = json == null || json.isEmpty() ? new JsonObject() : JsonParser.parseString(json);
        // JsonUtil.toJsonArray sends [{...}]; a Gson-serialized entity comes as {...}.
        JsonObject request = parsed.isJsonArray() ? parsed.getAsJsonArray().get(0).getAsJsonObject() : parsed.getAsJsonObject();
        Object data;
        try {
            synchronized (this) {
                data = answer(path, request);
            }
        } catch (IllegalArgumentException e) {
            StubServer.reply(exchange, 200, "{\"code\":400,\"message\":" + gson.toJson(e.getMessage()) + "}");
            return;
        }
        if (data == null) {
            StubServer.reply(exchange, 404, "{\"code\":404,\"message\":\"no such path\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("message", "ok");
        reply.add("data", gson.toJsonTree(data));
        StubServer.reply(exchange, 200, gson.toJson(reply));
    }

    private Object answer(String path, JsonObject request) {
        switch (path) {
            case "mei/pay/seller/direct_pay":
                return pay(request, false);
            case "mei/recharge/seller/recharge":
                return pay(request, true);
            case "sz.beautystore.pay.api.PayApi/1.0.0/scannedQRPay":
                return showQr(string(request, "orderNo"), false);
            case "mei/recharge/seller/recharge_by_scanned_qr":
                return showQr(string(request, "orderNo"), true);
            case "mei/pay/seller/pay_result":
                return report(request, "payStatus");
            case "mei/recharge/seller/recharge_result":
                return report(request, "rechargeStatus");
            case "mei/pay/seller/pos/upload":
            case "mei/recharge/seller/pos/upload":
                return cardUploaded(request);
            case "mei/pay/pos/get_pos_activated_status":
                Terminal known = terminals.get(string(request, "posSNCode"));
                return known == null ? 0 : known.swipeCardStatus;
            case "mei/pos/manage/getPos":
                return posSetting(terminal(string(request, "sn")));
            case "mei/recharge/seller/get_recharge_url":
                Map<String, Object> qr = new HashMap<>();
                qr.put("imgOfBase64", qrPng(server.url() + "/recharge/self-service"));
                qr.put("timeout", 0);
                return qr;
            default:
                return null;
        }
    }

    /** direct_pay and recharge: cash, member card and customer code settle at once; bank cards wait. */
    private Map<String, Object> pay(JsonObject request, boolean recharge) {
        String orderNo = string(request, "orderNo");
        int channelType = request.has("channelType") ? request.get("channelType").getAsInt() : 0;
        long receivePay = request.has("receivePay") ? request.get("receivePay").getAsLong() : 0;
        Payment payment = start(orderNo, recharge, channelType);
        if (channelType == CASH) {
            payment.receivePay = receivePay;
            if (receivePay < payment.amount) {
                throw new IllegalArgumentException("实收金额不足");
            }
        } else if (channelType == MEMBER_CARD) {
            if (recharge) {
                throw new IllegalArgumentException("会员卡不能用于充值");
            }
            payment.memberCard = true;
            long yzUid = orderBuyer(orderNo);
            if (yzUid == 0 || !members.has(yzUid) || memberBalance(yzUid) < payment.amount) {
                throw new IllegalArgumentException("会员卡余额不足");
            }
        } else if (channelType == CUSTOMER_CODE) {
            Wallet wallet = wallets.get(string(request, "payCode"));
            if (wallet == null) {
                throw new IllegalArgumentException("付款码无效");
            }
            if (wallet.balance < payment.amount) {
                throw new IllegalArgumentException("付款码余额不足");
            }
            wallet.balance -= payment.amount;
        }
        payments.put(orderNo, payment);
        if (channelType == CASH || channelType == MEMBER_CARD || channelType == CUSTOMER_CODE) {
            complete(payment);
        } else {
            common.recordPending(orderNo, recharge);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("result", 1);
        result.put("payStatus", payment.status);
        result.put("timeout", 60000);
        result.put("assetDetailNo", payment.assetDetailNo);
        return result;
    }

    private Payment start(String orderNo, boolean recharge, int channelType) {
        long amount = orderAmount(orderNo);
        if (orderPaid(orderNo)) {
            throw new IllegalArgumentException("订单已支付");
        }
        if (orders.order(orderNo).orderState == OrderService.CANCELLED) {
            throw new IllegalArgumentException("订单已取消");
        }
        if (recharge != orderIsRecharge(orderNo)) {
            throw new IllegalArgumentException(recharge ? "不是充值订单" : "充值订单请走充值");
        }
        if (recharge && !members.has(orderBuyer(orderNo))) {
            // Before any money moves: a buyer who is no member is refused.
            throw new IllegalArgumentException("非会员不能充值");
        }
        Payment payment = new Payment();
        payment.orderNo = orderNo;
        payment.recharge = recharge;
        payment.channelType = channelType;
        payment.amount = amount;
        payment.receivePay = amount;
        payment.assetDetailNo = String.format("A%s%04d", orderNo, ++assetSequence);
        return payment;
    }

    /** The money is in: the order is paid; a member-card payment takes the balance, a recharge raises it. */
    private void complete(Payment payment) {
        payment.status = DONE;
        if (payment.memberCard) {
            changeMemberBalance(orderBuyer(payment.orderNo), -payment.amount);
        }
        if (payment.recharge) {
            changeMemberBalance(orderBuyer(payment.orderNo), payment.amount);
        }
        markOrderPaid(payment.orderNo, payment.channelType, payment.receivePay);
        String channelName = orders.order(payment.orderNo).payment.channelName;
        if (payment.recharge) {
            common.recordRecharge(payment.orderNo, payment.channelType, channelName, payment.assetDetailNo);
        } else {
            common.recordPayment(payment.orderNo, payment.channelType, channelName, payment.assetDetailNo);
        }
    }

    private Map<String, Object> showQr(String orderNo, boolean recharge) {
        Payment payment = start(orderNo, recharge, CUSTOMER_CODE);
        payments.put(orderNo, payment);
        common.recordPending(orderNo, recharge);
        Map<String, Object> result = new HashMap<>();
        result.put("imgOfBase64", qrPng(server.url() + "/qr/" + payment.assetDetailNo));
        result.put("timeout", QR_TIMEOUT);
        return result;
    }

    /** The terminal's report of a card payment (pay_result / recharge_result). */
    private Boolean report(JsonObject request, String statusKey) {
        Payment payment = pendingCard(string(request, "orderNo"));
        payment.acquireNo = string(request, "acquireNo");
        payment.message = string(request, "message");
        if (payment.status == PENDING) {
            if (request.get(statusKey).getAsInt() == DONE) {
                complete(payment);
            } else {
                payment.status = FAILED;
            }
        }
        return true;
    }

    /** The card number of a card payment the terminal approved (pos/upload). */
    private Boolean cardUploaded(JsonObject request) {
        terminal(string(request, "snCode"));
        Payment payment = pendingCard(string(request, "orderNo"));
        payment.bankCardNo = string(request, "bankCardNo");
        if (payment.status == PENDING) {
            complete(payment);
        }
        return true;
    }

    private Payment pendingCard(String orderNo) {
        Payment payment = payments.get(orderNo);
        if (payment == null) {
            throw new IllegalArgumentException("没有该订单的支付");
        }
        if (payment.status != PENDING && payment.status != DONE) {
            throw new IllegalArgumentException("支付已结束");
        }
        return payment;
    }

    private Terminal terminal(String sn) {
        Terminal terminal = terminals.get(sn);
        if (terminal == null) {
            throw new IllegalArgumentException("未绑定的设备 " + sn);
        }
        return terminal;
    }

    private Map<String, Object> posSetting(Terminal terminal) {
        Map<String, Object> payParam = new HashMap<>();
        payParam.put("shopNumber", terminal.shopNumber);
        payParam.put("merchantName", terminal.merchantName);
        payParam.put("terminalNumber", terminal.terminalNumber);
        payParam.put("payResultServerUrl", "127.0.0.1");
        payParam.put("payResultServerPortal", System.getProperty("payhost.port", ""));
        Map<String, Object> setting = new HashMap<>();
        setting.put("posType", terminal.posType);
        setting.put("posTypeName", terminal.posTypeName);
        setting.put("payParam", gson.toJson(payParam));
        setting.put("sn", terminal.sn);
        setting.put("channelId", terminal.channelId);
        setting.put("deptId", terminal.deptId);
        setting.put("kdtId", terminal.kdtId);
        setting.put("posBindStatus", terminal.posBindStatus);
        return setting;
    }

    private static String qrPng(String content) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : null;
    }

    // The orders and members this service works on belong to OrderService and MemberService.

    private long orderAmount(String orderNo) {
        return orders.order(orderNo).realPay;
    }

    private boolean orderPaid(String orderNo) {
        return orders.order(orderNo).isPaid();
    }

    private boolean orderIsRecharge(String orderNo) {
        return orders.order(orderNo).isRecharge();
    }

    private long orderBuyer(String orderNo) {
        return orders.order(orderNo).buyerYzUid();
    }

    private void markOrderPaid(String orderNo, int channelType, long amount) {
        orders.markPaid(orderNo, channelType, amount);
    }

    private long memberBalance(long yzUid) {
        return members.balance(yzUid);
    }

    private void changeMemberBalance(long yzUid, long delta) {
        members.changeBalance(yzUid, delta);
    }
}
