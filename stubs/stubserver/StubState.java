// Stand-in for the app server's data store (the real one is a remote service that can't be had here):
// accounts, sessions, profiles with review states, follows, blacklists, media, orders and calls, gifts,
// wallets and bills, kept in memory and shared by ApiServer and SignalServer. Seed data is at the bottom.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class StubState {
    /** Every reader and writer of the state below holds this lock. */
    static final Object LOCK = new Object();

    static final Map<Long, User> users = new LinkedHashMap<>();
    static final Map<String, Long> sessions = new HashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final List<Bill> bills = new ArrayList<>();
    static final List<Gratuity> gratuities = new ArrayList<>();
    static final List<Map<String, Object>> reports = new ArrayList<>();
    static final List<Map<String, Object>> cards = new ArrayList<>();
    static final List<Map<String, Object>> payOrders = new ArrayList<>();
    /** phone -> {code, sent millis} */
    static final Map<String, String[]> smsCodes = new HashMap<>();
    /** porn-review capture settings handed to the callee of a video call: on/off and seconds */
    static int propOn = 1;
    static String propSeconds = "30";
    /** the latest published app version */
    static Map<String, Object> version;

    static final Map<Integer, Map<String, Object>> gifts = new LinkedHashMap<>();
    static final Map<Integer, Map<String, Object>> grades = new LinkedHashMap<>();
    static final Map<Integer, Map<String, Object>> recharges = new LinkedHashMap<>();
    static final List<Map<String, Object>> banks = new ArrayList<>();
    static final List<Map<String, Object>> banners = new ArrayList<>();
    static final List<Map<String, Object>> homeMenu = new ArrayList<>();
    static final List<String> sensitiveWords = new ArrayList<>();

    private static long nextUserId = 30001, nextResId = 1, nextBillId = 1, orderSeq;
    private static final long ORDER_BASE = System.currentTimeMillis() / 1000 * 1000;

    static final class User {
        final long id;
        String phone, pwd, nickname, avatar, intro, birth, province, city, imToken, authPortrait, authVideo;
        Integer sex;
        int type = 1, status = 1, accountStatus = 1, videoGrade = 1, voiceGrade = 6, sfz, yhk, zfb, authState;
        /** review state of nickname, avatar, intro, birthday, gender: 0 never set, 1 in review, 2 passed */
        final int[] audit = new int[5];
        long pay, income, created = System.currentTimeMillis();
        double lat, lng;
        boolean cancelled, connected;
        final Set<Long> follows = new LinkedHashSet<>(), blacks = new LinkedHashSet<>();
        final Map<Long, String> remarks = new HashMap<>();
        final List<Res> images = new ArrayList<>(), videos = new ArrayList<>();
        final Set<Integer> tabs = new HashSet<>();

        User(long id) {
            this.id = id;
        }

        /** the IM account: the user id as text */
        String account() {
            return String.valueOf(id);
        }
    }

    /** a photo or show video: state 1 in review, 2 passed; type 1 = cover */
    static final class Res {
        long id = nextResId++;
        String url;
        int state = 1, type;
    }

    static final class Order {
        String id;
        long caller, callee, created = System.currentTimeMillis(), started, ended;
        int type, price, minutes, maxF, warnedMinute;
        long spent;
        boolean over;
        Bill callerBill, calleeBill;
    }

    static final class Bill {
        long id = nextBillId++, owner, target, price, time = System.currentTimeMillis();
        int op, tx, diamonds, callTime, payType, withdrawalState;
        String number = "B" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
    }

    static final class Gratuity {
        long from, to, time = System.currentTimeMillis();
        int giftId;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- accounts and sessions

    static User user(long id) {
        User u = users.get(id);
        return u == null || u.cancelled ? null : u;
    }

    static User byPhone(String phone) {
        for (User u : users.values()) if (!u.cancelled && phone.equals(u.phone)) return u;
        return null;
    }

    static User newUser(String phone) {
        User u = new User(nextUserId++);
        u.phone = phone;
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.imToken = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        return u;
    }

    /** A login starts a new session and ends the user's earlier ones. */
    static String newSession(User u) {
        sessions.values().removeIf(id -> id == u.id);
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, u.id);
        return s;
    }

    static User bySession(String session) {
        Long id = session == null ? null : sessions.get(session);
        return id == null ? null : user(id);
    }

    /** Checks and uses up the code last sent to this phone (valid for 5 minutes). */
    static boolean takeSmsCode(String phone, String code) {
        String[] sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || code == null || !sent[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > 5 * 60_000) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ---- what the lists show

    /** Shown state: 2 (busy) during a call, else what the user set: 1 idle, 3 do-not-disturb, 4 offline. */
    static int status(User u) {
        return liveOrderOf(u.id) != null ? 2 : u.status;
    }

    static Map<String, Object> base(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", u.id);
        m.put("b", u.type);
        m.put("c", status(u));
        m.put("d", u.nickname);
        m.put("e", u.avatar);
        return m;
    }

    static int price(int gradeId) {
        Map<String, Object> g = grades.get(gradeId);
        return g == null ? 0 : (Integer) g.get("b");
    }

    static Set<Long> fansOf(long id) {
        Set<Long> fans = new LinkedHashSet<>();
        for (User u : users.values()) if (!u.cancelled && u.follows.contains(id)) fans.add(u.id);
        return fans;
    }

    static int age(String birth) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(birth);
            return (int) ((System.currentTimeMillis() - d.getTime()) / (365.2425 * 24 * 3600_000L));
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- money: every balance change goes through here and leaves a bill on each side

    static Bill bill(long owner, long target, int op, int tx, int diamonds) {
        Bill b = new Bill();
        b.owner = owner;
        b.target = target;
        b.op = op;
        b.tx = tx;
        b.diamonds = diamonds;
        bills.add(b);
        return b;
    }

    /** Moves diamonds from a user's pay balance to another's income; tx is the bill type of both sides. */
    static void transfer(User from, User to, int amount, int tx) {
        from.pay -= amount;
        to.income += amount;
        bill(from.id, to.id, 0, tx, amount);
        bill(to.id, from.id, 1, tx, amount);
    }

    static Map<String, Object> gift(User from, User to, int giftId, int count, int scene) {
        int cost = (Integer) gifts.get(giftId).get("b") * count;
        transfer(from, to, cost, 10 + scene);
        for (int i = 0; i < count; i++) {
            Gratuity g = new Gratuity();
            g.from = from.id;
            g.to = to.id;
            g.giftId = giftId;
            gratuities.add(g);
        }
        return gifts.get(giftId);
    }

    // ---- calls

    static Order newOrder(User caller, User callee, int type) {
        Order o = new Order();
        o.id = String.valueOf(ORDER_BASE + ++orderSeq);
        o.caller = caller.id;
        o.callee = callee.id;
        o.type = type;
        o.price = price(type == 1 ? callee.videoGrade : callee.voiceGrade);
        orders.put(o.id, o);
        return o;
    }

    /** A call that rings for a minute without being answered or cancelled is over. */
    static boolean live(Order o) {
        if (!o.over && o.started == 0 && System.currentTimeMillis() - o.created > 60_000) end(o);
        return !o.over;
    }

    static Order liveOrderOf(long userId) {
        for (Order o : orders.values()) if ((o.caller == userId || o.callee == userId) && live(o)) return o;
        return null;
    }

    static void end(Order o) {
        o.over = true;
        o.ended = System.currentTimeMillis();
    }

    /** Ends a call, billing the minutes begun before the end. */
    static void finish(Order o) {
        if (o.started != 0) billCall(o, o.maxF);
        end(o);
        if (o.callerBill != null) o.callerBill.callTime = o.calleeBill.callTime = callSeconds(o);
    }

    /**
     * Bills every minute begun by the f-th 30 s interval of a started call: the caller pays the order's
     * price per minute and the anchor earns it. Returns false when the caller can't pay a minute that is due.
     */
    static boolean billCall(Order o, int f) {
        User caller = users.get(o.caller), callee = users.get(o.callee);
        o.maxF = Math.max(o.maxF, f);
        int due = o.maxF / 2 + 1;
        boolean paid = true;
        while (o.minutes < due) {
            if (caller.pay < o.price) {
                paid = false;
                break;
            }
            caller.pay -= o.price;
            callee.income += o.price;
            o.minutes++;
            o.spent += o.price;
        }
        int tx = o.type == 1 ? 9 : 10;
        if (o.callerBill == null && o.spent > 0) {
            o.callerBill = bill(caller.id, callee.id, 0, tx, 0);
            o.calleeBill = bill(callee.id, caller.id, 1, tx, 0);
        }
        if (o.callerBill != null) {
            o.callerBill.diamonds = o.calleeBill.diamonds = (int) o.spent;
            o.callerBill.callTime = o.calleeBill.callTime = callSeconds(o);
        }
        return paid;
    }

    static int callSeconds(Order o) {
        if (o.started == 0) return 0;
        long end = o.over ? o.ended : System.currentTimeMillis();
        return (int) Math.max(o.maxF * 30L, (end - o.started) / 1000);
    }

    // ---- rankings from real spending (types 9-13 paid out) and income (the same types earned)

    static long amount(long userId, int op, long since) {
        long sum = 0;
        for (Bill b : bills)
            if (b.owner == userId && b.op == op && b.tx >= 9 && b.tx <= 13 && b.time >= since) sum += b.diamonds;
        return sum;
    }

    // ---- seed data

    static {
        int[][] gradeRows = {{1, 20, 1}, {2, 30, 1}, {3, 40, 1}, {4, 50, 1}, {5, 60, 1},
                {6, 10, 2}, {7, 15, 2}, {8, 20, 2}, {9, 25, 2}, {10, 30, 2}};
        for (int[] g : gradeRows) grades.put(g[0], map("a", g[0], "b", g[1], "c", g[2]));
        int[][] packs = {{1, 6, 60}, {2, 30, 300}, {3, 68, 680}, {4, 128, 1280}, {5, 328, 3280}, {6, 648, 6480}};
        for (int[] p : packs) recharges.put(p[0], map("a", p[0], "b", p[1], "c", p[2]));
        String[] giftNames = {"玫瑰", "爱心", "棒棒糖", "香水", "跑车", "城堡"};
        int[] giftPrices = {10, 20, 50, 100, 500, 1000};
        for (int i = 0; i < giftNames.length; i++) {
            String pic = OssServer.seedUrl("gift/" + (i + 1) + ".png");
            gifts.put(i + 1, map("a", i + 1, "b", giftPrices[i], "c", giftNames[i], "d", pic, "e", pic,
                    "f", OssServer.URL + "/yl-portal/gift/" + (i + 1) + ".svga", "g", 1));
        }
        for (String bank : new String[]{"中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行", "交通银行"})
            banks.add(map("a", bank, "b", OssServer.seedUrl("bank/" + banks.size() + ".png")));
        homeMenu.add(map("type", 2, "tabName", "热门", "tabId", 1));
        homeMenu.add(map("type", 3, "tabName", "推荐", "tabId", 2));
        homeMenu.add(map("type", 1, "tabName", "女神", "tabId", 3));
        homeMenu.add(map("type", 1, "tabName", "萌妹", "tabId", 4));
        String h5 = "https://h5.service.example/chat/html/";
        banners.add(map("userType", 1, "area", 1, "a", 1L, "b", OssServer.seedUrl("banner/1.png"), "c", h5 + "commonProblem.html", "d", "新人福利"));
        banners.add(map("userType", 1, "area", 1, "a", 2L, "b", OssServer.seedUrl("banner/2.png"), "c", h5 + "messageReminding.html", "d", "消息提醒"));
        banners.add(map("userType", 1, "area", 2, "a", 3L, "b", OssServer.seedUrl("banner/3.png"), "c", h5 + "enterProtocol.html", "d", "主播招募"));
        banners.add(map("userType", 2, "area", 1, "a", 4L, "b", OssServer.seedUrl("banner/4.png"), "c", h5 + "commonProblem.html", "d", "主播指南"));
        for (String w : new String[]{"色情", "赌博", "毒品", "加微信", "微信号", "QQ号"}) sensitiveWords.add(w);
        version = map("a", 1, "b", "1.0.4", "c", 5, "e", "当前版本", "f", OssServer.URL + "/yl-testl/syc.apk", "g", 6, "i", 0);

        // anchors: id, phone, nickname, status, video grade, voice grade, tabs
        Object[][] anchors = {
                {10001L, "13800000001", "小雪", 1, 2, 7, new int[]{1, 3}},
                {10002L, "13800000002", "安娜", 3, 3, 8, new int[]{1, 4}},
                {10003L, "13800000003", "Lily", 4, 1, 6, new int[]{1, 2, 3}},
                {10004L, "13800000004", "糖糖", 1, 4, 9, new int[]{2, 4}}};
        for (Object[] a : anchors) {
            User u = seedUser((Long) a[0], (String) a[1], (String) a[2], 2, 2, "1998-0" + (users.size() + 1) + "-15");
            u.status = (Integer) a[3];
            u.videoGrade = (Integer) a[4];
            u.voiceGrade = (Integer) a[5];
            for (int t : (int[]) a[6]) u.tabs.add(t);
            for (int i = 1; i <= 3; i++) {
                Res r = new Res();
                r.url = OssServer.seedUrl("photo/" + u.id + "_" + i + ".png");
                r.state = 2;
                r.type = i == 1 ? 1 : 0;
                u.images.add(r);
            }
            Res v = new Res();
            v.url = OssServer.URL + "/yl-show-video/video/" + u.id + ".mp4";
            v.state = 2;
            u.videos.add(v);
            u.authState = 2;
        }
        User a1 = seedUser(20001L, "13900000001", "阿杰", 1, 1, "1990-05-20");
        User a2 = seedUser(20002L, "13900000002", "大伟", 1, 1, "1988-11-02");
        User a3 = seedUser(20003L, "13900000003", "小明", 1, 1, "1995-03-08");
        a1.pay = 5000;
        a2.pay = 3000;
        a3.pay = 100;
        a1.follows.add(10001L);
        a1.follows.add(10002L);
        a2.follows.add(10001L);
        users.get(10001L).follows.add(20001L);
        gift(a1, users.get(10001L), 5, 1, 3);
        gift(a1, users.get(10002L), 4, 2, 3);
        gift(a2, users.get(10001L), 3, 1, 3);
        gift(a2, users.get(10004L), 2, 1, 3);
        gift(a3, users.get(10003L), 1, 1, 3);
        a1.pay = 5000;
        a2.pay = 3000;
        a3.pay = 100;
    }

    private static User seedUser(long id, String phone, String nickname, int type, int sex, String birth) {
        User u = new User(id);
        u.phone = phone;
        u.pwd = "abc12345";
        u.nickname = nickname;
        u.avatar = OssServer.seedUrl("avatar/" + id + ".png");
        u.type = type;
        u.sex = sex;
        u.birth = birth;
        u.intro = "你好，我是" + nickname;
        u.province = "浙江省";
        u.city = "杭州市";
        u.lat = 30.27 + (id % 7) * 0.01;
        u.lng = 120.15 + (id % 5) * 0.01;
        u.imToken = "token" + id;
        for (int i = 0; i < 5; i++) u.audit[i] = 2;
        users.put(id, u);
        return u;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private StubState() {
    }
}
