/*
 * Stand-in for the carrier's servers, which can't be had here: the messaging server
 * (R.string.msg: index.php/service/receive.json and action.json; R.string.msg_url: login.json,
 * send.json and status.json) and the operator's action.json (MY_PROFILE). Each takes its request
 * in the "req" query parameter, 3DES-encrypted (TripleDes) with msg.key or operator.key from
 * stubs/keys.properties, and answers encrypted with the same key.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.CarrierServers.Account;
import standin.CarrierServers.Reply;
import standin.CarrierServers.Req;
import standin.CarrierServers.SmsPackage;

import static standin.CarrierServers.str;

final class Messaging {
    /** A message waiting for its recipient until status.json acknowledges it. */
    private static final class Msg {
        String id, src, dest, text;
        boolean acked;
    }

    private final Map<String, SmsPackage> packages = new LinkedHashMap<>();
    private final String msgKey, operatorKey;
    final Map<String, String> pushKeys = new ConcurrentHashMap<>();
    private final Map<String, Msg> messages = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

    Messaging(List<SmsPackage> packages, String msgKey, String operatorKey) {
        for (SmsPackage p : packages) this.packages.put(p.package_code, p);
        this.msgKey = msgKey;
        this.operatorKey = operatorKey;
    }

    /** The messaging hosts, by the last part of the path. */
    Reply handle(Req r) throws Exception {
        String p = r.path;
        String op = p.substring(p.lastIndexOf('/') + 1);
        if (!List.of("login.json", "send.json", "status.json", "receive.json", "action.json").contains(op)) {
            return Reply.notFound(r);
        }
        if (msgKey == null) return Reply.text(500, "text/plain", "standin: msg.key missing from stubs/keys.properties");
        JsonObject in = decode(r, msgKey);
        if (in == null) return Reply.text(400, "text/plain", "standin: req missing or not decryptable with msg.key");
        Object out;
        synchronized (this) {
            switch (op) {
                case "login.json": out = login(in); break;
                case "send.json": out = send(in); break;
                case "status.json": out = status(in); break;
                case "receive.json": out = receive(in); break;
                default: out = action(in); break;
            }
        }
        return Reply.text(200, "text/plain; charset=utf-8", TripleDes.encrypt(msgKey, CarrierServers.GSON.toJson(out)));
    }

    /** api.operator.example's action.json. */
    Reply operator(Req r) throws Exception {
        if (operatorKey == null) return Reply.text(500, "text/plain", "standin: operator.key missing from stubs/keys.properties");
        JsonObject in = decode(r, operatorKey);
        if (in == null) return Reply.text(400, "text/plain", "standin: req missing or not decryptable with operator.key");
        Map<String, Object> out = new LinkedHashMap<>();
        String type = str(in, "type");
        Account a = CarrierServers.accounts.get(str(in, "number"));
        if (!type.equals("MY_PROFILE")) {
            error(out, "Unknown type \"" + type + "\"");
        } else if (a == null) {
            error(out, "Unknown number \"" + str(in, "number") + "\"");
        } else {
            Map<String, Object> plan = new LinkedHashMap<>();
            synchronized (this) {
                // The operator counts the prepaid balance in hundredths, credit negative.
                plan.put("balance", -a.balance_mnt * 100);
                plan.put("default_price_plan", a.plan);
                plan.put("balance_exp_date", a.balance_valid_days > 0 ? a.balanceExp.toString() : "");
            }
            out.put("status", "success");
            out.put("number", a.number);
            out.put("default_price_plan", plan);
        }
        return Reply.text(200, "text/plain; charset=utf-8", TripleDes.encrypt(operatorKey, CarrierServers.GSON.toJson(out)));
    }

    private static JsonObject decode(Req r, String key) {
        String req = r.query.get("req");
        if (req == null || req.isEmpty()) return null;
        try {
            return CarrierServers.GSON.fromJson(TripleDes.decrypt(key, req), JsonObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    private Object login(JsonObject in) {
        Map<String, Object> out = new LinkedHashMap<>();
        String number = str(in, "number");
        String key = str(in, "google_key");
        if (!CarrierServers.accounts.containsKey(number)) return error(out, "Unknown number \"" + number + "\"");
        // "empty" (sent at logout) or nothing clears the number's push key.
        if (key.isEmpty() || key.equals("empty") || key.equals("null")) pushKeys.remove(number);
        else pushKeys.put(number, key);
        out.put("status", "success");
        out.put("number", number);
        return out;
    }

    private Object send(JsonObject in) {
        Map<String, Object> out = new LinkedHashMap<>();
        String src = str(in, "src"), dest = str(in, "dest").trim(), content = str(in, "content");
        Account a = CarrierServers.accounts.get(src);
        if (a == null) return error(out, 2202, "Unknown sender number \"" + src + "\"");
        if (dest.isEmpty()) return error(out, 2203, "The recipient number is missing");
        if (content.isEmpty()) return error(out, 2204, "The message is empty");
        if (!hasSms(a)) {
            return error(out, 2201, "Number " + src + " has no SMS package. Get a package to send messages.");
        }
        a.sms_left--;
        String id = queue(src, dest, content);
        out.put("status", "success");
        out.put("code", 0);
        out.put("unique_id", id);
        out.put("message", "Message to " + dest + " accepted");
        return out;
    }

    synchronized String queue(String src, String dest, String text) {
        Msg m = new Msg();
        m.id = String.valueOf(ids.incrementAndGet());
        m.src = src;
        m.dest = dest;
        m.text = text;
        messages.put(m.id, m);
        return m.id;
    }

    private Object status(JsonObject in) {
        Map<String, Object> out = new LinkedHashMap<>();
        String id = str(in, "unique_id");
        Msg m = messages.get(id);
        if (m == null) return error(out, "Unknown unique_id \"" + id + "\"");
        m.acked = true;
        out.put("status", "success");
        out.put("unique_id", id);
        return out;
    }

    private Object receive(JsonObject in) {
        String number = str(in, "number");
        List<Map<String, Object>> waiting = new ArrayList<>();
        for (Msg m : messages.values()) {
            if (m.acked || !m.dest.equals(number)) continue;
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("unique_id", m.id);
            o.put("text", m.text);
            o.put("number", m.src);
            waiting.add(o);
        }
        return waiting;
    }

    private Object action(JsonObject in) {
        Map<String, Object> out = new LinkedHashMap<>();
        String type = str(in, "type");
        if (type.equals("NGN_SMS_PACKAGE_LIST")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (SmsPackage p : packages.values()) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("package_name", p.package_name);
                o.put("price", String.valueOf(p.price));
                o.put("package_code", p.package_code);
                list.add(o);
            }
            return list;
        }
        Account a = CarrierServers.accounts.get(str(in, "number"));
        if (!type.equals("CHECK_NGN_SMS_BAL") && !type.equals("ADD_NGN_SMS_PACKAGE_FROM_BALANCE")) {
            return error(out, "Unknown type \"" + type + "\"");
        }
        if (a == null) return error(out, "Unknown number \"" + str(in, "number") + "\"");
        if (type.equals("CHECK_NGN_SMS_BAL")) {
            boolean has = hasSms(a);
            SmsPackage p = has ? packages.get(a.sms_package) : null;
            out.put("status", "success");
            out.put("package_code", has ? a.sms_package : "");
            out.put("bal", String.valueOf(has ? a.sms_left : 0));
            out.put("exp_date", has ? a.smsExp.toString() : "");
            // What is left of the package, in MNT, at the package's price per message.
            out.put("balance", String.valueOf(p == null ? 0 : (long) a.sms_left * p.price / p.sms));
            return out;
        }
        String code = str(in, "package");
        SmsPackage p = packages.get(code);
        if (p == null) return error(out, "Unknown package \"" + code + "\"");
        if (!CarrierServers.paid) {
            return error(out, "Billing is not available: package " + p.package_name + " was not added to " + a.number + ".");
        }
        if (a.balance_mnt < p.price) {
            return error(out, "Not enough balance: " + p.package_name + " costs " + p.price + " MNT, " + a.number + " has " + a.balance_mnt + " MNT.");
        }
        a.balance_mnt -= p.price;
        a.sms_left = (hasSms(a) ? a.sms_left : 0) + p.sms;
        a.sms_package = p.package_code;
        a.smsExp = java.time.LocalDate.now().plusDays(p.days);
        out.put("status", "success");
        out.put("message", p.package_name + " added to " + a.number);
        out.put("exp_date", a.smsExp.toString());
        return out;
    }

    private static boolean hasSms(Account a) {
        return a.sms_package != null && a.sms_left > 0 && a.smsExp != null
                && !a.smsExp.isBefore(java.time.LocalDate.now());
    }

    private static Map<String, Object> error(Map<String, Object> out, String message) {
        out.put("status", "error");
        out.put("message", message);
        return out;
    }

    private static Map<String, Object> error(Map<String, Object> out, int code, String message) {
        out.put("status", "error");
        out.put("code", code);
        out.put("message", message);
        return out;
    }
}
