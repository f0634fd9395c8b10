package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay side of the stand-in SDK server: the products and their pay channels, orders, the web
 * cashier, purchase reports, the re-report of orders and the purchase-flow log. Orders live in
 * memory. No money moves here: an order stays unpaid unless a test calls setPaid.
 */
public class Payments {

    /** A product on sale: its price and the pay channels offered for it. */
    public static class Product {
        final String id;
        final String name;
        final int gems;
        final long amountMicros;
        final List<String> channels;

        Product(String id, String name, int gems, long amountMicros, String... channels) {
            this.id = id;
            this.name = name;
            this.gems = gems;
            this.amountMicros = amountMicros;
            this.channels = Arrays.asList(channels);
        }
    }

    /** One order, made when the cashier (do_pay.do) is opened. */
    public static class Order {
        public final String orderId;
        public final String userId;
        public final Product product;
        public final String channel;
        public final String extInfo;
        public volatile boolean paid;
        /** Set when the app has confirmed the order (clt_status_done.do). */
        public volatile boolean confirmed;

        Order(String orderId, String userId, Product product, String channel, String extInfo) {
            this.orderId = orderId;
            this.userId = userId;
            this.product = product;
            this.channel = channel;
            this.extInfo = extInfo;
        }
    }

    /** Pay channels: name to {id, pay method}. */
    private static final Map<String, int[]> CHANNELS = new LinkedHashMap<>();

    static {
        CHANNELS.put("BOACOMPRA", new int[]{2, 2});
        CHANNELS.put("WA_SANDBOX", new int[]{99, 99});
        CHANNELS.put("H5_PLATFORM", new int[]{3, 3});
    }

    public final Map<String, Product> products = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** The purchase-flow log entries uploaded, one form each. */
    public final List<Map<String, String>> purchaseLogs = new ArrayList<>();
    private final StubServer server;
    private int nextOrder = 1;

    Payments(StubServer server) {
        this.server = server;
        products.put("gems_100", new Product("gems_100", "100 Gems", 100, 990000, "BOACOMPRA", "WA_SANDBOX", "H5_PLATFORM"));
        products.put("gems_500", new Product("gems_500", "500 Gems", 500, 4990000, "BOACOMPRA", "WA_SANDBOX"));
    }

    /** Marks the order paid, as the payment provider would once the player has paid. */
    public synchronized void setPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("No order " + orderId);
        }
        order.paid = true;
    }

    /** Makes an unpaid order. */
    public synchronized Order order(String userId, String productId, String channel, String extInfo) {
        Order order = new Order("WA" + (100000 + nextOrder++), userId, products.get(productId), channel, extInfo);
        orders.put(order.orderId, order);
        return order;
    }

    /** The last order made. */
    public synchronized Order lastOrder() {
        Order last = null;
        for (Order order : orders.values()) {
            last = order;
        }
        return last;
    }

    void register() {
        server.config.values.put("isRechargeCenterPay", 1);
        server.config.values.put("rechargeCenterIcon", StubServer.HOST + "/img/logo.png?platform=WA_PAYMENT_CENTER");
        server.handle("/api/v9/pay/products.do", request -> {
            if (!Config.APP_ID.equals(request.get("appId"))) {
                return json(4001, "Unknown app");
            }
            JSONArray list = new JSONArray();
            for (Product product : products.values()) {
                JSONArray channels = new JSONArray();
                for (String name : product.channels) {
                    channels.put(new JSONObject().put("id", CHANNELS.get(name)[0]).put("name", name)
                            .put("method", CHANNELS.get(name)[1]).put("status", 1)
                            .put("logoUrl", StubServer.HOST + "/img/logo.png?platform=" + name)
                            .put("channelProductId", name.toLowerCase() + "." + product.id));
                }
                list.put(new JSONObject().put("productId", product.id).put("productName", product.name)
                        .put("productDesc", product.name + " for " + product.amountMicros / 1e6 + " USD")
                        .put("gameCurrencyAmount", product.gems).put("payChannel", channels));
            }
            return StubServer.Answer.json(StubServer.result(200, "ok").put("productList", list));
        });
        server.handle("/api/v9/pay/do_pay.do", request -> {
            Product product = products.get(request.get("productId"));
            String channel = request.get("channel");
            if (!Config.APP_ID.equals(request.get("appId")) || !server.accounts.accounts.containsKey(request.get("userId"))
                    || product == null || !product.channels.contains(channel)) {
                return StubServer.Answer.redirect(StubServer.HOST + "/pay/failure.do?orderId=");
            }
            Order order = order(request.get("userId"), product.id, channel, request.get("extInfo"));
            // The sandbox has no cashier page: its answer is the end page at once.
            return StubServer.Answer.redirect(StubServer.HOST + ("WA_SANDBOX".equals(channel) ? "/pay/finish" : "/pay/cashier")
                    + "?orderId=" + order.orderId);
        });
        server.handle("/pay/cashier", request -> {
            Order order = orders.get(request.get("orderId"));
            if (order == null) {
                return StubServer.Answer.redirect(StubServer.HOST + "/pay/failure.do?orderId=");
            }
            return StubServer.Answer.page("<html><body><h1>Cashier</h1><p>Order " + order.orderId + ": "
                    + order.product.name + ", " + order.product.amountMicros / 1e6 + " USD by " + order.channel + "</p>"
                    + "<a href=\"" + StubServer.HOST + "/pay/finish?orderId=" + order.orderId + "\">Pay</a> "
                    + "<a href=\"" + StubServer.HOST + "/pay/cancel.do?orderId=" + order.orderId + "\">Cancel</a>"
                    + "</body></html>");
        });
        server.handle("/pay/finish", request -> {
            Order order = orders.get(request.get("orderId"));
            return StubServer.Answer.redirect(StubServer.HOST + (order != null && order.paid ? "/pay/success.do" : "/pay/failure.do")
                    + "?orderId=" + request.get("orderId"));
        });
        server.handle("/pay/success.do", request -> StubServer.Answer.page("<html><body><h1>Paid</h1><p>Order "
                + request.get("orderId") + " is paid.</p><a id=\"continue_to_game\" href=\"#\">Back to the game</a></body></html>"));
        server.handle("/pay/failure.do", request -> StubServer.Answer.page("<html><body><h1 id=\"payment_failed\">Not paid</h1>"
                + "<p>Order " + request.get("orderId") + " is not paid.</p></body></html>"));
        server.handle("/pay/cancel.do", request -> StubServer.Answer.page("<html><body><h1>Canceled</h1></body></html>"));
        server.handle("/api/v10/pay/pay_result.do", request -> {
            Order order = orders.get(request.get("orderId"));
            if (order == null || !order.userId.equals(request.get("userId"))) {
                return json(4019, "Invalid order");
            }
            if (!order.paid) {
                return json(4020, "Order not paid yet");
            }
            return StubServer.Answer.json(StubServer.result(200, "ok").put("status", 1).put("noPostEvent", 0));
        });
        server.handle("/api/v2/pay/order_list.do", request -> {
            JSONArray list = new JSONArray();
            synchronized (this) {
                for (Order order : orders.values()) {
                    if (order.userId.equals(request.get("userId")) && order.paid && !order.confirmed) {
                        list.put(new JSONObject().put("orderId", order.orderId).put("productName", order.product.name)
                                .put("defaultAmountMicros", order.product.amountMicros).put("defaultCurrency", "USD")
                                .put("channel", order.channel).put("gameAmount", order.product.gems).put("gameCurrency", "GEM"));
                    }
                }
            }
            return StubServer.Answer.json(StubServer.result(200, "ok").put("orderIdList", list));
        });
        server.handle("/api/v2/pay/clt_status_done.do", request -> {
            List<Order> done = new ArrayList<>();
            for (String id : request.get("orderIds").split(",")) {
                Order order = orders.get(id);
                if (order == null || !order.userId.equals(request.get("userId")) || !order.paid) {
                    return json(400, "Unknown order " + id);
                }
                done.add(order);
            }
            for (Order order : done) {
                order.confirmed = true;
            }
            return json(200, "ok");
        });
        server.handle("/api/v1/client_purchase_log.do", request -> {
            if (!Config.APP_ID.equals(request.get("appId")) || request.get("logInfo").isEmpty()) {
                return StubServer.Answer.json(new JSONObject().put("code", 400).put("message", "Missing appId or logInfo"));
            }
            synchronized (purchaseLogs) {
                purchaseLogs.add(request.form);
            }
            return StubServer.Answer.json(new JSONObject().put("code", 200).put("message", "ok"));
        });
    }

    private static StubServer.Answer json(int code, String msg) {
        return StubServer.Answer.json(StubServer.result(code, msg));
    }
}
