package com.youzan.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the backend's order and member-card endpoints (mei/order/list, detail, save,
 * cancelOrder and mei/card/seller/listMemberCard): orders and sellable cards live in memory,
 * seeded from stubs/server/data/orders.json. Lists answer the orders of the shop the session (by
 * AccountService) is bound to, filtered and paged; saving creates (in that shop) or replaces the
 * lines of an unpaid order (an item sent without a name takes that of the card it is for: a type 4
 * item's by prepaidId, any other's by cardId), cancelling closes an unpaid one; the detail gives
 * the buyer's prepaid balance from MemberService when it holds the buyer; PayService marks orders
 * paid through order() and markPaid(). Answers use the {"code","message","data"} envelope (plus
 * "count" for order pages); code 200 is success.
 */
public class OrderService {
    public static final int WAIT_PAY = 30;
    public static final int WAIT_DELIVER = 32;
    public static final int COMPLETED = 40;
    public static final int CANCELLED = 99;
    private static final String PREFIX = "/api/gw/mei/";

    /** One payment of an order, as the order detail shows it. */
    public static class Payment {
        public int stage = 1;
        public String flowNo;
        public int channelType;
        public String channelName;
        public long amount;
        public long receivePay;
    }

    /** An order in the shape the app reads (list rows and detail alike). */
    public static class Order {
        public String orderNo;
        public long kdtId;
        public int type;
        public String typeDesc;
        public int orderState;
        public String cashierName;
        public String remark;
        public String buyerMemo;
        public String reserveOrderNo;
        public long createTime;
        public long payTime;
        public long finishTime;
        public long originPrice;
        public long realPay;
        public long totalPay;
        public JsonObject buyer;
        public JsonArray orderItems;
        public JsonArray promotions;
        public Payment payment;
        public List<Payment> payments;

        public boolean isPaid() {
            return orderState == WAIT_DELIVER || orderState == 34 || orderState == COMPLETED;
        }

        public boolean isRecharge() {
            return type == 2;
        }

        public long buyerYzUid() {
            return buyer != null && buyer.has("yzUid") ? buyer.get("yzUid").getAsLong() : 0;
        }
    }

    private static class Data {
        List<Order> orders;
        List<JsonObject> cards;
    }

    private static final Gson GSON = new Gson();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> cards;
    private final MemberService members;
    private final AccountService accounts;
    private int sequence;

    public OrderService(StubServer server, MemberService members, AccountService accounts) throws IOException {
        this.members = members;
        this.accounts = accounts;
        Data data;
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data/orders.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        for (Order order : data.orders) {
            order.typeDesc = typeDesc(order.type);
            orders.put(order.orderNo, order);
        }
        cards = data.cards;
        server.route(PREFIX + "order/list", e -> reply(e, list(request(e), shop(e))));
        server.route(PREFIX + "order/detail", e -> reply(e, detail(request(e))));
        server.route(PREFIX + "order/save", e -> reply(e, save(request(e), shop(e))));
        server.route(PREFIX + "order/cancelOrder", e -> reply(e, cancel(request(e))));
        server.route(PREFIX + "card/seller/listMemberCard", e -> reply(e, listCards(request(e))));
    }

    /** The order with this number; unknown numbers throw. */
    public synchronized Order order(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        return order;
    }

    /** Records a payment of amount through the channel and closes the order as paid. */
    public synchronized void markPaid(String orderNo, int channelType, long amount) {
        Order order = order(orderNo);
        if (order.isPaid() || order.orderState == CANCELLED) {
            throw new IllegalStateException("order " + orderNo + " is not waiting for payment");
        }
        Payment payment = new Payment();
        payment.flowNo = "P" + orderNo;
        payment.channelType = channelType;
        payment.channelName = channelName(channelType);
        payment.amount = order.realPay;
        payment.receivePay = amount;
        order.payment = payment;
        order.payments = new ArrayList<>(List.of(payment));
        order.totalPay = order.realPay;
        order.payTime = System.currentTimeMillis();
        order.finishTime = order.payTime;
        order.orderState = order.type == 8 ? WAIT_DELIVER : COMPLETED;
    }

    /** The shop the request's session is bound to; 0 without a session. */
    private long shop(HttpExchange exchange) {
        AccountService.Session session = accounts.session(exchange);
        return session == null ? 0 : session.kdtId;
    }

    private synchronized Object list(JsonObject request, long kdtId) {
        int status = integer(request, "orderStatus", 0);
        String keyword = string(request, "keyword");
        Predicate<Order> match = o -> o.kdtId == kdtId && (status == 0 || o.orderState == (status == 1 ? WAIT_PAY : status == 4 ? COMPLETED : -1));
        if (request.has("type")) {
            int type = integer(request, "type", 0);
            match = match.and(o -> o.type == type);
        }
        if (keyword != null && !keyword.isEmpty()) {
            match = match.and(o -> o.orderNo.contains(keyword) || (o.buyer != null
                    && (string(o.buyer, "mobile") + " " + string(o.buyer, "name")).contains(keyword)));
        }
        List<Order> found = orders.values().stream().filter(match)
                .sorted(Comparator.comparingLong((Order o) -> o.createTime).reversed())
                .collect(Collectors.toList());
        Page page = new Page(request, found.size());
        JsonObject answer = envelope(GSON.toJsonTree(found.subList(page.from, page.to)));
        answer.addProperty("count", found.size());
        return answer;
    }

    private synchronized Object detail(JsonObject request) {
        Order order = orders.get(string(request, "keyword"));
        if (order == null) {
            return error(404, "no such order");
        }
        JsonObject answer = GSON.toJsonTree(order).getAsJsonObject();
        if (order.buyerYzUid() != 0 && members.has(order.buyerYzUid())) {
            answer.getAsJsonObject("buyer").addProperty("balance", members.balance(order.buyerYzUid()));
        }
        return envelope(answer);
    }

    private synchronized Object cancel(JsonObject request) {
        Order order = orders.get(string(request, "orderNo"));
        if (order == null) {
            return error(404, "no such order");
        }
        if (order.orderState != WAIT_PAY) {
            return error(400, "only an unpaid order can be cancelled");
        }
        order.orderState = CANCELLED;
        order.finishTime = System.currentTimeMillis();
        return envelope(GSON.toJsonTree(true));
    }

    private synchronized Object save(JsonObject request, long kdtId) {
        JsonArray items = request.has("orderItems") && request.get("orderItems").isJsonArray()
                ? request.getAsJsonArray("orderItems") : new JsonArray();
        if (items.size() == 0) {
            return error(400, "an order needs at least one item");
        }
        Order order = orders.get(string(request, "orderNo"));
        if (order != null && order.orderState != WAIT_PAY) {
            return error(400, "only an unpaid order can be changed");
        }
        if (order == null) {
            order = new Order();
            order.orderNo = String.format("E%d%06d", System.currentTimeMillis(), ++sequence);
            order.kdtId = kdtId;
            order.createTime = System.currentTimeMillis();
            order.orderState = WAIT_PAY;
            order.cashierName = "POS";
            orders.put(order.orderNo, order);
        }
        order.type = integer(request, "type", 0);
        order.typeDesc = typeDesc(order.type);
        order.remark = string(request, "remark");
        order.buyerMemo = string(request, "buyerMemo");
        order.reserveOrderNo = string(request, "reserveOrderNo");
        order.buyer = request.has("buyer") && request.get("buyer").isJsonObject() ? request.getAsJsonObject("buyer") : null;
        order.promotions = request.has("promotions") && request.get("promotions").isJsonArray()
                ? request.getAsJsonArray("promotions") : null;
        order.orderItems = items;
        order.originPrice = 0;
        order.realPay = 0;
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (!item.has("itemName") || item.get("itemName").isJsonNull()) {
                long itemId = item.has("itemId") ? item.get("itemId").getAsLong() : 0;
                String idField = integer(item, "itemType", 0) == 4 ? "prepaidId" : "cardId";
                cards.stream().filter(card -> card.get(idField).getAsLong() == itemId).findFirst()
                        .ifPresent(card -> item.add("itemName", card.get("cardName")));
            }
            int num = integer(item, "num", 1);
            order.originPrice += (item.has("originPrice") ? item.get("originPrice").getAsLong() : 0) * num;
            order.realPay += item.has("realPay") ? item.get("realPay").getAsLong() : 0;
        }
        JsonObject result = new JsonObject();
        result.addProperty("orderNo", order.orderNo);
        result.addProperty("yzUid", order.buyerYzUid());
        return envelope(result);
    }

    private synchronized Object listCards(JsonObject request) {
        int cardType = integer(request, "cardType", 0);
        String keyword = string(request, "keyword");
        Comparator<JsonObject> byId = Comparator.comparingLong(c -> c.get("cardId").getAsLong());
        List<JsonObject> found = cards.stream()
                .filter(c -> cardType == 0 || integer(c, "cardType", 0) == cardType)
                .filter(c -> keyword == null || keyword.isEmpty() || string(c, "cardName").contains(keyword))
                .sorted(integer(request, "desc", 0) == 1 ? byId.reversed() : byId)
                .collect(Collectors.toList());
        Page page = new Page(request, found.size());
        JsonObject data = new JsonObject();
        data.add("list", GSON.toJsonTree(found.subList(page.from, page.to)));
        data.addProperty("total", found.size());
        return envelope(data);
    }

    /** The slice of a list that pageNo (from 1) and pageSize ask for. */
    private static class Page {
        final int from;
        final int to;

        Page(JsonObject request, int size) {
            int pageSize = Math.max(1, integer(request, "pageSize", 20));
            int pageNo = Math.max(1, integer(request, "pageNo", 1));
            from = Math.min(size, (pageNo - 1) * pageSize);
            to = Math.min(size, from + pageSize);
        }
    }

    private static String typeDesc(int type) {
        switch (type) {
            case 1: return "购卡";
            case 2: return "充值";
            case 3: return "直接收款";
            case 8: return "商品";
            default: return "服务";
        }
    }

    private static String channelName(int channelType) {
        switch (channelType) {
            case 201: return "现金";
            case 120: return "会员卡";
            case 102: return "扫码支付";
            case 130: case 203: case 204: return "银行卡";
            default: return "其他";
        }
    }

    /** The request's "json" value, from the query or a form body. */
    private static JsonObject request(HttpExchange exchange) throws IOException {
        String json = StubServer.params(exchange.getRequestURI().getRawQuery()).get("json");
        if (json == null && "POST".equals(exchange.getRequestMethod())) {
            json = StubServer.params(new String(StubServer.body(exchange), StandardCharsets.UTF_8)).get("json");
        }
        JsonObject request = json == null ? null : GSON.fromJson(json, JsonObject.class);
        return request == null ? new JsonObject() : request;
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static void reply(HttpExchange exchange, Object answer) throws IOException {
        StubServer.reply(exchange, 200, answer.toString());
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static int integer(JsonObject object, String key, int fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : fallback;
    }
}
