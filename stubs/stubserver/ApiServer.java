// Stand-in for the app's HTTP API server (BaseUrl.getBaseUrl(), port 10000): answers every endpoint the
// app posts, from the in-memory StubState, in the ApiResult envelope {"code","msg","data"} with the beans'
// JSON keys. Request bodies are read by the single-letter keys the presenters send; the session comes
// from header f (header e is the user id). ".do" endpoints refuse a missing or unknown session with HTTP 401.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

import stubserver.StubState.Bill;
import stubserver.StubState.Gratuity;
import stubserver.StubState.Order;
import stubserver.StubState.Res;
import stubserver.StubState.User;

import static stubserver.StubState.*;

public final class ApiServer {
    public static final int PORT = 10000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private static final Set<String> failing = new HashSet<>();

    static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ---- hooks for tests and the start command (the real server's admin side)

    /** The SMS code last "sent" to this phone, or null. */
    public static String smsCode(String phone) {
        synchronized (LOCK) {
            String[] sent = smsCodes.get(phone);
            return sent == null ? null : sent[0];
        }
    }

    /** Sets a user's pay balance; a rise is announced on the socket as "recharged" (a=7). */
    public static void setBalance(long userId, long pay) {
        synchronized (LOCK) {
            User u = users.get(userId);
            long old = u.pay;
            u.pay = pay;
            if (pay > old) SignalServer.send(userId, map("a", "7", "d", String.valueOf(pay)));
        }
    }

    /** Passes every review of the user: profile fields, photos and videos, and an anchor application. */
    public static void approve(long userId) {
        synchronized (LOCK) {
            User u = users.get(userId);
            for (int i = 0; i < u.audit.length; i++) if (u.audit[i] == 1) u.audit[i] = 2;
            for (Res r : u.images) r.state = 2;
            for (Res r : u.videos) r.state = 2;
            if (u.authState == 1) {
                u.authState = 2;
                u.type = 2;
                Res photo = new Res();
                photo.url = u.authPortrait;
                photo.state = 2;
                photo.type = u.images.stream().anyMatch(r -> r.type == 1) ? 0 : 1;
                u.images.add(photo);
                Res video = new Res();
                video.url = u.authVideo;
                video.state = 2;
                u.videos.add(video);
            }
        }
    }

    /** The next request to this endpoint (as "u/user/grade_price/list.do") is answered with a server error. */
    public static void failNext(String path) {
        synchronized (LOCK) {
            failing.add(path);
        }
    }

    /** 1 normal, 2 frozen. */
    public static void setAccountStatus(long userId, int accountStatus) {
        synchronized (LOCK) {
            users.get(userId).accountStatus = accountStatus;
        }
    }

    public static void setLatestVersion(int code, String name, String url, String info, int updateMethod) {
        synchronized (LOCK) {
            version = map("a", 1, "b", name, "c", code, "e", info, "f", url, "g", 6, "i", updateMethod);
        }
    }

    /** The reports received so far (keys as sent: a type, b content, c reporter, d target, e images). */
    public static List<Map<String, Object>> reports() {
        synchronized (LOCK) {
            return new ArrayList<>(reports);
        }
    }

    /**
     * The IM server's profile of an IM account, as this server registers its users there (nickname and
     * avatar, kept up to date), or null for an account it does not hold. The IM stand-in reads it.
     */
    public static String[] imProfile(String account) {
        synchronized (LOCK) {
            for (User u : users.values()) if (!u.cancelled && u.account().equals(account)) return new String[]{u.nickname, u.avatar};
            return null;
        }
    }

    // ---- request plumbing

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static ApiError err(int code, String msg) {
        return new ApiError(code, msg);
    }

    static final class Req {
        final JsonObject body;
        final User user;

        Req(JsonObject body, User user) {
            this.body = body;
            this.user = user;
        }

        String s(String k) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long l(String k) {
            String v = s(k);
            try {
                return Long.parseLong(v.trim());
            } catch (RuntimeException e) {
                throw err(10001, "参数错误");
            }
        }

        int i(String k, int def) {
            String v = s(k);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw err(10001, "参数错误");
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (RuntimeException e) {
                return 0;
            }
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) throw err(10001, "参数错误");
            return v;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] in = ex.getRequestBody().readAllBytes();
        Function<Req, Object> route = routes.get(path);
        int http = 200;
        Map<String, Object> out;
        if (route == null) {
            http = 404;
            out = envelope(404, "接口不存在", null);
        } else {
            synchronized (LOCK) {
                User user = bySession(ex.getRequestHeaders().getFirst("f"));
                String e = ex.getRequestHeaders().getFirst("e");
                if (user != null && e != null && !e.equals(String.valueOf(user.id))) user = null;
                if (path.endsWith(".do") && user == null) {
                    http = 401;
                    out = envelope(401, "登录已失效，请重新登录", null);
                } else if (failing.remove(path)) {
                    out = envelope(500, "服务器错误", null);
                } else {
                    try {
                        Object data = route.apply(new Req(parse(new String(in, StandardCharsets.UTF_8)), user));
                        out = envelope(0, "success", data == null ? new LinkedHashMap<>() : data);
                    } catch (ApiError error) {
                        out = envelope(error.code, error.getMessage(), null);
                    } catch (RuntimeException error) {
                        error.printStackTrace();
                        out = envelope(500, "服务器错误", null);
                    }
                }
            }
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    /** A JSON body, or a form body, or nothing. */
    private static JsonObject parse(String body) {
        String b = body.trim();
        if (b.startsWith("{")) return JsonParser.parseString(b).getAsJsonObject();
        JsonObject o = new JsonObject();
        for (String pair : b.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) o.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return o;
    }

    private static User target(Req r, String key) {
        User u = user(r.l(key));
        if (u == null) throw err(10002, "用户不存在");
        return u;
    }

    private static <T> List<T> page(List<T> all, Req r, String pageKey, String sizeKey) {
        int size = Math.max(1, r.i(sizeKey, 10)), from = (Math.max(1, r.i(pageKey, 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static void checkPwd(String pwd) {
        if (pwd == null || pwd.length() < 8 || pwd.length() > 16) throw err(20006, "请输入8-16位密码");
    }

    private static void checkCode(String phone, String code) {
        if (!takeSmsCode(phone, code)) throw err(20007, "验证码错误或已过期");
    }

    private static long dayStart(boolean week) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (week) c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (c.getTimeInMillis() > System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, -7);
        return c.getTimeInMillis();
    }

    /** Idle first, then do-not-disturb, busy and offline. */
    private static final Comparator<User> BY_STATUS = Comparator.comparingInt((User u) -> {
        int s = status(u);
        return s == 1 ? 0 : s == 3 ? 1 : s == 2 ? 2 : 3;
    }).thenComparingLong(u -> u.id);

    private static List<User> ofType(int type) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) if (!u.cancelled && u.type == type) list.add(u);
        return list;
    }

    private static Map<String, Object> dynamic(User u) {
        Map<String, Object> m = base(u);
        m.put("f", price(u.videoGrade));
        return m;
    }

    private static List<Object> dynamics(List<User> list) {
        List<Object> out = new ArrayList<>();
        for (User u : list) out.add(dynamic(u));
        return out;
    }

    /** A follow or fan row: g is my remark, h whether the other side's follow goes the other way. */
    private static Map<String, Object> followRow(User me, User other, boolean followsList) {
        Map<String, Object> m = dynamic(other);
        m.put("g", me.remarks.getOrDefault(other.id, ""));
        m.put("h", (followsList ? other.follows.contains(me.id) : me.follows.contains(other.id)) ? 1 : 0);
        return m;
    }

    private static Map<String, Object> userInfo(User u) {
        Map<String, Object> m = base(u);
        m.putAll(map("f", u.sex, "g", u.intro, "h", u.birth, "i", u.follows.stream().filter(id -> user(id) != null).count(),
                "j", fansOf(u.id).size(), "k", u.pay, "l", u.income, "m", u.sfz, "n", u.yhk, "o", u.zfb,
                "p", u.phone, "q", u.accountStatus));
        return m;
    }

    private static Map<String, Object> res(Res r, boolean own) {
        return own ? map("a", r.id, "b", r.url, "c", r.state, "d", r.type) : map("a", r.id, "b", r.url, "c", r.type);
    }

    private static List<Object> passed(List<Res> list) {
        List<Object> out = new ArrayList<>();
        list.stream().filter(r -> r.state == 2).sorted(Comparator.comparingInt((Res r) -> -r.type))
                .forEach(r -> out.add(res(r, false)));
        return out;
    }

    private static Map<String, Object> orderBean(Order o) {
        User caller = users.get(o.caller), callee = users.get(o.callee);
        return map("orderId", o.id, "callType", o.type, "userId", String.valueOf(caller.id),
                "targetUserId", String.valueOf(callee.id), "account", caller.account(), "targetAccount", callee.account(),
                "avatar", caller.avatar, "nickname", caller.nickname, "targetAvatar", callee.avatar,
                "targetNickname", callee.nickname, "balance", String.valueOf(caller.pay));
    }

    private static Map<String, Object> billBean(Bill b) {
        User owner = users.get(b.owner), other = users.get(b.target);
        return map("a", b.id, "b", owner.nickname, "c", owner.avatar, "d", other == null ? null : other.nickname,
                "e", other == null ? null : other.avatar, "f", b.number, "g", b.op, "h", b.tx, "i", b.diamonds,
                "j", b.callTime, "k", b.payType, "l", b.price, "m", b.withdrawalState, "n", time(b.time));
    }

    // ---- endpoints

    static {
        // start-up and account
        routes.put("u/sms/send", r -> {
            String phone = r.s("a");
            if (phone == null || !phone.matches("1\\d{10}")) throw err(20009, "手机号码格式不正确");
            String[] last = smsCodes.get(phone);
            if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < 60_000)
                throw err(20008, "验证码发送过于频繁，请稍后再试");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            // The code is only printed to this process's console and kept in smsCodes. No text
            // message goes out, so tests read the code back through smsCode(phone).
            System.out.println("[stub sms] " + phone + " code " + code);
            return null;
        });
        routes.put("u/opr/login", r -> {
            String phone = r.s("account"), pwd = r.s("pwd"), code = r.s("smsCode");
            if (phone == null || !phone.matches("1\\d{10}")) throw err(20002, "请输入正确的手机号");
            User u = byPhone(phone);
            switch (r.i("loginType", -1)) {
                case 0: // register
                    if (u != null) throw err(20001, "该手机号已注册");
                    checkPwd(pwd);
                    checkCode(phone, code);
                    u = newUser(phone);
                    u.pwd = pwd;
                    break;
                case 1: // password
                    if (u == null) throw err(20003, "账号不存在");
                    if (u.pwd == null) throw err(20005, "该账号未设置密码，请使用验证码登录");
                    if (!u.pwd.equals(pwd)) throw err(20004, "账号或密码错误");
                    break;
                case 2: // SMS code: an unknown number gets an account
                    checkCode(phone, code);
                    if (u == null) u = newUser(phone);
                    break;
                case 3: // reset password
                    if (u == null) throw err(20003, "账号不存在");
                    checkPwd(pwd);
                    checkCode(phone, code);
                    u.pwd = pwd;
                    break;
                default:
                    throw err(10001, "参数错误");
            }
            if (r.s("lat") != null) {
                u.lat = r.d("lat");
                u.lng = r.d("lng");
            }
            if (r.s("province") != null) u.province = r.s("province");
            if (r.s("city") != null) u.city = r.s("city");
            if (u.status == 4) u.status = 1;
            return map("a", u.id, "b", u.nickname, "c", u.avatar, "d", u.type, "e", newSession(u),
                    "f", u.accountStatus, "g", u.account(), "h", u.pwd == null ? 2 : 1, "i", status(u));
        });
        routes.put("u/user/query_yunxin_id.do", r -> map("account", r.user.account(), "token", r.user.imToken));
        routes.put("u/user/query_user_center.do", r -> userInfo(r.user));
        routes.put("u/ali/sts.do", r -> {
            String[] c = OssServer.issue();
            return map("a", c[0], "b", c[1], "c", c[2]);
        });
        routes.put("u/version/check_version", r -> new LinkedHashMap<>(version));
        routes.put("u/user/set_up_status.do", r -> {
            r.user.status = r.i("b", r.user.status);
            return null;
        });
        routes.put("u/opr/update_password.do", r -> {
            if (r.l("a") != r.user.id) throw err(10001, "参数错误");
            checkPwd(r.s("b"));
            r.user.pwd = r.s("b");
            return null;
        });
        routes.put("u/user_info/query_audit_status.do", r -> {
            int[] a = r.user.audit;
            return map("a", a[0], "b", a[1], "c", a[2], "d", a[3], "e", a[4]);
        });
        routes.put("u/user_info/update.do", r -> {
            User u = r.user;
            String[] keys = {"b", "c", "f", "d", "e"}; // nickname, avatar, intro, birthday, gender
            for (int i = 0; i < keys.length; i++)
                if (r.s(keys[i]) != null && u.audit[i] == 1) throw err(10004, "资料审核中，请耐心等待");
            if (r.s("b") != null) u.nickname = r.s("b");
            if (r.s("c") != null) u.avatar = OssServer.urlOf(r.s("c"));
            if (r.s("f") != null) u.intro = r.s("f");
            if (r.s("d") != null) u.birth = r.s("d");
            if (r.s("e") != null) u.sex = r.i("e", 0);
            for (int i = 0; i < keys.length; i++) if (r.s(keys[i]) != null) u.audit[i] = 1;
            return null;
        });
        routes.put("u/user/cancel_account.do", r -> {
            r.user.cancelled = true;
            sessions.values().removeIf(id -> id == r.user.id);
            return null;
        });

        // anchor programme
        routes.put("u/user/video/query_auth_audit_status.do", r -> map("a", r.user.authState, "b", r.user.authState));
        routes.put("u/opr/upload_auth_audit_info.do", r -> {
            if (r.user.authState == 1) throw err(10006, "已提交申请，等待审核");
            r.user.authPortrait = OssServer.urlOf(r.need("b"));
            r.user.authVideo = OssServer.urlOf(r.need("c"));
            r.user.authState = 1;
            return null;
        });
        routes.put("u/user/grade_price/list.do", r -> {
            int type = r.i("b", 1), mine = type == 1 ? r.user.videoGrade : r.user.voiceGrade;
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> g : grades.values())
                if ((Integer) g.get("c") == type) {
                    Map<String, Object> m = new LinkedHashMap<>(g);
                    m.put("d", (Integer) g.get("a") == mine ? 1 : 0);
                    out.add(m);
                }
            return out;
        });
        routes.put("u/user_info/set_up_price.do", r -> {
            Map<String, Object> g = grades.get(r.i("b", 0));
            if (g == null) throw err(10002, "价格档位不存在");
            if (r.user.type != 2) throw err(10001, "仅主播可设置价格");
            if ((Integer) g.get("c") == 1) r.user.videoGrade = (Integer) g.get("a");
            else r.user.voiceGrade = (Integer) g.get("a");
            return null;
        });
        routes.put("u/video/opr/add_video.do", r -> {
            Res v = new Res();
            v.url = OssServer.urlOf(r.need("b"));
            r.user.videos.add(v);
            return null;
        });
        routes.put("u/user/video/delete.do", r -> {
            long id = r.l("a");
            if (!r.user.videos.removeIf(v -> v.id == id)) throw err(10002, "视频不存在");
            return null;
        });
        routes.put("u/user/image/set_cover_image.do", r -> {
            long id = r.l("a");
            Res cover = r.user.images.stream().filter(i -> i.id == id).findFirst().orElse(null);
            if (cover == null) throw err(10002, "图片不存在");
            if (cover.state == 1) throw err(10003, "审核中的图片不能设为封面");
            for (Res i : r.user.images) i.type = i == cover ? 1 : 0;
            return null;
        });
        routes.put("u/user/image/delete_batch.do", r -> {
            JsonElement ids = r.body.get("a");
            if (ids == null || !ids.isJsonArray()) throw err(10001, "参数错误");
            for (JsonElement id : ids.getAsJsonArray()) r.user.images.removeIf(i -> i.id == id.getAsLong());
            return null;
        });
        routes.put("u/user/video/query_user_video.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Res v : r.user.videos) out.add(res(v, true));
            return out;
        });
        routes.put("u/opr/image/insert_batch.do", r -> {
            JsonElement urls = r.body.get("b");
            if (urls == null || !urls.isJsonArray() || urls.getAsJsonArray().size() == 0) throw err(10001, "参数错误");
            for (JsonElement url : urls.getAsJsonArray()) {
                Res i = new Res();
                i.url = OssServer.urlOf(url.getAsString());
                r.user.images.add(i);
            }
            return null;
        });
        routes.put("u/user/image/query_images.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Res i : r.user.images) out.add(res(i, true));
            return out;
        });

        // home, search and rankings
        routes.put("u/user/home_menu/list", r -> new ArrayList<>(homeMenu));
        routes.put("u/user/index/query_banner", r -> {
            int type = r.i("a", 0) == 2 ? 2 : 1, area = r.i("c", 1);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> b : banners)
                if ((Integer) b.get("userType") == type && (Integer) b.get("area") == area)
                    out.add(map("a", b.get("a"), "b", b.get("b"), "c", b.get("c"), "d", b.get("d")));
            return out;
        });
        routes.put("u/user/index/query_user_custom", r -> {
            int tab = r.i("c", 0);
            List<User> list = ofType(r.i("d", 0) == 2 ? 1 : 2);
            if (r.i("d", 0) != 2) list.removeIf(u -> !u.tabs.contains(tab));
            list.sort(BY_STATUS);
            return dynamics(page(list, r, "a", "b"));
        });
        routes.put("u/user/index/query_user_follow.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Long id : r.user.follows) if (user(id) != null) out.add(followRow(r.user, user(id), true));
            return page(out, r, "a", "b");
        });
        routes.put("u/user/index/query_user_register", r -> {
            List<User> list = ofType(r.i("c", 2) == 1 ? 1 : 2);
            list.sort(Comparator.comparingLong((User u) -> -u.created).thenComparingLong(u -> -u.id));
            return dynamics(page(list, r, "a", "b"));
        });
        routes.put("u/user/index/query_user_active", r -> {
            List<User> list = ofType(r.i("c", 0) == 2 ? 1 : 2);
            list.sort(BY_STATUS);
            return dynamics(page(list, r, "a", "b"));
        });
        routes.put("u/user/index/query_user_recharge.do", r -> {
            List<User> list = ofType(1);
            list.sort(Comparator.comparingLong((User u) -> -amount(u.id, 0, 0)).thenComparingLong(u -> u.id));
            return dynamics(page(list, r, "a", "b"));
        });
        routes.put("u/user/search_user", r -> {
            String key = r.need("c").trim();
            List<Object> out = new ArrayList<>();
            for (User u : users.values())
                if (!u.cancelled && (u.nickname != null && u.nickname.contains(key) || String.valueOf(u.id).equals(key)))
                    out.add(base(u));
            return page(out, r, "a", "b");
        });
        routes.put("u/top", r -> {
            List<Object> out = new ArrayList<>();
            for (long[] e : ranking(r.i("c", 1))) {
                User u = users.get(e[0]);
                out.add(map("a", u.id, "b", u.nickname, "c", u.avatar, "d", status(u)));
            }
            return page(out, r, "a", "b");
        });
        routes.put("u/top/honor", r -> {
            if (r.user == null) return map("c", 0);
            int type = r.i("c", 1);
            List<long[]> list = ranking(type);
            long mine = amount(r.user.id, type <= 2 ? 0 : 1, dayStart(type % 2 == 0));
            long gap = list.stream().anyMatch(e -> e[0] == r.user.id) ? 0
                    : list.size() < 30 ? 1 : list.get(list.size() - 1)[1] + 1 - mine;
            return map("a", r.user.nickname, "b", r.user.avatar, "c", gap);
        });

        // profiles
        routes.put("u/user/profile/query_user_profile", r -> {
            User t = target(r, "b"), me = r.user != null ? r.user : r.s("a") == null ? null : user(r.l("a"));
            Map<String, Object> m = base(t);
            String distance = me == null || me.lat == 0 && me.lng == 0 || t.lat == 0 && t.lng == 0 ? "--"
                    : String.format("%.1f", km(me.lat, me.lng, t.lat, t.lng));
            m.putAll(map("f", t.sex == null ? 0 : t.sex, "g", t.intro, "h", age(t.birth), "i", price(t.videoGrade),
                    "j", price(t.voiceGrade), "k", t.province, "l", t.city, "m", distance,
                    "n", t.follows.stream().filter(id -> user(id) != null).count(), "o", fansOf(t.id).size(),
                    "p", me != null && me.follows.contains(t.id) ? 1 : 0, "q", me == null ? null : me.remarks.get(t.id),
                    "r", t.account()));
            return m;
        });
        routes.put("u/user/profile/query_user_images", r -> passed(target(r, "b").images));
        routes.put("u/user/profile/query_user_videos", r -> passed(target(r, "b").videos));
        routes.put("u/user/profile/query_gratuity_list", r -> {
            long owner = r.l("d");
            List<Object> out = new ArrayList<>();
            for (int i = gratuities.size() - 1; i >= 0; i--) {
                Gratuity g = gratuities.get(i);
                if (g.to != owner) continue;
                Map<String, Object> gift = gifts.get(g.giftId);
                out.add(map("a", gift.get("c"), "b", gift.get("e"), "c", time(g.time)));
            }
            return page(out, r, "a", "b");
        });

        // follows, blacklist, remarks, reports
        routes.put("u/user/follow/add_follow.do", r -> {
            User t = target(r, "b");
            if (t.id == r.user.id) throw err(10001, "不能关注自己");
            r.user.follows.add(t.id);
            return null;
        });
        routes.put("u/user/follow/cancel_follow.do", r -> {
            long id = r.l("b");
            r.user.follows.remove(id);
            r.user.remarks.remove(id);
            return null;
        });
        routes.put("u/user/follow/query_user_fan.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Long id : fansOf(r.user.id)) out.add(followRow(r.user, user(id), false));
            return page(out, r, "a", "b");
        });
        routes.put("u/opr/follow/update_note.do", r -> {
            User t = target(r, "b");
            if (!r.user.follows.contains(t.id)) throw err(10001, "关注后才能修改备注");
            String note = r.s("c");
            if (note == null || note.trim().isEmpty()) r.user.remarks.remove(t.id);
            else r.user.remarks.put(t.id, note.trim());
            return null;
        });
        routes.put("u/user/black/add_black.do", r -> {
            User t = target(r, "b");
            if (t.id == r.user.id) throw err(10001, "不能拉黑自己");
            r.user.blacks.add(t.id);
            return null;
        });
        routes.put("u/user/black/cancel_black.do", r -> {
            r.user.blacks.remove(r.l("b"));
            return null;
        });
        routes.put("u/user/black/query_user_black.do", r -> {
            List<Object> out = new ArrayList<>();
            for (Long id : r.user.blacks) {
                User u = user(id);
                if (u == null) continue;
                Map<String, Object> m = base(u);
                m.put("f", u.intro == null ? "" : u.intro);
                out.add(m);
            }
            return page(out, r, "a", "b");
        });
        routes.put("u/user_report/opr/add_report.do", r -> {
            target(r, "d");
            Map<String, Object> report = map("a", r.i("a", 0), "b", r.need("b"), "c", r.user.id, "d", r.l("d"),
                    "e", r.s("e"), "time", now());
            reports.add(report);
            System.out.println("[stub api] report " + report);
            return null;
        });
        routes.put("u/sensitive_word/check.do", r -> {
            String text = r.need("c");
            return map("a", sensitiveWords.stream().anyMatch(text::contains) ? 1 : 0);
        });

        // gifts and calls
        routes.put("o/gratuity/list.do", r -> new ArrayList<>(gifts.values()));
        routes.put("u/user/account/query_account_info.do", r -> map("a", r.user.id, "b", r.user.pay, "c", r.user.income));
        routes.put("o/gratuity.do", r -> {
            User to = target(r, "b");
            Map<String, Object> gift = gifts.get(r.i("e", 0));
            if (gift == null) throw err(10002, "礼物不存在");
            int count = Math.max(1, r.i("f", 1)), scene = r.i("d", 3), cost = (Integer) gift.get("b") * count;
            if (r.user.pay < cost) throw err(30011, "余额不足，请及时充值");
            Order o = r.s("c") == null ? null : orders.get(r.s("c"));
            if (o != null && o.caller == r.user.id && live(o) && r.user.pay - cost < o.price)
                throw err(30012, "通话余额不足，请及时充值");
            gift(r.user, to, (Integer) gift.get("a"), count, Math.min(3, Math.max(1, scene)));
            SignalServer.send(to.id, map("a", String.valueOf(3 + Math.min(3, Math.max(1, scene))), "b", String.valueOf(r.user.id)));
            return map("a", String.valueOf(r.user.pay));
        });
        routes.put("o/create.do", r -> {
            User callee = target(r, "b");
            int type = r.i("c", 1) == 2 ? 2 : 1;
            if (callee.id == r.user.id || callee.type != 2) throw err(10001, "只能呼叫主播");
            if (r.user.pay < price(type == 1 ? callee.videoGrade : callee.voiceGrade)) throw err(30007, "当前余额不足");
            if (liveOrderOf(callee.id) != null || liveOrderOf(r.user.id) != null) throw err(30008, "对方正在通话中，请稍后再试");
            if (callee.status == 3) throw err(30009, "对方设置了勿扰");
            Order o = newOrder(r.user, callee, type);
            SignalServer.send(callee.id, map("a", String.valueOf(type), "b", o.id, "e", String.valueOf(type)));
            return orderBean(o);
        });
        routes.put("o/valid/order.do", r -> {
            Order o = orders.get(r.need("a"));
            if (o == null || !live(o) || o.started != 0 || o.caller != r.user.id && o.callee != r.user.id)
                throw err(30010, "通话已结束");
            return orderBean(o);
        });
        routes.put("o/finish.do", r -> {
            Order o = orders.get(r.need("a"));
            if (o == null || o.caller != r.user.id && o.callee != r.user.id) throw err(10002, "订单不存在");
            if (!o.over) finish(o);
            int seconds = callSeconds(o);
            return map("time", o.started == 0 ? null : String.format("%02d:%02d", seconds / 60, seconds % 60),
                    "domin", String.valueOf(o.spent));
        });
        routes.put("u/porn/prop.do", r -> map("a", propOn, "b", propSeconds));

        // wallet, payments and cards
        routes.put("u/user/recharge_config/list.do", r -> new ArrayList<>(recharges.values()));
        routes.put("u/user/bill/query_bill_list.do", r -> {
            List<Object> out = new ArrayList<>();
            for (int i = bills.size() - 1; i >= 0; i--) if (bills.get(i).owner == r.user.id) out.add(billBean(bills.get(i)));
            return page(out, r, "a", "b");
        });
        routes.put("u/account/opr/with_drawal.do", r -> {
            User u = r.user;
            if (u.accountStatus == 2) throw err(10005, "账号已冻结");
            if (u.type != 2) throw err(10001, "仅主播可提现");
            if (u.zfb != 1) throw err(30020, "请先绑定支付宝");
            if (u.income <= 0) throw err(30021, "暂无可提现钻石");
            Bill b = bill(u.id, 0, 0, 5, (int) u.income);
            b.price = u.income;
            b.payType = 2;
            b.withdrawalState = 1;
            u.income = 0;
            return null;
        });
        routes.put("u/user/sign/query_alipay_sign_app.do", r -> {
            Map<String, Object> pack = recharges.get(r.i("b", 0));
            if (pack == null) throw err(10002, "充值套餐不存在");
            String tradeNo = "P" + System.currentTimeMillis() + payOrders.size();
            payOrders.add(map("user", r.user.id, "pack", pack.get("a"), "tradeNo", tradeNo, "state", "unpaid"));
            // The returned order string has no sign parameter, and Alipay's app payment needs one,
            // so the Alipay SDK cannot complete this payment. The pay order just stays in
            // payOrders as unpaid.
            return map("a", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + tradeNo + "&total_amount=" + pack.get("b"));
        });
        // Likewise, this auth string is unsigned and has a random target_id, so Alipay's account
        // authorisation will not accept it. Binding here goes through bind_alipay.do, which only
        // checks that field d is present.
        routes.put("u/user/user_alipay/query_alipay_sign.do",
                r -> map("a", "apiname=com.alipay.account.auth&app_name=mc&auth_type=AUTHACCOUNT&target_id=" + UUID.randomUUID()));
        routes.put("u/user_alipay/bind_alipay.do", r -> {
            r.need("d");
            r.user.zfb = 1;
            return null;
        });
        routes.put("u/opr/user_alipay/unbind_alipay.do", r -> {
            checkCode(r.need("b"), r.s("c"));
            r.user.zfb = 0;
            return null;
        });
        routes.put("u/bank/list.do", r -> new ArrayList<>(banks));
        routes.put("u/opr/user_bank/insert.do", r -> {
            for (String k : new String[]{"b", "c", "d", "e", "f", "g"}) r.need(k);
            checkCode(r.s("g"), r.s("h"));
            cards.add(map("user", r.user.id, "kind", "bank", "img", r.s("b"), "name", r.s("c"), "idNumber", r.s("d"),
                    "bank", r.s("e"), "card", r.s("f"), "phone", r.s("g")));
            r.user.yhk = 1;
            return null;
        });
        routes.put("u/opr/user_card/insert.do", r -> {
            for (String k : new String[]{"b", "c", "d", "e"}) r.need(k);
            cards.add(map("user", r.user.id, "kind", "id", "front", r.s("b"), "back", r.s("c"), "name", r.s("d"),
                    "idNumber", r.s("e"), "address", r.s("f"), "validity", r.s("g")));
            r.user.sfz = 1;
            return null;
        });
    }

    /** {userId, amount} of the top 30 spenders (types 1, 2: day, week) or earners (3, 4) with any amount. */
    private static List<long[]> ranking(int type) {
        int op = type <= 2 ? 0 : 1;
        long since = dayStart(type % 2 == 0);
        List<long[]> list = new ArrayList<>();
        for (User u : users.values()) {
            long sum = u.cancelled || u.type != (op == 0 ? 1 : 2) ? 0 : amount(u.id, op, since);
            if (sum > 0) list.add(new long[]{u.id, sum});
        }
        list.sort((x, y) -> Long.compare(y[1], x[1]));
        return list.size() > 30 ? list.subList(0, 30) : list;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private ApiServer() {
    }
}
