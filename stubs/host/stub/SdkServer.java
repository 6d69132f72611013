/*
 * Stand-in for the channel SDK's sign-in and billing server: a small in-memory server on this
 * machine that answers the SDK's ApiClient. Not the real service.
 *
 * Every call is a form-encoded POST to http://127.0.0.1:<port>/<path> and gets a JSON object with
 * "result" ("success" or "fail") and "msg". GET /page/<name> serves small HTML pages for the
 * WebViews. Billing always answers unpaid (isPaid); only test code may override that.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SdkServer {
    private static final List<String> PAGES = Arrays.asList(
            "account", "gift", "service", "recommend", "forget", "terms", "game", "notice");
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static class Account {
        String account, password, uid, phone = "", token = "";
    }

    private final int requestedPort;
    private final String appId;
    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();   // by account name
    private final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();    // phone -> last code
    private final Map<String, Map<String, Map<String, String>>> roles = new HashMap<>(); // uid -> roleid -> data
    private final Set<String> giftNotice = new HashSet<>();          // uids
    private final Set<String> serviceNotice = new HashSet<>();       // uids
    private final Map<String, Integer> events = new HashMap<>();
    private int nextUid = 10001;
    private int nextOrder = 100001;
    private HttpServer server;

    public SdkServer(int port, String appId, String appKey) {
        this.requestedPort = port;
        this.appId = appId;
        this.appKey = appKey;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized Map<String, String> role(String uid, String roleId) {
        Map<String, Map<String, String>> byRole = roles.get(uid);
        return byRole == null ? null : byRole.get(roleId);
    }

    public synchronized int events(String name) {
        return events.getOrDefault(name, 0);
    }

    /** Whether billing has the order paid. This stand-in always answers unpaid. */
    protected boolean isPaid(Map<String, String> order) {
        return false;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("page/")) {
                String name = path.substring(5);
                if (!PAGES.contains(name)) {
                    send(ex, 404, "text/plain", "not found");
                    return;
                }
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + name + "</title></head><body><h1>" + name + "</h1></body></html>");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = parseForm(body);
            JSONObject answer = answer(path, p);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The answer for an API path, or null for an unknown path. */
    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        List<String> known = Arrays.asList("init", "login/token", "login/account", "register", "sms/send",
                "register/phone", "pay/info", "pay/order", "role", "notice", "track");
        if (!known.contains(path)) return null;
        if (!appId.equals(p.get("appid")) || !appKey.equals(p.get("appkey"))) return fail("appid或appkey错误");
        String base = "http://127.0.0.1:" + port() + "/page/";
        switch (path) {
            case "init": {
                JSONObject o = ok("初始化成功");
                for (String s : new String[]{"float", "switchuser", "accountmenu", "giftmenu", "servicemenu", "recommendmenu"}) {
                    o.put(s, "1");
                }
                for (String s : new String[]{"account", "gift", "service", "recommend", "forget", "terms", "game"}) {
                    o.put(s + "url", base + s);
                }
                return o;
            }
            case "login/token": {
                String token = get(p, "token");
                if (token.isEmpty()) {
                    String name;
                    do {
                        name = "jl" + String.format("%06d", random.nextInt(1000000));
                    } while (accounts.containsKey(name));
                    return loginAnswer(create(name, randomString(ALNUM, 8), ""), true);
                }
                for (Account a : accounts.values()) {
                    if (a.token.equals(token)) return loginAnswer(a, false);
                }
                return fail("登录已失效");
            }
            case "login/account": {
                Account a = accounts.get(get(p, "account"));
                if (a == null) return fail("账号不存在");
                if (!a.password.equals(get(p, "password"))) return fail("密码错误");
                return loginAnswer(a, false);
            }
            case "register": {
                String name = get(p, "account"), password = get(p, "password");
                if (name.isEmpty() || password.isEmpty()) return fail("账号和密码不能为空");
                if (accounts.containsKey(name)) return fail("账号已存在");
                return loginAnswer(create(name, password, ""), false);
            }
            case "sms/send": {
                String phone = get(p, "phone");
                if (phone.isEmpty()) return fail("手机号不能为空");
                String code = randomString("0123456789", 6);
                smsCodes.put(phone, code);
                System.out.println("[sms] " + phone + " 验证码: " + code);
                JSONObject o = ok("验证码已发送");
                o.put("smstoken", randomString(ALNUM, 16));
                return o;
            }
            case "register/phone": {
                String phone = get(p, "phone"), code = get(p, "code");
                if (phone.isEmpty() || code.isEmpty() || !code.equals(smsCodes.get(phone))) return fail("验证码错误");
                smsCodes.remove(phone);
                // The SDK keeps the code as this account's password, so an empty password becomes the code.
                String password = get(p, "password").isEmpty() ? code : get(p, "password");
                Account a = accounts.get(phone);
                if (a != null) {
                    a.phone = phone;
                    a.password = password;
                    return loginAnswer(a, false);
                }
                return loginAnswer(create(phone, password, phone), false);
            }
            case "pay/info": {
                JSONObject o = ok("");
                o.put("notice", base + "notice");
                return o;
            }
            case "pay/order": {
                Account a = byUid.get(get(p, "uid"));
                if (a == null || a.token.isEmpty() || !a.token.equals(get(p, "token"))) return fail("请先登录");
                if (get(p, "billno").isEmpty() || get(p, "amount").isEmpty()) return fail("订单号或金额不能为空");
                Map<String, String> order = new HashMap<>(p);
                order.put("orderid", "JL" + nextOrder++);
                boolean paid = isPaid(order);
                if (!paid) serviceNotice.add(a.uid);
                JSONObject o = ok(paid ? "支付成功" : "支付未完成");
                o.put("orderid", order.get("orderid"));
                o.put("billno", order.get("billno"));
                o.put("amount", order.get("amount"));
                o.put("paid", paid ? "1" : "0");
                return o;
            }
            case "role": {
                String uid = get(p, "uid"), scene = get(p, "scene");
                roles.computeIfAbsent(uid, k -> new HashMap<>()).put(get(p, "roleid"), new HashMap<>(p));
                if (scene.equals("createRole") || scene.equals("levelUp")) giftNotice.add(uid);
                return ok("提交成功");
            }
            case "notice": {
                String uid = get(p, "uid");
                JSONObject o = ok("");
                o.put("gift", giftNotice.contains(uid) ? "1" : "0");
                o.put("service", serviceNotice.contains(uid) ? "1" : "0");
                System.out.println("[notice] uid " + uid + " gift " + o.get("gift") + " service " + o.get("service"));
                return o;
            }
            default: { // track
                events.merge(get(p, "event"), 1, Integer::sum);
                return ok("");
            }
        }
    }

    private Account create(String name, String password, String phone) {
        Account a = new Account();
        a.account = name;
        a.password = password;
        a.phone = phone;
        a.uid = String.valueOf(nextUid++);
        accounts.put(name, a);
        byUid.put(a.uid, a);
        return a;
    }

    private JSONObject loginAnswer(Account a, boolean withPassword) throws Exception {
        a.token = randomString(ALNUM, 32);
        JSONObject o = ok("登录成功");
        o.put("uid", a.uid);
        o.put("account", a.account);
        o.put("token", a.token);
        o.put("sessid", randomString(ALNUM, 32));
        o.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        o.put("nickname", a.account);
        o.put("phone", a.phone);
        o.put("url", "");
        if (withPassword) o.put("password", a.password);
        return o;
    }

    private static JSONObject ok(String msg) throws Exception {
        JSONObject o = new JSONObject();
        o.put("result", "success");
        o.put("msg", msg);
        return o;
    }

    private static JSONObject fail(String msg) throws Exception {
        JSONObject o = new JSONObject();
        o.put("result", "fail");
        o.put("msg", msg);
        return o;
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private String randomString(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18600;
        String appId = args.length > 1 ? args[1] : "1001";
        String appKey = args.length > 2 ? args[2] : "jlsdk-demo-key";
        SdkServer s = new SdkServer(port, appId, appKey);
        s.start();
        System.out.println("SDK server stand-in on http://127.0.0.1:" + s.port() + "/");
    }
}
