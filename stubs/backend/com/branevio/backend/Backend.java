/*
 * Stand-in for the canteen backend, which can't be had here. A small working replacement on the
 * JDK's HttpServer (127.0.0.1): the app posts forms (UTF-8) to /<path> and reads
 * {"code":"200"|other, "message":..., "data":...}. State lives in memory, seeded from /seed.json;
 * chkValue is checked as each caller builds it (MD5 upper-case hex of the values + the key that
 * ApiConfig.SIGN_KEY holds). Alipay and WeChat orders are only created, never paid: no payment
 * service is reached.
 */
package com.branevio.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class Backend {
    interface Handler { Object handle(Map<String, String> p); }
    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException { final String code; Fail(String code, String msg) { super(msg); this.code = code; } }
    static final class Ok { final String msg; final Object data; Ok(String msg, Object data) { this.msg = msg; this.data = data; } }

    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final Map<String, String> MEAL_STAT = Map.of("0", "已取消", "1", "待支付", "2", "待取餐", "3", "已取餐", "4", "已退款");
    private static final Map<String, String> TG_STAT = Map.of("0", "待支付", "1", "待提货", "2", "已取消", "3", "已提货");
    private final Gson gson = new Gson();
    private final String key;
    private final HttpServer server;
    private final Map<String, Object[]> routes = new HashMap<>();     // path -> {chkValue param names or null, Handler}
    private final JsonObject db;                                      // the state: seed.json, changed by the requests
    private final JsonArray goods = new JsonArray(), dates = new JsonArray();
    private final Map<String, BooleanSupplier> pays = new HashMap<>(); // orderTranSeq -> is what it pays for paid
    private final Map<String, String> codes = new HashMap<>();         // phone/operType and phone -> SMS code
    private int seq = 5000;                                           // ids of new orders, addresses, payments
    boolean log;

    public static Backend start(int port) {
        try {
            return new Backend(port, System.getProperty("branevio.signKey", "branevio-canteen-key"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        Backend b = start(Integer.getInteger("backend.port", 8089));
        b.log = true;
        System.out.println("stand-in canteen backend at " + b.baseUrl());
    }

    private Backend(int port, String key) throws IOException {
        this.key = key;
        try (Reader r = new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        expandSeed();
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath().substring(1);
            JsonObject reply = handle(path, p);
            if (log) System.out.println(path + " " + p + " -> " + reply);
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(routes.containsKey(path) ? 200 : 404, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    /** The last SMS code operInfo/checkCode sent to this phone (its last six digits), or null. */
    public synchronized String smsCode(String phone) { return codes.get(phone); }

    /** Sets the app version operInfo/login offers: updateFlg "1" when the app's appVersion differs from verssion. */
    public synchronized void setVersion(int type, String verssion, String url, String description) {
        JsonObject v = new JsonObject();
        v.addProperty("type", type);
        v.addProperty("verssion", verssion);
        v.addProperty("url", url);
        v.addProperty("description", description);
        db.add("version", v);
    }

    // ---- plumbing --------------------------------------------------------------------------

    private void on(String path, String chk, Handler h) { routes.put(path, new Object[]{chk == null ? null : chk.split(","), h}); }

    private synchronized JsonObject handle(String path, Map<String, String> p) {
        Object[] route = routes.get(path);
        try {
            if (route == null) throw new Fail("404", "未知接口 " + path);
            if (route[0] != null) check(p, (String[]) route[0]);
            Object res = ((Handler) route[1]).handle(p);
            Ok ok = res instanceof Ok ? (Ok) res : new Ok("成功", res);
            return reply("200", ok.msg, ok.data == null ? new JsonObject() : gson.toJsonTree(ok.data));
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            return error("500", "参数错误：" + e);
        }
    }

    private JsonObject error(String code, String msg) {
        JsonObject d = new JsonObject();
        d.addProperty("message", msg);   // operInfo/login reads the error text from data.message
        return reply(code, msg, d);
    }

    private static JsonObject reply(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", msg);
        o.add("data", data);
        return o;
    }

    /** chkValue = MD5(the named values concatenated + key); a value the caller had as null was not sent and reads "null". */
    private void check(Map<String, String> p, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) sb.append(p.containsKey(n) ? p.get(n) : "null");
        if (!md5(sb + key).equals(p.get("chkValue"))) throw new Fail("401", "签名校验失败");
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Fail fail(String msg) { return new Fail("500", msg); }
    private static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }
    private static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }
    private static double num(String v) { return Double.parseDouble(v); }
    private static String money(double v) { return String.format(Locale.US, "%.2f", v); }
    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    private static String p(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }
    private static void add(JsonObject o, String k, int delta) { o.addProperty(k, String.valueOf(Integer.parseInt(s(o, k)) + delta)); }

    private static JsonObject find(JsonArray a, Predicate<JsonObject> f) {
        for (JsonElement e : a) if (f.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray filter(JsonArray a, Predicate<JsonObject> f) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a) if (f.test(e.getAsJsonObject())) r.add(e);
        return r;
    }

    private static JsonArray page(JsonArray a, Map<String, String> p) {
        int n = Integer.parseInt(p.getOrDefault("pageNum", "1")), size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        JsonArray r = new JsonArray();
        for (int i = (n - 1) * size; i >= 0 && i < a.size() && i < n * size; i++) r.add(a.get(i));
        return r;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k));
        return r;
    }

    private static String names(JsonArray lines, String k) {
        StringJoiner j = new StringJoiner("、");
        for (JsonElement e : lines) j.add(s(e.getAsJsonObject(), k));
        return j.toString();
    }

    private static int count(JsonArray lines) {
        int n = 0;
        for (JsonElement e : lines) n += i(e.getAsJsonObject(), "num");
        return n;
    }

    private JsonArray arr(String k) { return db.getAsJsonArray(k); }

    /** Puts a new row first (lists are kept newest first). */
    private void prepend(String k, JsonObject row) {
        JsonArray all = new JsonArray();
        all.add(row);
        all.addAll(arr(k));
        db.add(k, all);
    }

    private JsonObject user(String phone) { return find(arr("users"), u -> s(u, "phone").equals(phone)); }

    private JsonObject acct(String userId) {
        for (JsonElement u : arr("users")) {
            JsonObject a = find(u.getAsJsonObject().getAsJsonArray("accounts"), x -> s(x, "userId").equals(userId));
            if (a != null) return a;
        }
        throw fail("用户不存在");
    }

    private JsonObject acct(Map<String, String> p) { return acct(p(p, "userId")); }

    private String phoneOf(JsonObject a) {
        for (JsonElement u : arr("users")) if (u.getAsJsonObject().getAsJsonArray("accounts").contains(a)) return s(u.getAsJsonObject(), "phone");
        return "";
    }

    private JsonObject org(JsonObject a) { return db.getAsJsonObject("orgs").getAsJsonObject(s(a, "orgId")); }

    private JsonArray mine(String k, JsonObject a) { return filter(arr(k), x -> s(x, "userId").equals(s(a, "userId"))); }

    private JsonArray coupons(JsonObject a) { return filter(a.getAsJsonArray("coupons"), c -> !c.has("used")); }

    private void addTrans(JsonObject a, String memo, String withdraw, double price) {
        JsonObject t = new JsonObject();
        t.addProperty("userId", s(a, "userId"));
        t.addProperty("memo", memo);
        t.addProperty("createTime", now());
        t.addProperty("withdraw", withdraw);
        t.addProperty("price", money(price));
        prepend("transactions", t);
    }

    /** Login passwords are kept as loginPwd; goods and their dates come from the menus, days counted from today. */
    private void expandSeed() {
        for (JsonElement u : arr("users")) u.getAsJsonObject().addProperty("loginPwd", md5(s(u.getAsJsonObject(), "password") + key));
        LocalDate today = LocalDate.now();
        LocalDate first = today.plusDays(1).getMonth() == today.getMonth() ? today : today.plusDays(1);
        for (JsonElement m : arr("menus")) {
            JsonObject menu = m.getAsJsonObject();
            for (JsonElement d : menu.getAsJsonArray("days")) {
                LocalDate day = first.plusDays(d.getAsInt());
                JsonObject date = new JsonObject();
                date.addProperty("type", s(menu, "type"));
                date.addProperty("receiveDate", day.toString());
                date.addProperty("week", WEEK[day.getDayOfWeek().getValue() - 1]);
                date.add("aliveNums", menu.get("aliveNums"));
                date.add("limitBuyNum", menu.get("limitBuyNum"));
                dates.add(date);
                for (JsonElement g : menu.getAsJsonArray("goods")) {
                    JsonObject item = g.getAsJsonObject().deepCopy();
                    item.addProperty("goodsNumId", String.valueOf(item.remove("id").getAsInt() * 100 + d.getAsInt()));
                    item.addProperty("type", s(menu, "type"));
                    item.addProperty("receiveDate", day.toString());
                    item.addProperty("week", date.get("week").getAsString());
                    for (String k : new String[]{"imageUrl1", "imageUrl2", "imageUrl3", "detailImg1", "detailImg2", "detailImg3"}) item.addProperty(k, "");
                    item.addProperty("num", 0);
                    goods.add(item);
                }
            }
        }
        for (JsonElement c : arr("monthCards")) {
            JsonObject card = c.getAsJsonObject();
            LocalDate month = today.withDayOfMonth(1).plusMonths(card.remove("month").getAsInt());
            card.addProperty("monthName", month.toString().substring(0, 7));
            for (String[] k : new String[][]{{"useDays", "useList"}, {"askDays", "askList"}}) {
                JsonArray list = new JsonArray();
                for (JsonElement d : card.remove(k[0]).getAsJsonArray()) list.add(month.withDayOfMonth(d.getAsInt()).toString());
                card.add(k[1], list);
            }
        }
    }

    // ---- meal orders and payments -------------------------------------------------------------

    /** Items of a meal type the account holds (unpaid, paid or taken) whose receiveDate starts with date (a day or a month). */
    private int bought(JsonObject a, String type, String date) {
        int n = 0;
        for (JsonElement e : mine("orders", a)) {
            JsonObject o = e.getAsJsonObject();
            if ("123".contains(s(o, "transStat")))
                for (JsonElement it : o.getAsJsonArray("goodList")) {
                    JsonObject l = it.getAsJsonObject();
                    if (type.equals(s(l, "type")) && s(l, "receiveDate").startsWith(date)) n += i(l, "num");
                }
        }
        return n;
    }

    /** The date row of goodsInfo/dateList for this account: buyNum that day, aliveNums = the monthly quota left. */
    private JsonObject dateRow(JsonObject a, JsonObject date) {
        JsonObject d = date.deepCopy();
        d.addProperty("buyNum", bought(a, s(d, "type"), s(d, "receiveDate")));
        d.addProperty("aliveNums", Math.max(0, i(d, "aliveNums") - bought(a, s(d, "type"), s(d, "receiveDate").substring(0, 7))));
        return d;
    }

    private JsonObject newOrder(JsonObject a, String kind, String type, JsonArray lines, String receiveDate) {
        double total = 0;
        for (JsonElement e : lines) total += num(s(e.getAsJsonObject(), "goodsPrice")) * i(e.getAsJsonObject(), "num");
        for (JsonElement e : lines) {   // take the stock at once
            JsonObject l = e.getAsJsonObject(), g = find(goods, x -> s(x, "goodsNumId").equals(s(l, "goodsNumId")));
            if (g == null) continue;
            if (!s(g, "currentNum").equals("-1")) add(g, "currentNum", -i(l, "num"));
            add(g, "saleNum", i(l, "num"));
        }
        JsonObject o = new JsonObject();
        String id = String.valueOf(++seq);
        o.addProperty("orderId", id);
        o.addProperty("userId", s(a, "userId"));
        o.addProperty("kind", kind);
        o.addProperty("type", type);
        o.addProperty("transStat", "1");
        o.addProperty("totalPrice", money(total));
        o.addProperty("receiveDate", receiveDate);
        o.addProperty("orderTime", now());
        o.addProperty("priority", "A" + id.substring(id.length() - 3));
        o.addProperty("payType", "");
        o.add("goodList", lines);
        prepend("orders", o);
        return o;
    }

    private JsonObject order(JsonObject a, String orderId, String msg) {
        JsonObject o = find(arr("orders"), x -> s(x, "orderId").equals(orderId) && s(x, "userId").equals(s(a, "userId")));
        if (o == null) throw fail(msg);
        return o;
    }

    private static String payName(String payType) {
        switch (payType) {
            case "1": return "支付宝";
            case "2": return "微信支付";
            case "3": return "余额支付";
            default: throw fail("不支持的支付方式");
        }
    }

    /**
     * Pays amount with payType: "3" debits the balance (short balance fails, nothing changes) and runs paid;
     * "1" returns an Alipay order string in sign, "2" the WeChat prepay fields; both stay unpaid, and
     * orderInfo/getOrderPayStat asks isPaid for their orderTranSeq.
     */
    private JsonObject pay(JsonObject a, String payType, double amount, String memo, Runnable paid, BooleanSupplier isPaid) {
        payName(payType);
        JsonObject d = new JsonObject();
        if (payType.equals("3")) {
            double bal = num(s(a, "balance"));
            if (bal < amount) throw new Fail("501", "余额不足");
            a.addProperty("balance", money(bal - amount));
            addTrans(a, memo, "1", amount);
            paid.run();
            return d;
        }
        String tranSeq = "T" + (++seq);
        pays.put(tranSeq, isPaid);
        d.addProperty("orderTranSeq", tranSeq);
        if (payType.equals("1")) {
            String biz = "{\"out_trade_no\":\"" + tranSeq + "\",\"total_amount\":\"" + money(amount) + "\",\"subject\":\"" + memo + "\"}";
            String str = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(now(), StandardCharsets.UTF_8) + "&version=1.0";
            // Alipay reads sign_type=RSA2 as an RSA signature over SHA-256, Base64-encoded and
            // made with the merchant's private key. This stub instead appends the upper-case hex
            // MD5 of the order string plus its signing key, so Alipay's own check would reject the
            // string.
            d.addProperty("sign", str + "&sign=" + md5(str + key));
        } else {
            d.addProperty("appid", System.getProperty("branevio.wxAppId", "wx0000000000000000"));
            d.addProperty("partnerid", "1000000001");
            d.addProperty("prepayid", "wx" + tranSeq);
            d.addProperty("noncestr", md5(tranSeq + System.nanoTime()).substring(0, 16));
            d.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat Pay signs app-payment fields as key=value pairs sorted by name and joined
            // with &, with &key= and the API key appended, then takes the upper-case MD5. Its app
            // request also carries package=Sign=WXPay. This stub hashes only the five values run
            // together with its key, and it sends no package field.
            d.addProperty("sign", md5(s(d, "appid") + s(d, "partnerid") + s(d, "prepayid") + s(d, "noncestr") + s(d, "timestamp") + key));
        }
        return d;
    }

    // ---- group-buy orders ---------------------------------------------------------------------

    private JsonObject tgOrder(JsonObject a, String orderId) {
        JsonObject o = find(arr("tgOrders"), x -> s(x, "orderId").equals(orderId) && s(x, "userId").equals(s(a, "userId")));
        if (o == null || !s(o, "stat").equals("0")) throw fail("订单状态异常");
        return o;
    }

    /** Reserves (sign 1) or gives back (sign -1) the stock of a group order's lines. */
    private void tgStock(JsonArray lines, int sign) {
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject(), g = find(arr("tgGoods"), x -> i(x, "goodsId") == i(l, "goodsId"));
            if (!s(g, "stockNum").equals("-1")) add(g, "stockNum", -sign * i(l, "num"));
            add(g, "saledNum", sign * i(l, "num"));
        }
    }

    // ---- the routing table: path, chkValue params (null = not checked), handler ---------------

    private void routes() {
        // -- login, codes, phone, password
        on("operInfo/login", "userMp,loginPwd,appPlatform,appVersion", p -> {
            JsonObject u = user(p(p, "userMp"));
            if (u == null || !s(u, "loginPwd").equals(p(p, "loginPwd"))) throw fail("手机号或密码错误");
            JsonObject d = new JsonObject(), v = db.getAsJsonObject("version");
            JsonArray list = new JsonArray();
            for (JsonElement a : u.getAsJsonArray("accounts"))
                list.add(pick(a.getAsJsonObject(), "userId", "roleType", "userName", "orgName", "cmpsName", "orgId", "cmpsId", "isTg"));
            d.add("userList", list);
            d.addProperty("userMp", s(u, "phone"));
            d.addProperty("token", md5(s(u, "phone") + System.nanoTime()));
            d.addProperty("province", s(u, "province"));
            d.addProperty("city", s(u, "city"));
            d.addProperty("updateFlg", s(v, "verssion").equals(p(p, "appVersion")) ? "0" : "1");
            d.add("versionInfo", v);
            return new Ok("登录成功", d);
        });
        on("operInfo/checkCode", "userMp,operType", p -> {
            String phone = p(p, "userMp"), type = p(p, "operType");
            if (!phone.matches("1\\d{10}")) throw fail("手机号格式错误");
            if (type.equals("01") && user(phone) == null) throw fail("该手机号未注册");
            if (type.equals("02") && user(phone) != null) throw fail("该手机号已被使用");
            if (!type.equals("01") && !type.equals("02")) throw fail("不支持的验证码类型");
            String code = phone.substring(5);
            codes.put(phone + "/" + type, code);
            codes.put(phone, code);
            if (log) System.out.println("SMS to " + phone + ": " + code);
            return new Ok("发送成功", null);
        });
        on("userInfo/editPhone", null, p -> {
            JsonObject u = user(p(p, "oldPhone"));
            String phone = p(p, "newPhone");
            if (!p(p, "code").equals(codes.get(phone + "/02"))) throw fail("验证码错误");
            if (u == null) throw fail("原手机号不存在");
            if (user(phone) != null) throw fail("该手机号已被使用");
            u.addProperty("phone", phone);
            codes.remove(phone + "/02");
            return new Ok("修改成功", null);
        });
        on("operInfo/resetPwd", "userMp,code,loginPwd", p -> {
            JsonObject u = user(p(p, "userMp"));
            if (u == null) throw fail("该手机号未注册");
            if (!p(p, "code").equals(codes.get(p(p, "userMp") + "/01"))) throw fail("验证码错误");
            if (p(p, "loginPwd").isEmpty()) throw fail("请输入新密码");
            u.addProperty("loginPwd", p(p, "loginPwd"));
            codes.remove(p(p, "userMp") + "/01");
            return new Ok("密码重置成功", null);
        });
        on("userInfo/setPayPwd", "userId,payPwd", p -> {
            JsonObject a = acct(p);
            if (p(p, "payPwd").isEmpty()) throw fail("请输入支付密码");
            a.addProperty("payPwd", p(p, "payPwd"));
            return new Ok("设置成功", null);
        });
        // -- account, cards, messages, coupons, suggestions
        on("userInfo/info", "userId", p -> {
            JsonObject a = acct(p), org = org(a), d = pick(a, "userName", "orgName", "balance", "cardNo");
            d.addProperty("userMp", phoneOf(a));
            d.addProperty("messageNum", mine("messages", a).size());
            d.addProperty("couponNum", coupons(a).size());
            for (String k : new String[]{"evaluateShow", "newsShow", "qa", "hotline"}) d.add(k, org.get(k));
            return d;
        });
        on("userInfo/bindCard", "userId,cardNo", p -> {
            JsonObject a = acct(p);
            String card = p(p, "cardNo");
            if (!card.matches("\\d{16,19}")) throw fail("卡号格式错误，请输入16到19位数字");
            if (!arr("cards").contains(new JsonPrimitive(card))) throw fail("卡号不存在");
            for (JsonElement u : arr("users"))
                if (find(u.getAsJsonObject().getAsJsonArray("accounts"), x -> s(x, "cardNo").equals(card) && x != a) != null) throw fail("该卡已被其他用户绑定");
            a.addProperty("cardNo", card);
            return new Ok("绑定成功", null);
        });
        on("userInfo/apBalDetailQuery", null, p -> {
            JsonObject a = acct(p), d = pick(a, "balance", "cardNo");
            String type = p(p, "type");
            d.add("transList", page(filter(mine("transactions", a), t -> type.isEmpty() || s(t, "withdraw").equals(type)), p));
            return d;
        });
        on("userInfo/recharge", null, p -> {
            String payType = p(p, "payType");
            if (payType.equals("1")) check(p, "userId", "payType"); else check(p, "userId", "payType", "transPrice");
            JsonObject a = acct(p);
            double amount;
            try {
                amount = num(p(p, "transPrice"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) throw fail("充值金额有误");
            if (!payType.equals("3")) return new Ok("下单成功", pay(a, payType, amount, "余额充值", null, () -> false));
            a.addProperty("balance", money(num(s(a, "balance")) + amount));
            addTrans(a, "余额充值", "0", amount);
            return new Ok("充值成功", null);
        });
        on("message/list", "userId,pageNum,pageSize", p -> {
            JsonArray rows = page(mine("messages", acct(p)), p);
            for (JsonElement m : rows) m.getAsJsonObject().addProperty("read", true);
            return rows;
        });
        on("userCoupon/list", "userId", p -> coupons(acct(p)));
        on("orderEvaluate/save", "userId,orderId,evaluateLevel", p -> {
            JsonObject a = acct(p);
            if (p(p, "evaluateContent").trim().isEmpty()) throw fail("请输入评价内容");
            if (!db.has("suggestions")) db.add("suggestions", new JsonArray());
            JsonObject sug = pick(gson.toJsonTree(p).getAsJsonObject(), "orderId", "evaluateLevel", "evaluateContent", "Imgs");
            sug.addProperty("userId", s(a, "userId"));
            sug.addProperty("createTime", now());
            arr("suggestions").add(sug);
            return new Ok("提交成功", null);
        });
        // -- home pages
        on("home/page", "userId,bannerWidth", p -> {
            JsonObject a = acct(p), org = org(a);
            JsonObject d = pick(org, "stockShow", "saledShow", "tgstockShow", "tgsaledShow", "scanable", "hotline", "activetyFlg",
                    "activetyUrl", "rechargeShow", "canteenShow");
            if (org.has("banners")) d.add("bannerList", org.get("banners"));
            d.addProperty("cardPaying", filter(mine("monthCards", a), c -> s(c, "payed").equals("0")).size());
            d.addProperty("unReadMessNum", String.valueOf(filter(mine("messages", a), m -> !m.has("read")).size()));
            d.add("marqueeList", db.get("marquee"));
            d.add("iconList", db.get("icons"));
            return new Ok(s(org, "scanMessage"), d);
        });
        on("home/tgpage", "userId,bannerWidth", p -> {
            acct(p);
            JsonObject d = new JsonObject();
            d.add("bannerList", db.get("tgBanners"));
            d.add("iconList", db.get("tgIcons"));
            return d;
        });
        on("home/yygj", "userId,bannerWidth", p -> {
            acct(p);
            return page(arr("nutrition"), p);
        });
        // -- meals, goods, addresses
        on("goodsInfo/dateList", "userId,type", p -> {
            JsonObject a = acct(p);
            JsonArray r = new JsonArray();
            for (JsonElement e : filter(dates, x -> s(x, "type").equals(p(p, "type")))) r.add(dateRow(a, e.getAsJsonObject()));
            return r;
        });
        on("goodInfo/list", "userId,receiveDate,type", p -> {
            acct(p);
            JsonObject d = new JsonObject();
            d.add("goodInfoList", filter(goods, g -> s(g, "type").equals(p(p, "type")) && s(g, "receiveDate").equals(p(p, "receiveDate"))));
            return d;
        });
        on("goodInfo/detail", "userId,goodsNumId", p -> {
            acct(p);
            JsonObject g = find(goods, x -> s(x, "goodsNumId").equals(p(p, "goodsNumId")));
            if (g == null) throw fail("商品不存在");
            return g;
        });
        on("userAdd/list", "userId", p -> mine("addresses", acct(p)));
        on("userAdd/save", "userId,id", p -> {
            JsonObject a = acct(p);
            if (p(p, "addName").isEmpty() || p(p, "userName").isEmpty() || p(p, "userMp").isEmpty()) throw fail("请填写完整的地址信息");
            JsonObject ad = p(p, "id").isEmpty() ? new JsonObject() : find(mine("addresses", a), x -> s(x, "id").equals(p(p, "id")));
            if (ad == null) throw fail("地址不存在");
            if (p(p, "id").isEmpty()) {
                ad.addProperty("id", String.valueOf(++seq));
                ad.addProperty("userId", s(a, "userId"));
                arr("addresses").add(ad);
            }
            for (String k : new String[]{"addName", "roomNo", "userName", "userMp"}) ad.addProperty(k, p(p, k));
            if (p(p, "isDefault").equals("1")) for (JsonElement e : mine("addresses", a)) e.getAsJsonObject().addProperty("isDefault", 0);
            ad.addProperty("isDefault", p(p, "isDefault").equals("1") ? 1 : 0);
            return new Ok("保存成功", null);
        });
        on("orderInfo/createOrder", "userId,type,userAddId", p -> {
            JsonObject a = acct(p);
            String type = p(p, "type");
            if (type.equals("2") && find(mine("addresses", a), x -> s(x, "id").equals(p(p, "userAddId"))) == null) throw fail("请选择收货地址");
            JsonArray lines = new JsonArray();
            Map<String, Integer> perDay = new TreeMap<>(), perMonth = new TreeMap<>();
            for (JsonElement e : JsonParser.parseString(p(p, "goodsList")).getAsJsonArray()) {
                JsonObject want = e.getAsJsonObject(), g = find(goods, x -> s(x, "goodsNumId").equals(s(want, "goodsNumId")) && s(x, "type").equals(type));
                int n = i(want, "num");
                if (g == null) throw fail("商品不存在");
                if (n < 1) throw fail("商品数量有误");
                if (!s(g, "currentNum").equals("-1") && n > Integer.parseInt(s(g, "currentNum"))) throw fail(s(g, "goodsName") + "库存不足");
                JsonObject l = pick(g, "goodsNumId", "goodsName", "goodsPrice", "type", "receiveDate");
                l.addProperty("num", n);
                lines.add(l);
                perDay.merge(s(g, "receiveDate"), n, Integer::sum);
                perMonth.merge(s(g, "receiveDate").substring(0, 7), n, Integer::sum);
            }
            if (lines.size() == 0) throw fail("请选择商品");
            for (Map.Entry<String, Integer> e : perDay.entrySet()) {
                JsonObject d = dateRow(a, find(dates, x -> s(x, "type").equals(type) && s(x, "receiveDate").equals(e.getKey())));
                if (i(d, "buyNum") + e.getValue() > i(d, "limitBuyNum")) throw fail(e.getKey() + "限购" + i(d, "limitBuyNum") + "份");
            }
            for (Map.Entry<String, Integer> e : perMonth.entrySet()) {
                JsonObject d = dateRow(a, find(dates, x -> s(x, "type").equals(type) && s(x, "receiveDate").startsWith(e.getKey())));
                if (e.getValue() > i(d, "aliveNums")) throw fail("本月购买次数已用完");
            }
            JsonObject o = newOrder(a, "meal", type, lines, perDay.keySet().iterator().next()), d = new JsonObject();
            o.addProperty("userAddId", p(p, "userAddId"));
            d.add("orderId", o.get("orderId"));
            d.addProperty("totalPrice", num(s(o, "totalPrice")));
            return d;
        });
        on("orderInfo/canteenOrder", "userId,canteenCode", p -> {
            JsonObject a = acct(p), c = find(arr("canteens"), x -> s(x, "canteenCode").equals(p(p, "canteenCode")));
            if (c == null) throw fail("无效的食堂码");
            JsonObject l = pick(c, "goodsName", "goodsPrice");
            l.addProperty("num", 1);
            l.addProperty("type", "canteen");
            l.addProperty("receiveDate", LocalDate.now().toString());
            JsonArray lines = new JsonArray();
            lines.add(l);
            JsonObject o = newOrder(a, "canteen", "canteen", lines, LocalDate.now().toString()), d = new JsonObject();
            d.add("orderId", o.get("orderId"));
            d.addProperty("totalPrice", num(s(o, "totalPrice")));
            return d;
        });
        on("orderInfo/orderList", "userId", p -> {
            JsonArray r = new JsonArray();
            for (JsonElement e : filter(mine("orders", acct(p)), o -> !s(o, "transStat").equals("0"))) {
                JsonObject o = e.getAsJsonObject(), row = pick(o, "orderId", "orderTime", "transStat");
                row.addProperty("buyNum", String.valueOf(count(o.getAsJsonArray("goodList"))));
                row.addProperty("orderPrice", s(o, "totalPrice"));
                row.addProperty("transStatName", MEAL_STAT.get(s(o, "transStat")));
                JsonArray goodList = new JsonArray();
                for (JsonElement l : o.getAsJsonArray("goodList")) {
                    JsonObject g = new JsonObject();
                    g.add("goodName", l.getAsJsonObject().get("goodsName"));
                    goodList.add(g);
                }
                row.add("goodList", goodList);
                r.add(row);
            }
            return r;
        });
        on("orderInfo/managerList", "userId,isTg", p -> {
            JsonObject m = acct(p);
            if (!s(m, "roleType").equals("6")) throw fail("无权查看订单");
            boolean tg = p(p, "isTg").equals("1");
            JsonArray r = new JsonArray();
            for (JsonElement e : arr(tg ? "tgOrders" : "orders")) {
                JsonObject o = e.getAsJsonObject(), buyer = acct(s(o, "userId"));
                JsonArray lines = o.getAsJsonArray(tg ? "goods" : "goodList");
                if (!s(buyer, "cmpsId").equals(s(m, "cmpsId")) || !(tg ? "13" : "23").contains(s(o, tg ? "stat" : "transStat"))) continue;   // paid or taken
                JsonObject row = new JsonObject();
                row.addProperty("orderType", s(o, "kind").equals("canteen") ? "1" : "2");
                row.addProperty("userName", s(buyer, "userName"));
                row.addProperty("userMp", phoneOf(buyer));
                row.addProperty("goodsName", names(lines, "goodsName"));
                row.addProperty("buyCount", String.valueOf(count(lines)));
                row.addProperty("goodsPrice", s(lines.get(0).getAsJsonObject(), tg ? "price" : "goodsPrice"));
                row.addProperty("transPrice", s(o, tg ? "transPrice" : "totalPrice"));
                row.addProperty("orderTime", s(o, "orderTime"));
                r.add(row);
            }
            return r;
        });
        // -- paying and cancelling meal orders
        on("payType/list", "userId", p -> {
            JsonObject a = acct(p);
            JsonArray r = new JsonArray();
            for (JsonElement e : arr("payTypes")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.add("balance", a.get("balance"));
                t.addProperty("payPwdFlg", a.has("payPwd") ? "1" : "0");
                r.add(t);
            }
            return r;
        });
        on("orderInfo/submitPay", "userId,orderId,payType", p -> {
            JsonObject a = acct(p), o = order(a, p(p, "orderId"), "订单状态异常");
            if (!s(o, "transStat").equals("1")) throw fail("订单状态异常");
            String payType = p(p, "payType"), couponId = p(p, "userCouponId");
            JsonObject coupon = couponId.isEmpty() ? null : find(coupons(a), c -> s(c, "userCouponId").equals(couponId));
            if (!couponId.isEmpty() && coupon == null) throw fail("优惠券不可用");
            double amount = Math.max(0, num(s(o, "totalPrice")) - (coupon == null ? 0 : num(s(coupon, "couponAmt"))));
            JsonObject d = pay(a, payType, amount, "订单支付", () -> {
                o.addProperty("transStat", "2");
                o.addProperty("totalPrice", money(amount));
                o.addProperty("payType", payName(payType));
                o.addProperty("payTime", now());
                if (coupon != null) coupon.addProperty("used", true);
            }, () -> "23".contains(s(o, "transStat")));
            JsonObject info = pick(o, "priority", "receiveDate", "orderTime");   // PaySuccessCantee shows these
            info.addProperty("userName", s(a, "userName"));
            info.addProperty("goodsName", names(o.getAsJsonArray("goodList"), "goodsName"));
            info.addProperty("goodsPrice", money(amount));
            info.addProperty("payType", payName(payType));
            info.addProperty("orderNo", s(o, "orderId"));
            d.add("orderInfo", info);
            return new Ok(payType.equals("3") ? "支付成功" : "下单成功", d);
        });
        on("orderInfo/reverse", "userId,orderId", p -> {
            JsonObject o = order(acct(p), p(p, "orderId"), "订单不可取消");
            if (!s(o, "transStat").equals("1")) throw fail("订单不可取消");
            o.addProperty("transStat", "0");
            for (JsonElement e : o.getAsJsonArray("goodList")) {   // give the stock back
                JsonObject l = e.getAsJsonObject(), g = find(goods, x -> s(x, "goodsNumId").equals(s(l, "goodsNumId")));
                if (g == null) continue;
                if (!s(g, "currentNum").equals("-1")) add(g, "currentNum", i(l, "num"));
                add(g, "saleNum", -i(l, "num"));
            }
            return new Ok("订单已取消", null);
        });
        on("orderInfo/refund", "userId,orderId", p -> {
            JsonObject a = acct(p), o = order(a, p(p, "orderId"), "该订单不可退款");
            if (!s(o, "transStat").equals("2")) throw fail("该订单不可退款");
            o.addProperty("transStat", "4");
            a.addProperty("balance", money(num(s(a, "balance")) + num(s(o, "totalPrice"))));
            addTrans(a, "订单退款", "0", num(s(o, "totalPrice")));
            return new Ok("退款成功", null);
        });
        on("orderInfo/getOrderPayStat", "orderId,payType", p -> {
            BooleanSupplier paid = pays.get(p(p, "orderId"));
            if (paid == null) throw new Fail("404", "订单不存在");
            if (!paid.getAsBoolean()) throw new Fail("501", "订单未支付");
            return new Ok("支付成功", null);
        });
        // -- month cards
        on("cardMonth/list", null, p -> {
            JsonObject a = acct(p), d = new JsonObject();
            d.add("cardRule", org(a).get("cardRule"));
            d.add("rows", page(mine("monthCards", a), p));
            return d;
        });
        on("cardMonth/submitPay", "userId,cardId,payType", p -> {
            JsonObject a = acct(p), c = find(mine("monthCards", a), x -> s(x, "id").equals(p(p, "cardId")));
            if (c == null) throw fail("月卡不存在");
            if (!s(c, "payed").equals("0")) throw fail("该月卡已支付");
            String payType = p(p, "payType");
            JsonObject d = pay(a, payType, num(s(c, "totalAmt")), s(c, "cardname"), () -> {
                c.addProperty("payed", "1");
                c.addProperty("payType", payName(payType));
                c.addProperty("payTime", now());
                c.addProperty("transNo", "M" + (++seq));
            }, () -> s(c, "payed").equals("1"));
            return new Ok(payType.equals("3") ? "支付成功" : "下单成功", d);
        });
        // -- group buying
        on("tgGoods/cmpsList", "userId", p -> org(acct(p)).get("cmpsList"));
        on("tgGoods/goodsList", "userId,selfId", p -> {
            if (find(org(acct(p)).getAsJsonArray("cmpsList"), x -> s(x, "selfId").equals(p(p, "selfId"))) == null) throw fail("自提点不存在");
            return filter(arr("tgGoods"), g -> s(g, "selfId").equals(p(p, "selfId")));
        });
        on("tgGoods/submitOrder", "userId,selfId", p -> {
            JsonObject a = acct(p), self = find(org(a).getAsJsonArray("cmpsList"), x -> s(x, "selfId").equals(p(p, "selfId")));
            if (self == null) throw fail("自提点不存在");
            JsonArray lines = new JsonArray();
            double total = 0;
            for (JsonElement e : JsonParser.parseString(p(p, "goodsList")).getAsJsonArray()) {
                JsonObject want = e.getAsJsonObject();
                JsonObject g = find(arr("tgGoods"), x -> i(x, "goodsId") == i(want, "goodsId") && s(x, "selfId").equals(s(self, "selfId")));
                if (g == null) throw fail("商品不存在");
                if (i(want, "num") < 1) throw fail("商品数量有误");
                if (!s(g, "stockNum").equals("-1") && i(want, "num") > Integer.parseInt(s(g, "stockNum"))) throw fail("商品库存不足");
                JsonObject l = pick(g, "goodsId", "goodsName");
                l.add("num", want.get("num"));
                l.add("price", g.get("goodsPrice"));
                lines.add(l);
                total += num(s(g, "goodsPrice")) * i(want, "num");
            }
            if (lines.size() == 0) throw fail("请选择商品");
            tgStock(lines, 1);
            JsonObject o = pick(self, "selfId", "selfName");
            o.addProperty("orderId", String.valueOf(++seq));
            o.addProperty("userId", s(a, "userId"));
            o.add("goods", lines);
            o.addProperty("transPrice", money(total));
            o.addProperty("date", LocalDate.now().plusDays(1).toString());
            o.addProperty("orderTime", now());
            o.addProperty("stat", "0");
            prepend("tgOrders", o);
            return pick(o, "orderId", "transPrice", "date");
        });
        on("tgGoods/submitPay", "userId,orderId,payType", p -> {
            JsonObject a = acct(p), o = tgOrder(a, p(p, "orderId"));
            String payType = p(p, "payType");
            JsonObject d = pay(a, payType, num(s(o, "transPrice")), "团购支付", () -> {
                o.addProperty("stat", "1");
                o.addProperty("contactName", p(p, "userName"));
                o.addProperty("contactMp", p(p, "userMp"));
                o.addProperty("payType", payName(payType));
            }, () -> "13".contains(s(o, "stat")));
            return new Ok(payType.equals("3") ? "支付成功" : "下单成功", d);
        });
        on("tgGoods/orderReverse", "userId", p -> {
            JsonObject o = tgOrder(acct(p), p(p, "orderId"));
            o.addProperty("stat", "2");
            tgStock(o.getAsJsonArray("goods"), -1);
            return new Ok("订单已取消", null);
        });
        on("tgGoods/orderList", "userId", p -> {
            JsonArray r = new JsonArray();
            for (JsonElement e : mine("tgOrders", acct(p))) {
                JsonObject o = e.getAsJsonObject(), row = pick(o, "orderId", "transPrice", "date", "selfName");
                row.addProperty("goodsName", names(o.getAsJsonArray("goods"), "goodsName"));
                row.addProperty("statName", TG_STAT.get(s(o, "stat")));
                r.add(row);
            }
            return r;
        });
        on("tgGoods/pickCode", "userId,code,type", p -> {
            acct(p);
            boolean meal = p(p, "type").equals("0");
            JsonObject o = find(arr(meal ? "orders" : "tgOrders"), x -> s(x, "orderId").equals(p(p, "code")));
            if (o == null) throw fail("无效的取货码");
            String stat = s(o, meal ? "transStat" : "stat");
            if (stat.equals("3")) throw fail("该订单已取货");
            if (meal && stat.equals("4")) throw fail("该订单已退款");
            if (!stat.equals(meal ? "2" : "1")) throw fail("该订单未支付");
            o.addProperty(meal ? "transStat" : "stat", "3");
            JsonObject d = pick(o, "orderId");
            d.addProperty("userName", s(acct(s(o, "userId")), "userName"));
            d.addProperty("goodsName", names(o.getAsJsonArray(meal ? "goodList" : "goods"), "goodsName"));
            d.addProperty("transPrice", s(o, meal ? "totalPrice" : "transPrice"));
            d.addProperty("date", s(o, meal ? "receiveDate" : "date"));
            return new Ok("取货成功", d);
        });
    }
}
