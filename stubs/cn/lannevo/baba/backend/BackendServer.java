/*
 * Stand-in for the app's own backend server (the one behind network/ApiServices.java, which also
 * commands the vending machines and cannot be had). A plain com.sun.net.httpserver server on
 * loopback that answers every ApiServices path (all POST, form or multipart bodies) with JSON
 * using the beans' field names, or plain text where the app reads a scalar (SMS codes, pay signs,
 * tips). State lives in memory, seeded from seed.json next to this file. Failures are HTTP 500
 * with an ErrorResult body; a request without a known appToken gets 401. WeChat and Alipay order
 * endpoints only hand out order data: paying stays with the real SDKs, which answer unpaid here.
 * Run alone: java cn.lannevo.baba.backend.BackendServer [port] (default 18080); in-process:
 * BackendServer.start(port) ... stop().
 */
package cn.lannevo.baba.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {
    public static final int DEFAULT_PORT = 18080;
    /** The only appPsw getAppToken accepts (the app's string resource app_password). */
    public static final String APP_PASSWORD = "baba-dev-password";
    static final String SEED = "cn/lannevo/baba/backend/seed.json";
    static final int PAGE_SIZE = 10;
    static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final JsonObject db;
    private final String base;
    private HttpServer server;
    private ExecutorService pool;
    private int seq = 1;

    /** Thrown by a handler method; becomes an ErrorResult answer with this status. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Fail fail(String message) {
        return new Fail(500, message);
    }

    private BackendServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port;
        db = gson.fromJson(readSeed().replace("{base}", base), JsonObject.class);
        datesFromAges();
    }

    /** Starts a server on 127.0.0.1:port with fresh state from the seed file. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        backend.server.setExecutor(backend.pool);
        backend.server.createContext("/", backend);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The live state (the seed's collections as JSON), for tests that need to change it. */
    public JsonObject data() {
        return db;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private static String readSeed() throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(SEED);
        if (in == null) in = new FileInputStream("stubs/" + SEED);
        try (Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }

    /** Seed dates are ages (hours ago, days left, days ago); turn them into epoch millis. */
    private void datesFromAges() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : db.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement el : e.getValue().getAsJsonArray()) {
                JsonObject o = el.getAsJsonObject();
                for (String k : new String[]{"addDate", "addTime", "time"}) {
                    if (o.has(k) && o.get(k).getAsJsonPrimitive().isNumber()) {
                        o.addProperty(k, now - (long) (o.get(k).getAsDouble() * HOUR));
                    }
                }
            }
        }
        for (JsonObject c : all("coupons")) {
            c.addProperty("end", now + c.get("days").getAsLong() * DAY);
            c.addProperty("used", false);
        }
        for (JsonObject s : all("signs")) s.addProperty("signDate", midnight(now - s.get("daysAgo").getAsLong() * DAY));
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(ex, p, files);
            Object answer;
            synchronized (this) {
                answer = dispatch(path, p, files);
            }
            if (answer instanceof String) {
                type = "text/plain; charset=utf-8";
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = error(f.status, f.getMessage(), path, null);
        } catch (Exception e) {
            status = 500;
            body = error(500, "服务器错误", path, e.toString());
        }
        send(ex, status, type, body);
    }

    private byte[] error(int status, String message, String path, String exception) {
        JsonObject e = new JsonObject();
        e.addProperty("status", status);
        e.addProperty("error", status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : "Internal Server Error");
        e.addProperty("message", message);
        e.addProperty("path", path);
        e.addProperty("timestamp", System.currentTimeMillis());
        e.addProperty("exception", exception);
        return gson.toJson(e).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Images (uploaded avatars, else a solid placeholder coloured by name) and plain pages. */
    private void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/img/")) {
            byte[] img;
            synchronized (this) {
                img = images.get(path);
            }
            if (img == null) {
                BufferedImage bi = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
                for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) bi.setRGB(x, y, c.getRGB());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(bi, "png", out);
                img = out.toByteArray();
            }
            send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
        } else if (path.startsWith("/page/")) {
            String name = path.substring(6);
            send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + name + "</title></head><body><h1>"
                    + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "application/json; charset=utf-8", error(404, "Not Found", path, null));
        }
    }

    /** Query string, form body and multipart parts (text parts to p, file parts to files). */
    private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (!bm.find()) return;
            String raw = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : raw.split(Pattern.quote("--" + bm.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head), content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!nm.find()) continue;
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) files.put(nm.group(1), bytes);
                else p.put(nm.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        }
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- dispatch

    private Object dispatch(String path, Map<String, String> p, Map<String, byte[]> files) {
        if (path.equals("/AppApiSecurityController/getAppToken")) return appToken(p.get("appPsw"));
        if (!tokens.contains(p.get("appToken"))) throw new Fail(401, "appToken无效，请重新获取");
        switch (path.replace("/AppApi/", "")) {
            case "sendSMSController/sendSMSLogin":
            case "sendSMSController/sendSMSGetBack":
            case "sendSMSController/sendSMSRegister": return sms(p.get("TEL"));
            case "UserController/userRegister": return userRegister(p.get("openId"), p.get("phone"));
            case "UserController/userLogin": return userLogin(p.get("openId"));
            case "UserController/phoneRegister": return phoneLogin(p.get("phone"));
            case "UserController/userBinding": return bindOpenId(user(p), p.get("openId"));
            case "UserController/findUser": return userOut(user(p));
            case "UserController/findUserBuyList": return arr(mine("buyList", p));
            case "ConsumeOrderController/userAppPayOrder": return page(newest(mine("moneyLog", p), "time"), p.get("page"), PAGE_SIZE);
            case "UserController/findUserChipGoodsList": return arr(mine("chipGoods", p));
            case "UserController/saveWxInfo": return saveWxInfo(p.get("openId"), p.get("accessToken"));
            case "UserController/updateUserMobile": return updateMobile(user(p), p.get("userMobile"));
            case "UserController/findUserRewardCount": return rewardCount(user(p));
            case "UserController/userImg": return updateImage(user(p), files);
            case "UserController/updateUserName": return updateName(user(p), p.get("userName"));
            case "UserController/myProfit": return arr(mine("profits", p));
            case "UserController/profitCount": return profitCount(p);
            case "UserController/signCalendar": return signCalendar(user(p));
            case "ChipController/myChip": return myChips(user(p), p.get("page"));
            case "ChipController/myChipChange": return combineChip(user(p), p.get("chipUserId"));
            case "GoldShopController/myGold": return page(newest(mine("coinLog", p), "addTime"), p.get("page"), PAGE_SIZE);
            case "ConsumeOrderController/saveOrder": return saveOrder(user(p), p);
            case "ConsumeOrderController/appPay": return payOrder(user(p), p.get("orderId"));
            case "ConsumeOrderController/successConsumeOrderTips": return orderTips(user(p), p.get("orderId"));
            case "ConsumeOrderController/useUserCouponId": return useCoupon(user(p), p.get("orderId"), p.get("userCouponId"));
            case "ConsumeOrderController/unUseUserCouponId": return unUseCoupon(user(p), p.get("orderId"));
            case "ConsumeOrderController/receiveConsumeRewardTips": return rewardTips(user(p));
            case "ConsumeOrderController/receiveConsumeReward": return receiveReward(user(p));
            case "RechageOrderController/getMemberConfig": return arr(where("plans", "shop", p.get("userShopType")));
            case "RechageOrderController/saveOrder": return saveRechargeOrder(user(p), p);
            case "/wxUserInfoController/alipayOrder": return alipayOrder(p.get("orderId"), p.get("type"));
            case "/pay/wxPayController/createUnifiedorder": return wxOrder(p.get("orderId"), p.get("type"));
            case "GoldOrderController/goldOrderAppPay": return payGoldOrder(user(p), p.get("orderId"));
            case "MessageController/myUnReadMessageCount": return unreadCount(user(p));
            case "MessageController/myMessage": return page(newest(mine("messages", p), "addDate"), p.get("page"), PAGE_SIZE);
            case "MessageController/readAllMsg": return readAll(user(p));
            case "SignController/sign": return sign(user(p));
            case "InviteController/inviteList": return arr(mine("invites", p));
            case "GameController/getDialGameSet": return db.get("games");
            case "GameController/dialGame": return dialGame(user(p));
            case "GameController/eggGame": return eggGame(user(p), p.get("level"));
            case "CouponController/mySellerCoupon": return myCoupons(user(p), "SELLER");
            case "CouponController/myBaBaAppCoupon": return myCoupons(user(p), "APP");
            case "CouponController/getEnableUseOrderCouponList": return orderCoupons(user(p), p.get("appOrderId"), true);
            case "CouponController/getUnableUseOrderCouponList": return orderCoupons(user(p), p.get("appOrderId"), false);
            case "CouponController/myCouponDetail": return ticketOut(need(find("coupons", "id", p.get("userCouponId")), "优惠券不存在"));
            case "AppVersionController/lastVersion": return db.get("version");
            case "AdController/listAd": return randomAd("list");
            case "AdController/openAd": return randomAd("open");
            case "AdController/consumeProfitAd": return randomAd("consume");
            case "AdController/apFrontAd": return arr(where("ads", "place", "front"));
            case "AdController/apShopAd": return arr(where("ads", "place", "shop"));
            case "AdController/clickAd": return clickAd(p.get("adId"), p.get("userId"));
            case "ApShopController/getGoldApGoods": return goldOrder(user(p), p.get("apGoodsId"));
            case "ApShopController/myAp": return page(newest(mine("pointLog", p), "addTime"), p.get("page"), PAGE_SIZE);
            case "ApShopController/getAp": return user(p).get("buPoint").getAsDouble();
            case "ApShopController/exchangeApGoods": return exchangeGoods(user(p), p.get("apGoodsId"));
            case "ApShopController/findApGoodsById": return goods(p.get("goodsId"));
            case "ApShopController/getApGoodListByColumn": return goodsColumn(p);
            case "ApShopController/getApNotice": return db.get("notices");
            case "VendingMachineController/findAllMachines": return db.get("machines");
            default: throw new Fail(404, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- state helpers

    private List<JsonObject> all(String coll) {
        if (!db.has(coll)) db.add(coll, new JsonArray());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(coll)) list.add(e.getAsJsonObject());
        return list;
    }

    private List<JsonObject> where(String coll, String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : all(coll)) if (value != null && value.equals(s(o, field))) list.add(o);
        return list;
    }

    private List<JsonObject> mine(String coll, Map<String, String> p) {
        return where(coll, "userId", s(user(p), "id"));
    }

    private JsonObject find(String coll, String field, String value) {
        List<JsonObject> list = where(coll, field, value);
        return list.isEmpty() ? null : list.get(0);
    }

    private static JsonObject need(JsonObject o, String message) {
        if (o == null) throw fail(message);
        return o;
    }

    private JsonObject add(String coll, JsonObject o) {
        all(coll);
        db.getAsJsonArray(coll).add(o);
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    private static String s(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : null;
    }

    private static double d(JsonObject o, String f) {
        return o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsDouble() : 0;
    }

    private static int i(JsonObject o, String f) {
        return (int) d(o, f);
    }

    private static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static List<JsonObject> newest(List<JsonObject> list, String field) {
        Collections.sort(list, (a, b) -> Long.compare((long) d(b, field), (long) d(a, field)));
        return list;
    }

    /** Pages count from 0. */
    private static JsonArray page(List<JsonObject> list, String page, int size) {
        int from = Math.max(0, parseInt(page, 0)) * size;
        return arr(from >= list.size() ? new ArrayList<JsonObject>() : list.subList(from, Math.min(list.size(), from + size)));
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private String newId(String prefix) {
        return prefix + System.currentTimeMillis() % 100000000 + "-" + (seq++);
    }

    private static long midnight(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static void plus(JsonObject o, String f, double v) {
        o.addProperty(f, round2(d(o, f) + v));
    }

    private void message(JsonObject u, String type, String title, String content) {
        add("messages", obj("id", newId("ms"), "userId", s(u, "id"), "bsmType", type, "bsmTitle", title,
                "bsmContent", content, "bsmIsRead", 0, "addDate", System.currentTimeMillis()));
    }

    // ---------------------------------------------------------------- security, SMS, users

    private JsonObject appToken(String password) {
        if (!APP_PASSWORD.equals(password)) throw fail("appPsw错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return obj("appApiToken", token, "appApiTimes", 7200);
    }

    private static String phone(String phone) {
        if (phone == null || !phone.trim().matches("1\\d{10}")) throw fail("手机号码格式不正确");
        return phone.trim();
    }

    /** Sends nothing: the code goes back in the answer (the app checks it itself). */
    private String sms(String tel) {
        phone(tel);
        return String.format("%06d", random.nextInt(1000000));
    }

    private JsonObject user(Map<String, String> p) {
        return need(find("users", "id", p.get("userId")), "用户不存在");
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.addProperty("buSign", signedOn(s(u, "id"), midnight(System.currentTimeMillis())) ? "SIGNED" : "UNSIGNED");
        return out;
    }

    private JsonObject newUser(String phone, String openId) {
        JsonObject u = add("users", obj("id", newId("u"), "buName", "用户" + phone.substring(7), "buMobile", phone,
                "buHeadImgUrl", base + "/img/head.png", "buBanlance", 0.0, "buCoin", 0, "buPoint", 0.0,
                "buConsumeAmount", 0.0, "buReceivedConsumeAmount", 0.0, "buWx", openId == null ? "" : openId,
                "buWxname", openId == null ? "" : wxName(openId), "buZpNum", 1, "buZcdNum", 1, "buZjdNum", 0,
                "addDate", System.currentTimeMillis()));
        message(u, "NORMAL", "欢迎", "欢迎使用吧吧");
        return u;
    }

    private JsonObject phoneLogin(String phone) {
        JsonObject u = find("users", "buMobile", phone(phone));
        return userOut(u != null ? u : newUser(phone.trim(), null));
    }

    private JsonObject userLogin(String openId) {
        if (openId == null || openId.isEmpty()) throw fail("openId不能为空");
        JsonObject u = find("users", "buWx", openId);
        // An openId with no account answers an empty user (no id): the app then binds a phone.
        return u == null ? new JsonObject() : userOut(u);
    }

    private JsonObject userRegister(String openId, String phone) {
        phone = phone(phone);
        if (openId == null || openId.isEmpty()) throw fail("openId不能为空");
        if (find("users", "buWx", openId) != null) throw fail("该微信已注册");
        JsonObject u = find("users", "buMobile", phone);
        if (u == null) return userOut(newUser(phone, openId));
        if (s(u, "buWx") != null && !s(u, "buWx").isEmpty()) throw fail("该手机号已绑定其他微信");
        u.addProperty("buWx", openId);
        u.addProperty("buWxname", wxName(openId));
        return userOut(u);
    }

    private String wxName(String openId) {
        JsonObject w = find("wx", "openId", openId);
        return w != null ? s(w, "nickname") : "微信用户";
    }

    private JsonObject saveWxInfo(String openId, String accessToken) {
        if (openId == null || openId.isEmpty() || accessToken == null || accessToken.isEmpty()) {
            throw fail("微信授权信息不完整");
        }
        JsonObject w = find("wx", "openId", openId);
        if (w == null) w = add("wx", obj("openId", openId, "nickname", "微信用户" + openId.substring(Math.max(0, openId.length() - 4))));
        w.addProperty("accessToken", accessToken);
        return obj("openId", openId, "nickname", s(w, "nickname"));
    }

    private Boolean bindOpenId(JsonObject u, String openId) {
        if (openId == null || openId.isEmpty()) throw fail("openId不能为空");
        JsonObject other = find("users", "buWx", openId);
        if (other != null && other != u) throw fail("该微信已绑定其他账号");
        u.addProperty("buWx", openId);
        u.addProperty("buWxname", wxName(openId));
        return true;
    }

    private Boolean updateMobile(JsonObject u, String mobile) {
        JsonObject other = find("users", "buMobile", phone(mobile));
        if (other != null && other != u) throw fail("该手机号已注册");
        u.addProperty("buMobile", mobile.trim());
        return true;
    }

    private Boolean updateName(JsonObject u, String name) {
        name = name == null ? "" : name.trim();
        if (name.isEmpty()) throw fail("用户名不能为空");
        if (name.length() > 6) throw fail("用户名不能超过6个字");
        u.addProperty("buName", name);
        return true;
    }

    private Boolean updateImage(JsonObject u, Map<String, byte[]> files) {
        if (files.isEmpty() || files.values().iterator().next().length == 0) throw fail("请选择头像图片");
        String path = "/img/head-" + s(u, "id") + "-" + (seq++) + ".jpg";
        images.put(path, files.values().iterator().next());
        u.addProperty("buHeadImgUrl", base + path);
        return true;
    }

    private JsonObject rewardCount(JsonObject u) {
        int chips = 0;
        for (JsonObject c : where("userChips", "userId", s(u, "id"))) chips += i(c, "num");
        return obj("userChipCount", chips, "userChipGoodsCount", where("chipGoods", "userId", s(u, "id")).size(),
                "userCouponCount", usableCoupons(u, null).size());
    }

    private JsonObject profitCount(Map<String, String> p) {
        JsonObject out = obj("GOLD", 0, "SILVER", 0, "LV1", 0, "LV2", 0, "LV3", 0);
        for (JsonObject f : mine("profits", p)) {
            String t = s(f, "VIP_TYPE");
            if (out.has(t)) out.addProperty(t, out.get(t).getAsInt() + 1);
        }
        return out;
    }

    // ---------------------------------------------------------------- sign-in, messages, ads

    private boolean signedOn(String userId, long day) {
        for (JsonObject s : where("signs", "userId", userId)) if ((long) d(s, "signDate") == day) return true;
        return false;
    }

    private JsonArray signCalendar(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject s : where("signs", "userId", s(u, "id"))) a.add(obj("signDate", (long) d(s, "signDate")));
        return a;
    }

    /** 10 points a day, 20 more on every 7th day in a row, and one more egg chance. */
    private JsonObject sign(JsonObject u) {
        String id = s(u, "id");
        long today = midnight(System.currentTimeMillis());
        if (signedOn(id, today)) throw fail("今天已经签到过了");
        add("signs", obj("userId", id, "signDate", today));
        int streak = 1;
        while (signedOn(id, midnight(today - streak * DAY + 2 * HOUR))) streak++;
        int signPoint = 10, prise = streak % 7 == 0 ? 20 : 0;
        plus(u, "buPoint", signPoint + prise);
        u.addProperty("buZcdNum", i(u, "buZcdNum") + 1);
        add("pointLog", obj("id", newId("pl"), "userId", id, "bagType", "SIGN", "bagName", "签到",
                "bagPrice", signPoint + prise, "addTime", System.currentTimeMillis()));
        message(u, "POINT", "签到成功", "连续签到" + streak + "天，获得" + (signPoint + prise) + "积分");
        return obj("prisePoint", prise, "signPoint", signPoint, "CHIP_VALUE_300", 1, "CHIP_VALUE_600", 0);
    }

    private int unreadCount(JsonObject u) {
        int n = 0;
        for (JsonObject m : where("messages", "userId", s(u, "id"))) if (i(m, "bsmIsRead") == 0) n++;
        return n;
    }

    private Boolean readAll(JsonObject u) {
        for (JsonObject m : where("messages", "userId", s(u, "id"))) m.addProperty("bsmIsRead", 1);
        return true;
    }

    private JsonObject randomAd(String place) {
        List<JsonObject> ads = where("ads", "place", place);
        if (ads.isEmpty()) throw fail("暂无广告");
        return ads.get(random.nextInt(ads.size()));
    }

    private Boolean clickAd(String adId, String userId) {
        JsonObject ad = need(find("ads", "adId", adId), "广告不存在");
        plus(ad, "clicks", 1);
        return true;
    }

    // ---------------------------------------------------------------- coupons

    private JsonObject couponType(JsonObject c) {
        return need(find("couponTypes", "id", s(c, "couponId")), "优惠券类型不存在");
    }

    private JsonObject ticketOut(JsonObject c) {
        JsonObject t = couponType(c);
        return obj("id", s(c, "id"), "couponName", s(t, "couponName"), "couponDesc", s(t, "couponDesc"),
                "couponImgUrl", s(t, "couponImgUrl"), "couponUsageDesc", s(t, "couponUsageDesc"),
                "vmMachineTypeDesc", s(t, "vmMachineTypeDesc"), "shopShortName", s(t, "shopShortName"),
                "bucRedeemCode", s(c, "bucRedeemCode"), "bucValidEndDate", String.valueOf((long) d(c, "end")));
    }

    private JsonObject giveCoupon(JsonObject u, String typeId, long days) {
        JsonObject c = add("coupons", obj("id", newId("c"), "userId", s(u, "id"), "couponId", typeId,
                "bucRedeemCode", "BB" + (100000 + random.nextInt(900000)), "end", System.currentTimeMillis() + days * DAY,
                "used", false));
        message(u, "COUPON", "获得优惠券", "您获得了" + s(couponType(c), "couponName"));
        return c;
    }

    /** The user's unused, unexpired coupons, of one kind (APP/SELLER) or all when kind is null. */
    private List<JsonObject> usableCoupons(JsonObject u, String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : where("coupons", "userId", s(u, "id"))) {
            if (!c.get("used").getAsBoolean() && d(c, "end") > System.currentTimeMillis()
                    && (kind == null || kind.equals(s(couponType(c), "kind")))) list.add(c);
        }
        return list;
    }

    private JsonArray myCoupons(JsonObject u, String kind) {
        JsonArray a = new JsonArray();
        for (JsonObject c : usableCoupons(u, kind)) a.add(ticketOut(c));
        return a;
    }

    /** Why an app coupon cannot go on this order, or null when it can. */
    private String whyNot(JsonObject c, JsonObject order) {
        JsonObject t = couponType(c);
        if (c.get("used").getAsBoolean()) return "已使用";
        if (d(c, "end") <= System.currentTimeMillis()) return "已过期";
        String vm = s(t, "vmType");
        if (vm != null && !vm.isEmpty() && !vm.equals(s(order, "bvmType"))) return "仅限" + s(t, "vmMachineTypeDesc") + "使用";
        if ("BARGIN".equals(s(order, "bvmType")) && !t.has("price")) return "本商品仅限使用0.1元特价券";
        return null;
    }

    private JsonArray orderCoupons(JsonObject u, String orderId, boolean usable) {
        JsonObject order = consumeOrder(u, orderId);
        JsonArray a = new JsonArray();
        for (JsonObject c : where("coupons", "userId", s(u, "id"))) {
            if (!"APP".equals(s(couponType(c), "kind")) || c.get("used").getAsBoolean()) continue;
            String why = whyNot(c, order);
            if ((why == null) != usable) continue;
            String msg = why != null ? why : "有效期至" + new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) d(c, "end")));
            a.add(obj("id", s(c, "id"), "couponName", s(couponType(c), "couponName"), "msg", msg));
        }
        return a;
    }

    // ---------------------------------------------------------------- machine orders and payment

    private JsonObject consumeOrder(JsonObject u, String orderId) {
        JsonObject o = need(find("orders", "id", orderId), "订单不存在");
        if (!s(u, "id").equals(s(o, "userId"))) throw fail("订单不存在");
        return o;
    }

    private static void unpaid(JsonObject order, String stateField) {
        if ("PAYED".equals(s(order, stateField))) throw fail("订单已支付");
    }

    private JsonObject saveOrder(JsonObject u, Map<String, String> p) {
        JsonObject m = find("machines", "id", p.get("machineId"));
        if (m == null) m = need(find("machines", "bvmCode", p.get("machineId")), "售货机不存在");
        double price, discount;
        try {
            price = Double.parseDouble(p.get("price"));
            discount = Double.parseDouble(p.get("discountPrice"));
        } catch (Exception e) {
            throw fail("价格错误");
        }
        JsonObject old = find("orders", "vmOrderId", p.get("mOrderId"));
        if (old != null) {
            if (s(u, "id").equals(s(old, "userId")) && !"PAYED".equals(s(old, "bcoPayState"))) return old;
            throw fail("该订单已失效，请重新扫码");
        }
        JsonObject g = find("vmGoods", "id", p.get("vmgId"));
        // bcoVmPrice is the price before any coupon; bcoRealPrice what is paid.
        return add("orders", obj("id", newId("o"), "userId", s(u, "id"), "vmOrderId", p.get("mOrderId"),
                "vmId", s(m, "id"), "vmGoodId", p.get("vmgId"), "bcoGoodId", p.get("vmgId"),
                "bcoGoodName", g != null ? s(g, "name") : "商品", "bcoGoodImgUrl", g != null ? s(g, "img") : null,
                "bvmType", s(m, "bvmType"), "bcoPrice", round2(price), "bcoVmPrice", round2(discount),
                "bcoRealPrice", round2(discount), "bcoPayState", "UNPAY", "addDate", now()));
    }

    private void reprice(JsonObject order) {
        double realPrice = d(order, "bcoVmPrice");
        String cid = s(order, "couponUserId");
        if (cid != null) {
            JsonObject t = couponType(need(find("coupons", "id", cid), "优惠券不存在"));
            realPrice = t.has("price") ? Math.min(realPrice, d(t, "price")) : Math.max(0, realPrice - d(t, "value"));
        }
        order.addProperty("bcoRealPrice", round2(realPrice));
    }

    private JsonObject useCoupon(JsonObject u, String orderId, String couponId) {
        JsonObject order = consumeOrder(u, orderId);
        unpaid(order, "bcoPayState");
        JsonObject c = find("coupons", "id", couponId);
        if (c == null || !s(u, "id").equals(s(c, "userId")) || !"APP".equals(s(couponType(c), "kind"))
                || whyNot(c, order) != null) throw fail("该优惠券不可用于此订单");
        order.addProperty("couponUserId", couponId);
        reprice(order);
        return order;
    }

    private JsonObject unUseCoupon(JsonObject u, String orderId) {
        JsonObject order = consumeOrder(u, orderId);
        unpaid(order, "bcoPayState");
        order.remove("couponUserId");
        reprice(order);
        return order;
    }

    /** Pays a machine order from the gold-ingot balance; the machine then ships the goods. */
    private Boolean payOrder(JsonObject u, String orderId) {
        JsonObject order = consumeOrder(u, orderId);
        unpaid(order, "bcoPayState");
        if ("BARGIN".equals(s(order, "bvmType")) && s(order, "couponUserId") == null) throw fail("必须使用0.1元特价券!");
        double price = d(order, "bcoRealPrice");
        if (d(u, "buBanlance") < price) throw fail("余额不足，请充值或选择其他支付方式");
        plus(u, "buBanlance", -price);
        plus(u, "buConsumeAmount", price);
        if (s(order, "couponUserId") != null) find("coupons", "id", s(order, "couponUserId")).addProperty("used", true);
        order.addProperty("bcoPayState", "PAYED");
        order.addProperty("bcoPayType", "BABAPAY");
        order.addProperty("bcoPayDatetime", now());
        order.addProperty("bcoShipmentState", "SHIPPED");
        order.addProperty("bcoShipmentDatetime", now());
        JsonObject m = find("machines", "id", s(order, "vmId"));
        long t = System.currentTimeMillis();
        add("moneyLog", obj("userId", s(u, "id"), "type", "支出", "price", -price, "time", t));
        add("buyList", obj("userId", s(u, "id"), "goodsName", s(order, "bcoGoodName"), "price", price,
                "address", s(m, "bvmAddress"), "vmType", s(order, "bvmType"), "addDate", t));
        message(u, "CONSUME_ORDER", "消费成功", "您在" + s(m, "bvmAddress") + "购买了" + s(order, "bcoGoodName"));
        return true;
    }

    private int claimable(JsonObject u) {
        return (int) (d(u, "buConsumeAmount") - d(u, "buReceivedConsumeAmount"));
    }

    private String orderTips(JsonObject u, String orderId) {
        JsonObject o = find("orders", "id", orderId);
        if (o != null) {
            if (!"PAYED".equals(s(o, "bcoPayState"))) return "订单尚未支付";
            return "本次消费" + money(d(o, "bcoRealPrice")) + "元，您现在可领取" + claimable(u) + "个金元宝";
        }
        JsonObject r = need(find("rechargeOrders", "id", orderId), "订单不存在");
        return "PAYED".equals(s(r, "broPayState")) ? s(r, "broOrderName") + "已开通" : s(r, "broOrderName") + "订单待支付，支付完成后开通";
    }

    private String rewardTips(JsonObject u) {
        return "累计消费" + money(d(u, "buConsumeAmount")) + "元，已领取" + (int) d(u, "buReceivedConsumeAmount")
                + "个金元宝，还可领取" + claimable(u) + "个";
    }

    private Boolean receiveReward(JsonObject u) {
        int n = claimable(u);
        if (n <= 0) throw fail("暂无可领取的金元宝");
        plus(u, "buReceivedConsumeAmount", n);
        plus(u, "buBanlance", n);
        add("moneyLog", obj("userId", s(u, "id"), "type", "得分", "price", n, "time", System.currentTimeMillis()));
        message(u, "RECEIVE_CONSUME_ORDER", "领取成功", "您领取了" + n + "个金元宝");
        return true;
    }

    private JsonObject saveRechargeOrder(JsonObject u, Map<String, String> p) {
        JsonObject plan = need(find("plans", "brcUserShopType", p.get("type")), "会员类型不存在");
        String payType = p.get("payType");
        if (!"PAY_CHANNEL_WX".equals(payType) && !"PAY_CHANNEL_ALIPAY".equals(payType)) throw fail("不支持的支付方式");
        if (parseInt(p.get("money"), -1) != i(plan, "brcPrice")) throw fail("充值金额不正确");
        return add("rechargeOrders", obj("id", newId("r"), "userId", s(u, "id"), "broOrderType", p.get("type"),
                "broPayMethod", payType, "broOrderName", s(plan, "brcName"), "broOrderPrice", i(plan, "brcPrice"),
                "broPayState", "UNPAY", "addDate", now()));
    }

    /** Amount and name of any unpaid order (machine, gold-goods or recharge) for the pay SDKs. */
    private String[] payable(String orderId) {
        JsonObject o = find("orders", "id", orderId);
        if (o != null) {
            unpaid(o, "bcoPayState");
            return new String[]{money(d(o, "bcoRealPrice")), s(o, "bcoGoodName")};
        }
        o = find("goldOrders", "id", orderId);
        if (o != null) {
            unpaid(o, "bgoPayState");
            return new String[]{money(d(o, "bgoOrderPrice")), s(goods(s(o, "apGoodsId")), "bagName")};
        }
        o = need(find("rechargeOrders", "id", orderId), "订单不存在");
        unpaid(o, "broPayState");
        return new String[]{money(d(o, "broOrderPrice")), s(o, "broOrderName")};
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String alipayOrder(String orderId, String type) {
        String[] pay = payable(orderId);
        if (Double.parseDouble(pay[0]) <= 0) throw fail("订单金额为0，请使用吧吧支付");
        String info = "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + orderId
                + "&total_amount=" + pay[0] + "&subject=" + pay[1] + "&passback_params=" + type + "&timestamp=" + now();
        // The sign is an uppercase MD5 hex of the order string, and out_trade_no, total_amount and
        // subject sit as top-level fields. Alipay's app payment expects these fields inside
        // biz_content, with a sign_type and an RSA2 or RSA signature made with the merchant's
        // private key. This string therefore only carries the order data.
        return info + "&sign=" + md5(info);
    }

    private String wxOrder(String orderId, String type) {
        String[] pay = payable(orderId);
        if (Double.parseDouble(pay[0]) <= 0) throw fail("订单金额为0，请使用吧吧支付");
        // The prepayid is built here from the order id with its dashes removed, plus the length of
        // type. The appid, partnerid and signing key "baba" are fixed values. For a real WeChat
        // Pay app payment, the prepay id comes from WeChat Pay's unified-order API, so this answer
        // only hands the order data to the app.
        JsonObject o = obj("appid", "wx-baba-dev", "partnerid", "1900000109", "prepayid", "wx" + orderId.replace("-", "") + type.length(),
                "package", "Sign=WXPay", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
            sb.append(k).append('=').append(s(o, k)).append('&');
        }
        o.addProperty("sign", md5(sb.append("key=baba").toString()));
        return gson.toJson(o);
    }

    // ---------------------------------------------------------------- points shop

    private JsonObject goods(String id) {
        return need(find("goods", "id", id), "商品不存在");
    }

    /** goodsType APGOODS_MARKET_GOODS asks for the market goods; any other value for the rest. */
    private JsonArray goodsColumn(Map<String, String> p) {
        boolean market = "APGOODS_MARKET_GOODS".equals(p.get("goodsType"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : all("goods")) if ("APGOODS_MARKET_GOODS".equals(s(g, "bagType")) == market) list.add(g);
        int size = parseInt(p.get("pageSize"), PAGE_SIZE);
        return page(list, p.get("pageIndex"), size > 0 ? size : PAGE_SIZE);
    }

    private void deliver(JsonObject u, JsonObject g) {
        if (s(g, "subjectId") != null) giveCoupon(u, s(g, "subjectId"), parseInt(s(g, "couponDays"), 30));
        message(u, "EXCHANGE_GOODS", "兑换成功", "您兑换了" + s(g, "bagName"));
    }

    private Boolean exchangeGoods(JsonObject u, String goodsId) {
        JsonObject g = goods(goodsId);
        if ("GOLD".equals(s(g, "goodsType"))) throw fail("该商品需要金币兑换");
        if (d(u, "buPoint") < d(g, "bagPrice")) throw fail("积分不足");
        plus(u, "buPoint", -d(g, "bagPrice"));
        add("pointLog", obj("id", newId("pl"), "userId", s(u, "id"), "bagType", s(g, "bagType"), "bagId", s(g, "id"),
                "bagName", s(g, "bagName"), "bagImgUrl", s(g, "bagImgUrl"), "bagPrice", -i(g, "bagPrice"),
                "addTime", System.currentTimeMillis()));
        deliver(u, g);
        return true;
    }

    private JsonObject goldOrder(JsonObject u, String goodsId) {
        JsonObject g = goods(goodsId);
        if (!"GOLD".equals(s(g, "goodsType"))) throw fail("该商品需要积分兑换");
        if (i(u, "buCoin") < i(g, "bagGold")) throw fail("金币不足");
        return add("goldOrders", obj("id", newId("go"), "userId", s(u, "id"), "apGoodsId", s(g, "id"),
                "bgoPayState", "UNPAY", "bgoOrderGold", i(g, "bagGold"), "bgoOrderPrice", d(g, "bagMoney"),
                "bgoAccountGold", i(u, "buCoin"), "bgoAccountBlance", d(u, "buBanlance"),
                "bgoGoodImgUrl", s(g, "bagImgUrl"), "addDate", System.currentTimeMillis()));
    }

    private Boolean payGoldOrder(JsonObject u, String orderId) {
        JsonObject o = need(find("goldOrders", "id", orderId), "订单不存在");
        if (!s(u, "id").equals(s(o, "userId"))) throw fail("订单不存在");
        unpaid(o, "bgoPayState");
        JsonObject g = goods(s(o, "apGoodsId"));
        int gold = i(o, "bgoOrderGold");
        double price = d(o, "bgoOrderPrice");
        if (i(u, "buCoin") < gold) throw fail("金币不足");
        if (d(u, "buBanlance") < price) throw fail("余额不足，请选择其他支付方式");
        u.addProperty("buCoin", i(u, "buCoin") - gold);
        plus(u, "buBanlance", -price);
        o.addProperty("bgoPayState", "PAYED");
        o.addProperty("bgoPayMethod", "BABAPAY");
        o.addProperty("bgoPayDatetime", now());
        long t = System.currentTimeMillis();
        add("coinLog", obj("id", newId("gl"), "userId", s(u, "id"), "bagType", s(g, "bagType"), "bagId", s(g, "id"),
                "bagName", s(g, "bagName"), "bagImgUrl", s(g, "bagImgUrl"), "bagPrice", 0, "bagGold", -gold, "addTime", t));
        if (price > 0) add("moneyLog", obj("userId", s(u, "id"), "type", "支出", "price", -price, "time", t));
        deliver(u, g);
        return true;
    }

    // ---------------------------------------------------------------- games and chips

    /** Picks one entry by its rate; null when the draw falls past them all (total above the sum). */
    private JsonObject draw(List<JsonObject> list, int total) {
        int r = random.nextInt(Math.max(1, total));
        for (JsonObject o : list) {
            r -= i(o, "rate");
            if (r < 0) return o;
        }
        return null;
    }

    private JsonObject dialGame(JsonObject u) {
        if (i(u, "buZpNum") <= 0) throw fail("您今日的转盘机会已用完");
        u.addProperty("buZpNum", i(u, "buZpNum") - 1);
        List<JsonObject> games = all("games");
        int total = 0;
        for (JsonObject g : games) total += i(g, "rate");
        JsonObject prize = draw(games, total);
        JsonObject out = obj("bingoZp", prize, "ad", randomAd("game"));
        if ("GAME_DIAL_REWARD_COUPON".equals(s(prize, "type"))) {
            JsonObject c = null;
            for (int n = 0; n < Math.max(1, i(prize, "couponNum")); n++) c = giveCoupon(u, s(prize, "couponId"), 30);
            out.add("bingoCoupon", ticketOut(c));
        }
        return out;
    }

    private JsonObject userChip(String userId, String chipId) {
        for (JsonObject c : where("userChips", "userId", userId)) if (chipId.equals(s(c, "chipId"))) return c;
        return null;
    }

    private JsonObject chipOut(JsonObject chip, String userId) {
        JsonObject mine = userChip(userId, s(chip, "chipId"));
        return obj("id", s(chip, "chipId"), "userId", userId, "chipId", s(chip, "chipId"), "chipLevel", s(chip, "chipLevel"),
                "chipName", s(chip, "chipName"), "chipPic", s(chip, "chipPic"), "chipFullPic", s(chip, "chipFullPic"),
                "chipNum", i(chip, "chipNum"), "myChipNum", mine == null ? 0 : i(mine, "num"));
    }

    /** Egg (CHIP_VALUE_300) or gold egg (CHIP_VALUE_600): wins one chip of that level, or nothing. */
    private JsonObject eggGame(JsonObject u, String level) {
        String field = "CHIP_VALUE_300".equals(level) ? "buZcdNum" : "CHIP_VALUE_600".equals(level) ? "buZjdNum" : null;
        if (field == null) throw fail("游戏类型错误");
        if (i(u, field) <= 0) throw fail("您今日的砸蛋机会已用完");
        u.addProperty(field, i(u, field) - 1);
        List<JsonObject> chips = where("chips", "chipLevel", level);
        JsonObject won = draw(chips, 100);
        String id = s(u, "id");
        JsonObject out = obj("ad", randomAd("game"));
        if (won != null) {
            JsonObject mine = userChip(id, s(won, "chipId"));
            if (mine == null) mine = add("userChips", obj("userId", id, "chipId", s(won, "chipId"), "num", 0));
            mine.addProperty("num", i(mine, "num") + 1);
            out.add("bingoChip", chipOut(won, id));
            message(u, "CHIP", "获得碎片", "您获得了" + s(won, "chipName") + "碎片1个");
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : chips) list.add(chipOut(c, id));
        out.add("chipList", list);
        return out;
    }

    private JsonArray myChips(JsonObject u, String page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject mine : where("userChips", "userId", s(u, "id"))) {
            if (i(mine, "num") > 0) list.add(chipOut(need(find("chips", "chipId", s(mine, "chipId")), "碎片不存在"), s(u, "id")));
        }
        return page(list, page, PAGE_SIZE);
    }

    /** Combines a full set of one chip into its goods (the chip id is the chipUserId). */
    private Boolean combineChip(JsonObject u, String chipId) {
        JsonObject chip = need(find("chips", "chipId", chipId), "碎片不存在");
        JsonObject mine = userChip(s(u, "id"), chipId);
        if (mine == null || i(mine, "num") < i(chip, "chipNum")) throw fail("碎片不足，无法合成");
        mine.addProperty("num", i(mine, "num") - i(chip, "chipNum"));
        add("chipGoods", obj("id", newId("cg"), "userId", s(u, "id"), "chipName", s(chip, "chipName"),
                "chipFullPic", s(chip, "chipFullPic"), "chipUsed", 0, "addTime", now()));
        message(u, "CHIP", "合成成功", "您合成了" + s(chip, "chipName"));
        return true;
    }
}
