/*
 * Stand-in for the carrier's servers, which can't be had here: one small HTTP(S) server on
 * 127.0.0.1:443 (HTTPS) and 127.0.0.1:80 (HTTP), the same handler on both, which answers the
 * app's hosts by the Host header and path:
 *   api.carrier.example       the JSON API behind ApiService (CarrierApi) and the payment page
 *   api.operator.example      action.json MY_PROFILE, 3DES with operator.key (Messaging)
 *   users.example             push token registry, ad popup settings and banner, images
 *   api.shop-service.example  images (products, merchants, bank logos)
 *   any other host            the messaging server (R.string.msg / R.string.msg_url), 3DES with
 *                             msg.key (Messaging)
 * State (tokens, orders, messages, push keys, balances) lives in memory, seeded at start() from
 * the data files in stubs/data/. Billing answers unpaid unless a test sets CarrierServers.paid.
 *
 * Reaching it: the JVM gets -Djdk.net.hosts.file=stubs/hosts (maps every host to 127.0.0.1),
 * -Djavax.net.ssl.trustStore=stubs/standin.p12 -Djavax.net.ssl.trustStorePassword=standin
 * -Djavax.net.ssl.trustStoreType=PKCS12. Binding ports 80 and 443 needs root.
 * The stubs directory is -Dstandin.stubs, else the folder of the hosts file, else ./stubs.
 *
 * The keystore stubs/standin.p12 was made once with:
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -startdate 2020/01/01
 *     -validity 40000 -dname "CN=standin" -storetype PKCS12 -keystore stubs/standin.p12
 *     -storepass standin -keypass standin -ext "SAN=dns:localhost,dns:api.carrier.example,
 *     dns:api.operator.example,dns:users.example,dns:api.shop-service.example,dns:msg.example,
 *     dns:msgurl.example,dns:ngn.example,dns:app4.operator.example,dns:app4.telco.example,
 *     dns:app4.telcopay.example,ip:127.0.0.1"      (the SAN list written on one line)
 *
 * Run by hand: java -cp <gson.jar>:<classes> standin.CarrierServers   (as root; Ctrl-C stops)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CarrierServers {

    /** Test-only switch: when true, bank/check says PAID and packages can be bought from balance. */
    public static volatile boolean paid = false;
    /** How long an access token from user/webtoken or token/refresh stays valid. */
    public static volatile Duration accessTokenLifetime = Duration.ofMinutes(30);

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService pool;
    static Path stubs;
    static Map<String, Account> accounts;
    static CarrierApi api;
    static Messaging messaging;
    /** users.example token.json: number -> push token (action_type add / delete). */
    static final Map<String, String> userTokens = new ConcurrentHashMap<>();
    private static JsonObject banner;

    private CarrierServers() { }

    /** One subscriber, seeded from data/accounts.json. */
    static final class Account {
        String number;
        String plan;
        long balance_mnt;
        int balance_valid_days;
        String sms_package;
        int sms_left;
        int sms_valid_days;
        transient LocalDate balanceExp;
        transient LocalDate smsExp;
    }

    /** One SMS package, from data/sms-packages.json. */
    static final class SmsPackage {
        String package_code;
        String package_name;
        long price;
        int sms;
        int days;
    }

    /** Starts both listeners (once); later calls do nothing while it runs. */
    public static synchronized void start() {
        if (https != null) return;
        try {
            stubs = locateStubs();
            Path data = stubs.resolve("data");
            accounts = new ConcurrentHashMap<>();
            for (Account a : CarrierServers.<List<Account>>read(data.resolve("accounts.json"),
                    new TypeToken<List<Account>>() { })) {
                a.balanceExp = LocalDate.now().plusDays(a.balance_valid_days);
                a.smsExp = a.sms_package == null ? null : LocalDate.now().plusDays(a.sms_valid_days);
                accounts.put(a.number, a);
            }
            List<SmsPackage> packages = read(data.resolve("sms-packages.json"), new TypeToken<List<SmsPackage>>() { });
            banner = read(data.resolve("banner.json"), new TypeToken<JsonObject>() { });
            userTokens.clear();
            Properties keys = new Properties();
            Path keyFile = stubs.resolve("keys.properties");
            if (Files.exists(keyFile)) {
                try (InputStream in = Files.newInputStream(keyFile)) { keys.load(in); }
            } else {
                System.err.println("standin: " + keyFile + " is missing; encrypted endpoints will answer 500");
            }
            messaging = new Messaging(packages, keys.getProperty("msg.key"), keys.getProperty("operator.key"));
            api = new CarrierApi(data);

            SSLContext ssl = SSLContext.getInstance("TLS");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(stubs.resolve("standin.p12"))) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            ssl.init(kmf.getKeyManagers(), null, null);

            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            });
            // Listens where the hosts file points the carrier's names (127.0.0.1 as shipped).
            InetAddress address = InetAddress.getByName("api.carrier.example");
            https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            http = HttpServer.create(new InetSocketAddress(address, 80), 50);
            for (HttpServer s : new HttpServer[] {https, http}) {
                s.createContext("/", CarrierServers::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("standin: could not start the carrier stand-in: " + e, e);
        }
    }

    /** Stops both listeners; the next start() begins again from the data files. */
    public static synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        https = null;
        http = null;
        pool = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("standin: carrier servers on 127.0.0.1:443 and :80, stubs at " + stubs);
        new CountDownLatch(1).await();
    }

    // ---- read-only views and one helper for tests ----

    /** The push key the messaging server's login.json recorded for the number, or null. */
    public static String messagingPushKey(String number) { return messaging == null ? null : messaging.pushKeys.get(number); }

    /** The push token users.example's token.json holds for the number, or null. */
    public static String userPushToken(String number) { return userTokens.get(number); }

    /** The push token the carrier API's token/push/get recorded for the number, or null. */
    public static String apiPushToken(String number) { return api == null ? null : api.pushTokens.get(number); }

    /** Queues a message from src to dest as send.json does (without the package check); returns its unique_id. */
    public static String queueMessage(String src, String dest, String text) { return messaging.queue(src, dest, text); }

    // ---- plumbing ----

    /** One request as the handlers see it. */
    static final class Req {
        String method, host, path, body;
        Map<String, String> query = new LinkedHashMap<>();
        HttpExchange ex;

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        /** Form fields of an application/x-www-form-urlencoded body. */
        Map<String, String> form() { return parseParams(body); }

        /** The body as a JSON object, or null when it is not one. */
        JsonObject json() {
            try {
                JsonElement e = GSON.fromJson(body, JsonElement.class);
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** One reply. */
    static final class Reply {
        final int code;
        final String type;
        final byte[] bytes;

        Reply(int code, String type, byte[] bytes) { this.code = code; this.type = type; this.bytes = bytes; }

        static Reply text(int code, String type, String s) { return new Reply(code, type, s.getBytes(StandardCharsets.UTF_8)); }

        static Reply json(Object o) { return text(200, "application/json; charset=utf-8", GSON.toJson(o)); }

        static Reply notFound(Req r) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", "error");
            m.put("message", "No such endpoint here: " + r.method + " " + r.host + r.path);
            return text(404, "application/json; charset=utf-8", GSON.toJson(m));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase();
            int colon = host.lastIndexOf(':');
            r.host = colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
            r.path = ex.getRequestURI().getPath();
            r.query = parseParams(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            reply = dispatch(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain; charset=utf-8", "standin: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private static Reply dispatch(Req r) throws Exception {
        String p = r.path;
        if (p.endsWith(".png")) return image(r);
        switch (r.host) {
            case "api.carrier.example":
                if (p.startsWith("/plugins/api/")) return api.handle(r, p.substring("/plugins/api/".length()));
                if (p.startsWith("/pay/")) return api.paymentPage(r, p.substring("/pay/".length()));
                return Reply.notFound(r);
            case "api.operator.example":
                return p.endsWith("/service/action.json") ? messaging.operator(r) : Reply.notFound(r);
            case "users.example":
                return users(r);
            case "api.shop-service.example":
            case "ngn.example":
            case "app4.operator.example":
            case "app4.telco.example":
            case "app4.telcopay.example":
            case "localhost":
            case "127.0.0.1":
                return Reply.notFound(r);
            default:
                // The messaging hosts (R.string.msg and R.string.msg_url): whatever names they are given.
                return messaging.handle(r);
        }
    }

    /** users.example: the push token registry and the ad service. */
    private static Reply users(Req r) {
        String p = r.path;
        Map<String, Object> m = new LinkedHashMap<>();
        if (p.endsWith("/register/token.json")) {
            Map<String, String> f = "POST".equals(r.method) ? r.form() : r.query;
            String number = f.getOrDefault("mobile_number", "");
            String token = f.getOrDefault("token", "");
            String action = f.getOrDefault("action_type", "");
            if (number.isEmpty() || token.isEmpty()) {
                m.put("status", "error");
                m.put("message", "mobile_number and token are required");
            } else if (action.equals("add")) {
                userTokens.put(number, token);
                m.put("status", "success");
                m.put("message", "Token added for " + number);
            } else if (action.equals("delete")) {
                boolean had = token.equals(userTokens.get(number)) && userTokens.remove(number, token);
                m.put("status", had ? "success" : "error");
                m.put("message", had ? "Token deleted for " + number : "No such token for " + number);
            } else {
                m.put("status", "error");
                m.put("message", "Unknown action_type \"" + action + "\" (add or delete)");
            }
            return Reply.json(m);
        }
        if (p.endsWith("/timeconfig/gphone/result.json")) return Reply.json(banner.get("timeconfig"));
        if (p.endsWith("/randone/banner.json")) {
            m.put("status", "success");
            m.put("app_banner", banner.get("app_banner"));
            return Reply.json(m);
        }
        return Reply.notFound(r);
    }

    /** Placeholder images, by file name, from data/images/. */
    private static Reply image(Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Path f = stubs.resolve("data").resolve("images").resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || !Files.isRegularFile(f)) return Reply.notFound(r);
        return new Reply(200, "image/png", Files.readAllBytes(f));
    }

    static Map<String, String> parseParams(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static <T> T read(Path file, TypeToken<T> type) throws IOException {
        return GSON.fromJson(Files.readString(file), type.getType());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Path locateStubs() {
        String dir = System.getProperty("standin.stubs");
        if (dir != null) return Paths.get(dir).toAbsolutePath();
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null && Paths.get(hosts).toAbsolutePath().getParent() != null
                && Files.exists(Paths.get(hosts).toAbsolutePath().getParent().resolve("standin.p12"))) {
            return Paths.get(hosts).toAbsolutePath().getParent();
        }
        return Paths.get("stubs").toAbsolutePath();
    }
}
