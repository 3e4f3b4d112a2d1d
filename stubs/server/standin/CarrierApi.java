/*
 * Stand-in for the carrier's servers, which can't be had here: api.carrier.example, the JSON API
 * behind the app's ApiService (POST plugins/api/...), and the payment page that bank/choose
 * points at (GET /pay/<orderId>). Every reply is HTTP 200 with "status" "successful" or
 * "unsuccessful", "error" and "message" {show, text}, as the app's models read them; token
 * trouble is told in "error" as "Not found token", "Invalid token" or "Access token expired".
 * API users, products and banks come from stubs/data/api-users.json, products.json, banks.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.CarrierServers.Account;
import standin.CarrierServers.Reply;
import standin.CarrierServers.Req;

import static standin.CarrierServers.str;

/**
 * Routes each POST by endpoint name to a handler that reads and writes in-memory maps. Orders made
 * by order/create are what websession/update, bank/wallet, bank/choose, bank/check and the payment
 * page look up by id. One counter numbers both orders and web sessions, so their ids interleave:
 * ORD1001, then WS1002.
 */
final class CarrierApi {
    private static final class Order {
        String id, number, productId, productName, amount, sessionId, email, merchantId;
        boolean paid;
    }

    private final List<JsonObject> users;
    private final List<JsonObject> productGroups;
    private final JsonObject banks;
    private final byte[] qrImage;
    private final Map<String, Instant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong(1000);

    CarrierApi(Path data) throws IOException {
        users = CarrierServers.read(data.resolve("api-users.json"), new TypeToken<List<JsonObject>>() { });
        productGroups = CarrierServers.read(data.resolve("products.json"), new TypeToken<List<JsonObject>>() { });
        banks = CarrierServers.read(data.resolve("banks.json"), new TypeToken<JsonObject>() { });
        qrImage = Files.readAllBytes(data.resolve("images").resolve("bank.png"));
    }

    Reply handle(Req r, String endpoint) {
        if (!"POST".equals(r.method)) return Reply.notFound(r);
        JsonObject in = r.json();
        if (in == null) return fail("bad_request", "The request body is not a JSON object");
        switch (endpoint) {
            case "user/webtoken": return webToken(in);
            case "token/refresh": return refresh(in);
            default: break;
        }
        // The token is checked for every endpoint, but its error is returned only for the listed
        // ones. An unknown endpoint gets 404 even when no token is sent.
        String tokenError = checkBearer(r.header("Authorization"));
        switch (endpoint) {
            case "product/info":
            case "order/create":
            case "websession/register":
            case "websession/update":
            case "bank/wallet":
            case "bank/list":
            case "bank/choose":
            case "bank/check":
            case "token/push/get":
                if (tokenError != null) return fail(tokenError, tokenError);
                break;
            default:
                return Reply.notFound(r);
        }
        switch (endpoint) {
            case "product/info": return productInfo(in);
            case "order/create": return orderCreate(in);
            case "websession/register": return sessionRegister(in);
            case "websession/update": return sessionUpdate(in);
            case "bank/wallet": return wallet(in);
            case "bank/list": return ok(banks.get("merchants"), "Merchants");
            case "bank/choose": return bankChoose(in);
            case "bank/check": return bankCheck(in);
            default: return pushToken(in);
        }
    }

    /** The order's payment page; it can only say whether the order is paid. */
    Reply paymentPage(Req r, String orderId) {
        Order o = orders.get(orderId);
        if (o == null) return Reply.text(404, "text/html; charset=utf-8", "<html><body><h1>No such order</h1></body></html>");
        String merchant = r.query.getOrDefault("merchant", o.merchantId == null ? "" : o.merchantId);
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Payment</title></head><body>"
                + "<h1>Order " + esc(o.id) + "</h1><p>" + esc(o.productName) + " for " + esc(o.number) + "</p>"
                + "<p>Amount: " + esc(o.amount) + " MNT</p><p>Merchant: " + esc(merchantName(merchant)) + "</p>"
                + "<p>Status: " + (o.paid ? "PAID" : "not paid (payments cannot be made here)") + "</p></body></html>";
        return Reply.text(200, "text/html; charset=utf-8", html);
    }

    // ---- tokens ----

    private Reply webToken(JsonObject in) {
        for (JsonObject u : users) {
            if (str(u, "channel").equals(str(in, "channel")) && str(u, "username").equals(str(in, "username"))
                    && str(u, "password").equals(str(in, "password"))) {
                JsonObject token = issue(str(u, "username"));
                JsonObject info = new JsonObject();
                info.add("token", token);
                return ok(info, "Token issued");
            }
        }
        return fail("Invalid username or password", "Invalid channel, username or password");
    }

    private Reply refresh(JsonObject in) {
        // Removing the token makes each refresh token single-use. The access token issued with it
        // stays valid until its own expiry.
        String user = refreshTokens.remove(str(in, "token"));
        if (user == null) {
            JsonObject info = new JsonObject();
            info.addProperty("error", "Invalid token");
            return reply("unsuccessful", "Invalid token", "The refresh token is not known", info);
        }
        JsonObject info = issue(user);
        info.addProperty("user", user);
        return ok(info, "Token refreshed");
    }

    private JsonObject issue(String user) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, Instant.now().plus(CarrierServers.accessTokenLifetime));
        refreshTokens.put(refresh, user);
        JsonObject t = new JsonObject();
        t.addProperty("accessToken", access);
        t.addProperty("refreshToken", refresh);
        return t;
    }

    private String checkBearer(String auth) {
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        if (token.isEmpty() || token.equals("null")) return "Not found token";
        Instant expires = accessTokens.get(token);
        if (expires == null) return "Invalid token";
        if (Instant.now().isAfter(expires)) return "Access token expired";
        return null;
    }

    // ---- units: products, orders, web session ----

    private Reply productInfo(JsonObject in) {
        String keyword = str(in, "keyword");
        JsonArray products = new JsonArray();
        for (JsonObject g : productGroups) {
            if (!str(g, "keyword").equals(keyword)) continue;
            JsonObject p = new JsonObject();
            p.addProperty("title", str(g, "title"));
            p.addProperty("slug", str(g, "slug"));
            p.add("data", g.get("data"));
            products.add(p);
        }
        if (products.size() == 0) return fail("not_found", "No products for keyword \"" + keyword + "\"");
        JsonObject info = new JsonObject();
        info.add("products", products);
        return ok(info, "Products for " + str(in, "phoneNumber"));
    }

    private Reply orderCreate(JsonObject in) {
        JsonObject product = product(str(in, "productId"));
        if (product == null) return fail("not_found", "No product \"" + str(in, "productId") + "\"");
        String number = str(in, "phoneNumber");
        if (number.isEmpty()) return fail("bad_request", "phoneNumber is missing");
        // Example: a saledPrice of 500 and a quantity of 3 give "1500". A request amount of "1000"
        // is refused, and an empty one is accepted. A price that is not a number throws, and the
        // server's handler answers 500.
        long quantity = in.has("quantity") ? in.get("quantity").getAsLong() : 1;
        String unit = str(product, "saledPrice").isEmpty() ? str(product, "price") : str(product, "saledPrice");
        String amount = String.valueOf(Long.parseLong(unit) * quantity);
        if (!str(in, "amount").isEmpty() && !str(in, "amount").equals(amount)) {
            return fail("bad_amount", "Amount " + str(in, "amount") + " does not match the price " + amount);
        }
        Order o = new Order();
        o.id = "ORD" + seq.incrementAndGet();
        o.number = number;
        o.productId = str(product, "id");
        o.productName = str(product, "name");
        o.amount = amount;
        orders.put(o.id, o);
        JsonObject info = new JsonObject();
        info.addProperty("orderId", o.id);
        info.addProperty("amount", o.amount);
        return ok(info, "Order created");
    }

    private Reply sessionRegister(JsonObject in) {
        String id = "WS" + seq.incrementAndGet();
        sessions.put(id, str(in, "slug"));
        return ok(id, "Web session registered");
    }

    private Reply sessionUpdate(JsonObject in) {
        String id = str(in, "websessionId");
        if (!sessions.containsKey(id)) return fail("not_found", "No web session \"" + id + "\"");
        Order o = orders.get(str(in, "orderId"));
        if (o == null) return fail("not_found", "No order \"" + str(in, "orderId") + "\"");
        o.sessionId = id;
        o.email = str(in, "email");
        return ok(null, "Web session " + id + " updated for order " + o.id);
    }

    // ---- banks ----

    private Reply wallet(JsonObject in) {
        Order o = orders.get(str(in, "order_id"));
        if (o == null) return fail("not_found", "No order \"" + str(in, "order_id") + "\"");
        // This stub fixes the QR data: every order gets the same bank.png image and a text built
        // only from its id and amount.
        String qr = "STANDIN|" + o.id + "|" + o.amount;
        JsonArray urls = new JsonArray();
        for (JsonElement e : banks.getAsJsonArray("wallets")) {
            JsonObject w = e.getAsJsonObject();
            JsonObject u = new JsonObject();
            u.addProperty("name", str(w, "name"));
            u.addProperty("description", str(w, "description"));
            u.addProperty("logo", str(w, "logo"));
            u.addProperty("link", str(w, "scheme") + "://q?qPay_QRcode=" + URLEncoder.encode(qr, StandardCharsets.UTF_8));
            urls.add(u);
        }
        JsonObject info = new JsonObject();
        // Drops the "ORD" prefix, so ORD1001 gives paymentId 1001.
        info.addProperty("paymentId", Long.parseLong(o.id.substring(3)));
        info.addProperty("qPay_QRcode", qr);
        info.addProperty("qPay_QRimage", Base64.getEncoder().encodeToString(qrImage));
        info.addProperty("qPayUrl", "https://api.carrier.example/pay/" + o.id);
        info.addProperty("invoiceId", "INV-" + o.id);
        info.addProperty("qPayShortUrl", "https://api.carrier.example/pay/" + o.id);
        info.add("urls", urls);
        return ok(info, "Invoice for order " + o.id);
    }

    private Reply bankChoose(JsonObject in) {
        Order o = orders.get(str(in, "orderId"));
        if (o == null) return fail("not_found", "No order \"" + str(in, "orderId") + "\"");
        String bankId = str(in, "bankId");
        if (merchantName(bankId) == null) return fail("not_found", "No merchant \"" + bankId + "\"");
        o.merchantId = bankId;
        JsonObject info = new JsonObject();
        info.addProperty("url", "https://api.carrier.example/pay/" + o.id + "?merchant="
                + URLEncoder.encode(bankId, StandardCharsets.UTF_8));
        return ok(info, "Payment page for order " + o.id);
    }

    private Reply bankCheck(JsonObject in) {
        Order o = orders.get(str(in, "order_id"));
        if (o == null) return fail("not_found", "No order \"" + str(in, "order_id") + "\"");
        String bankId = str(in, "bankId");
        if (!bankId.isEmpty() && merchantName(bankId) == null) return fail("not_found", "No merchant \"" + bankId + "\"");
        // An order is marked paid only here, and only while the test flag CarrierServers.paid is
        // set. The order's own flag keeps repeated checks from crediting the subscriber's balance
        // more than once. The lock is the shared messaging object, so this step runs serially with
        // other code that locks it.
        synchronized (CarrierServers.messaging) {
            if (CarrierServers.paid && !o.paid) {
                o.paid = true;
                Account a = CarrierServers.accounts.get(o.number);
                if (a != null) a.balance_mnt += Long.parseLong(o.amount);
            }
        }
        if (o.paid) return ok("PAID", "Order " + o.id + " is paid");
        return reply("unsuccessful", "", "Order " + o.id + " (" + o.amount + " MNT) is not paid yet", "NOT_PAID");
    }

    private Reply pushToken(JsonObject in) {
        String token = str(in, "pushToken");
        String number = str(in, "phoneNumber").isEmpty() ? str(in, "number") : str(in, "phoneNumber");
        if (token.isEmpty() || number.isEmpty()) return fail("bad_request", "pushToken and phoneNumber are required");
        pushTokens.put(number, token);
        return ok("Push token recorded for " + number, "Push token recorded");
    }

    // ---- helpers ----

    private JsonObject product(String id) {
        for (JsonObject g : productGroups) {
            for (JsonElement e : g.getAsJsonArray("data")) {
                if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String merchantName(String id) {
        for (JsonElement e : banks.getAsJsonArray("merchants")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return str(e.getAsJsonObject(), "name");
        }
        return null;
    }

    private static Reply ok(Object info, String text) { return reply("successful", "", text, info); }

    private static Reply fail(String error, String text) { return reply("unsuccessful", error, text, null); }

    private static Reply reply(String status, String error, String text, Object info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("error", error);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("show", status.equals("successful") ? 0 : 1);
        message.put("text", text);
        m.put("message", message);
        m.put("info", info);
        return Reply.json(m);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
