// Stands in for the SDK's server (init, sign-in, SMS codes, bind phone / real name, orders, events,
// online time, logs, the update download): a plain HTTP server on 127.0.0.1 at gamedata's `host` port,
// keeping its accounts, codes and orders in memory and computing each reply from the request.
package com.alnenor.sdk.host;

import com.fenterex.ApiConstants;
import com.fenterex.lib.utils.ZipString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Requests are form POSTs to ApiConstants' paths; replies are {"code","msg","data"}, code 0 = OK.
 * Knobs for tests and the console are the public static fields.
 */
public final class ServerStandIn {
    public static final String DOWNLOAD_PATH = "/download/update.apk";

    /** The next this many inits are refused. */
    public static volatile int initFailures;
    /** Merged into the init reply's data (e.g. "update", "online", "config"). */
    public static volatile JSONObject initData;
    /** Login replies ask for the phone and real name the account lacks. */
    public static volatile boolean askBind = true;
    /** Login replies that ask for both let the user choose one (bind_choice). */
    public static volatile boolean bindChoice;
    /** Login replies make the asked binds forced (force_phone, force_realname). */
    public static volatile boolean forceBind;
    /** Served by GET DOWNLOAD_PATH. */
    public static volatile File downloadFile = new File("target/resources.ap_");
    /** A slow network: the download is sent at this many bytes a second (0: as fast as it goes). */
    public static volatile int downloadRate;
    /** The last SMS code sent to each phone, until it is used. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Every request received, oldest first. */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Orders by their number (dosn): the order request's params. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Random random = new Random();
    private static HttpServer server;
    private static String host;
    private static String appid;

    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private static final class Account {
        String account, pwd, uid, token, nick, phone, realName, idCard, device, puid;
    }

    /** Starts the server once, and maps gamedata's host name to 127.0.0.1 in the hosts file. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Properties gamedata = new Properties();
            try (Reader in = new FileReader("src/main/assets/gamedata")) {
                gamedata.load(in);
            }
            host = gamedata.getProperty("host");
            appid = ZipString.zipString2Json(gamedata.getProperty("appid"));
            String name = (ApiConstants.sdkApiHostPrefix + host).replaceAll(":\\d+$", "");
            File hosts = new File(System.getProperty("jdk.net.hosts.file", "target/hosts"));
            hosts.getAbsoluteFile().getParentFile().mkdirs();
            try (Writer out = Files.newBufferedWriter(hosts.toPath(), StandardCharsets.UTF_8)) {
                out.write("127.0.0.1 localhost\n127.0.0.1 " + name + "\n");
            }
            int port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", ServerStandIn::serve);
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in not started", e);
        }
    }

    /** The full URL of a path on this server, as the SDK builds it. */
    public static String url(String path) {
        return ApiConstants.httpPrefix + ApiConstants.sdkApiHostPrefix + host + path;
    }

    /** The latest request to the path, or null. */
    public static Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().equals(DOWNLOAD_PATH)) {
                download(ex);
                return;
            }
            String path = ex.getRequestURI().toString();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
            requests.add(new Request(path, Collections.unmodifiableMap(params)));
            JSONObject reply;
            synchronized (accounts) {
                reply = answer(path, params);
            }
            byte[] body = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                ex.getResponseBody().write(body);
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static JSONObject answer(String path, Map<String, String> q) throws JSONException {
        if (path.equals(ApiConstants.activePath)) {
            return init(q);
        } else if (path.equals(ApiConstants.loginPath)) {
            Account a = accounts.get(q.get(ApiConstants.accountKey));
            if (a == null) {
                return fail("账号不存在!");
            }
            return a.pwd.equals(q.get(ApiConstants.pwdKey)) ? user(a, false) : fail("密码错误!");
        } else if (path.equals(ApiConstants.regPath)) {
            return register(q);
        } else if (path.equals(ApiConstants.sendSmsRegPath)) {
            return sendSms(q.get(ApiConstants.phoneKey));
        } else if (path.equals(ApiConstants.sendSmsIdcardPath)) {
            return byToken(q) == null ? fail("登录已失效,请重新登录") : sendSms(q.get(ApiConstants.phoneKey));
        } else if (path.equals(ApiConstants.smsCheckPath)) {
            return codeOk(q) ? ok(null) : fail("验证码错误");
        } else if (path.equals(ApiConstants.phoneRegPath)) {
            if (!codeOk(q)) {
                return fail("验证码错误");
            }
            String phone = q.get(ApiConstants.phoneKey);
            Account a = find("phone", phone);
            if (a == null) {
                a = create(phone, String.valueOf(100000 + random.nextInt(900000)));
                a.phone = phone;
            }
            return user(a, false);
        } else if (path.equals(ApiConstants.bindPhonePath)) {
            Account a = byToken(q);
            if (a == null) {
                return fail("登录已失效,请重新登录");
            }
            if (!codeOk(q)) {
                return fail("验证码错误");
            }
            a.phone = q.get(ApiConstants.phoneKey);
            return ok(null);
        } else if (path.equals(ApiConstants.idcardIdPath)) {
            Account a = byToken(q);
            if (a == null) {
                return fail("登录已失效,请重新登录");
            }
            String name = q.get(ApiConstants.realNameKey), idCard = q.get(ApiConstants.idcardNoKey);
            if (name == null || name.trim().isEmpty() || idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
                return fail("请输入正确的姓名和身份证号");
            }
            a.realName = name.trim();
            a.idCard = idCard;
            return ok(null);
        } else if (path.equals(ApiConstants.loginLogPath)) {
            return partnerUser(q.get(ApiConstants.puidKey));
        } else if (path.equals(ApiConstants.partnerLoginPath)) {
            String pdata = q.get(ApiConstants.pdataKey);
            if (isEmpty(q.get(ApiConstants.ptokenKey)) || pdata == null) {
                return fail("渠道登录信息有误");
            }
            return partnerUser(new JSONObject(pdata).optString("puid"));
        } else if (path.equals(ApiConstants.orderAddPath)) {
            String dosn = String.format("%d%04d", System.currentTimeMillis(), orders.size() + 1);
            orders.put(dosn, q);
            // The order's web pay page (the SDK's own platform opens it).
            return ok(new JSONObject().put("dosn", dosn).put(ApiConstants.urlKey, url("/pay") + "?" + ApiConstants.dsnKey + "=" + dosn));
        } else if (path.equals(ApiConstants.eventPath) || path.equals(ApiConstants.onlineIndexPath)
                || path.equals(ApiConstants.paylogPath) || path.equals(ApiConstants.eventGgPath)) {
            return ok(null);
        }
        return null;
    }

    private static JSONObject init(Map<String, String> q) throws JSONException {
        if (initFailures > 0) {
            initFailures--;
            return fail("初始化失败,请重试");
        }
        if (!appid.equals(q.get("appid"))) {
            return fail("appid错误");
        }
        JSONObject config = new JSONObject("{login:'1',event:'1',quit:'1',order:'1',reg:'1',partner:'1',"
                + "notice:[],h5:{},ball:[],window:[]}");
        JSONObject data = new JSONObject().put("config", config).put("ball_switch", 1).put("ball_half_hide", 0)
                .put("online", "41").put("h", new JSONObject().put("1", 1));
        JSONObject extra = initData;
        if (extra != null) {
            for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, extra.get(key));
            }
        }
        JSONObject update = data.optJSONObject("update");
        if (update != null && !update.has("url")) {
            update.put("url", url(DOWNLOAD_PATH)); // the update this server serves
        }
        return ok(data);
    }

    private static JSONObject register(Map<String, String> q) throws JSONException {
        if ("1".equals(q.get(ApiConstants.quickRegKey))) {
            String device = q.get(ApiConstants.devKey);
            Account a = find("device", device);
            if (a == null) {
                String account;
                do {
                    account = "g" + (10000000 + random.nextInt(90000000));
                } while (accounts.containsKey(account));
                a = create(account, String.valueOf(100000 + random.nextInt(900000)));
                a.device = device;
            }
            return user(a, true);
        }
        String account = q.get(ApiConstants.accountKey), pwd = q.get(ApiConstants.pwdKey);
        if (account == null || !account.matches("[A-Za-z0-9_]{4,20}") || pwd == null || pwd.length() < 6) {
            return fail("账号需4-20位字母或数字,密码至少6位");
        }
        if (accounts.containsKey(account)) {
            return fail("账号已存在!");
        }
        return user(create(account, pwd), false);
    }

    private static JSONObject sendSms(String phone) throws JSONException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        String code = String.valueOf(1000 + random.nextInt(9000)); // four digits: CodeEditView's four boxes
        smsCodes.put(phone, code);
        System.out.println("SMS " + phone + ": " + code);
        return ok(null);
    }

    private static boolean codeOk(Map<String, String> q) {
        String phone = q.get(ApiConstants.phoneKey);
        String code = phone == null ? null : smsCodes.get(phone);
        return code != null && code.equals(q.get(ApiConstants.codeKey)) && smsCodes.remove(phone) != null;
    }

    /** The account of a channel's (or the game's own) user id, made on its first login. */
    private static JSONObject partnerUser(String puid) throws JSONException {
        if (isEmpty(puid)) {
            return fail("用户标识为空");
        }
        Account a = find("puid", puid);
        if (a == null) {
            a = create("p" + puid, UUID.randomUUID().toString());
            a.puid = puid;
        }
        return user(a, false);
    }

    private static Account create(String account, String pwd) {
        Account a = new Account();
        a.account = account;
        a.pwd = pwd;
        a.uid = String.valueOf(100000 + accounts.size() + 1);
        a.nick = "玩家" + a.uid;
        accounts.put(account, a);
        return a;
    }

    private static Account find(String field, String value) {
        for (Account a : accounts.values()) {
            String v = field.equals("phone") ? a.phone : field.equals("device") ? a.device : a.puid;
            if (value != null && value.equals(v)) {
                return a;
            }
        }
        return null;
    }

    private static Account byToken(Map<String, String> q) {
        String token = q.get(ApiConstants.tokenKey);
        for (Account a : accounts.values()) {
            if (token != null && token.equals(a.token)) {
                return a;
            }
        }
        return null;
    }

    /** A login reply: a new token, and what the account still lacks. */
    private static JSONObject user(Account a, boolean withPwd) throws JSONException {
        a.token = UUID.randomUUID().toString().replace("-", "");
        boolean needPhone = askBind && a.phone == null, needName = askBind && a.realName == null;
        JSONObject user = new JSONObject().put("uid", a.uid).put("token", a.token).put("nick", a.nick)
                .put("account", a.account).put("need_phone", needPhone ? 1 : 0).put("need_realname", needName ? 1 : 0)
                .put("bind_choice", bindChoice && needPhone && needName ? 1 : 0)
                .put("force_phone", forceBind && needPhone ? 1 : 0).put("force_realname", forceBind && needName ? 1 : 0);
        if (withPwd) {
            user.put("pwd", a.pwd);
        }
        return ok(new JSONObject().put("user", user));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "成功").put("data", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", msg);
    }

    /** The file's bytes, from the Range's start when one "bytes=N-" is asked for. */
    private static void download(HttpExchange ex) throws IOException {
        File file = downloadFile;
        if (file == null || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length(), from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        if (from >= length && from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from == 0 ? -1 : length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer, 0, downloadRate > 0 ? Math.min(buffer.length, downloadRate) : buffer.length)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
                if (downloadRate > 0) {
                    try {
                        Thread.sleep(n * 1000L / downloadRate);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (isEmpty(form)) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
