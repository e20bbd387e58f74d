// Stand-in for the app's backend data store: the in-memory state of stubs/server (users, tokens,
// ledgers, clubs, catalogue, activities, notices...), seeded from stubs/server/data/seed.json.
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Store {

    static class User {
        int id, clubCode, isReview, isCompanyAdmin, iswx, isgzh = 1, msid = 26;
        String phone = "", pwdHash = "", md5phone = "", name = "", wxname = "", unionid = "", openid = "",
                qqid = "", headimg = "", sex = "", birthday = "", height = "", weight = "", profession = "",
                company = "", department = "", coverurl = "";
        long registertime, bikeDistance, bikeCalorie, bikeCount, bikeTime;
    }

    static class Token { int uid; long expires; }

    /** 积分 (type 1 sport, 2 sign-in, 4 app share, 6 web share) */
    static class Points { int uid, type, jf; long time; }

    /** H币 ledger entry */
    static class Coin { int uid, hcoin; String aid = "", aname = "", sm = ""; long time; }

    static class Session {
        int uid, planId, integral; long time;
        List<Map<String, Object>> items = new ArrayList<>();
    }

    static class Plan { int id, isvideo; String label = "", value = "", img = ""; List<Integer> moves = new ArrayList<>(); }

    static class Element { String img = "", instructions = ""; }

    static class Move {
        int id, type, interval, num, isvideo;
        String name = "", png = "", gif = "", place = "", profiles = " ";
        List<Element> elements = new ArrayList<>();
    }

    static class Club { int code; String name = "", profile = ""; List<String> departments = new ArrayList<>(); }

    static class Activity {
        int aid, hcoin, num, ismoney, money, days, startDays, endDays;
        String code = "", name = "", gjctime = "", company = "", gjc = "", reward = "";
        long stime, etime;   // local midnight of the first day / end of the last day
    }

    static class Join { int uid, aid, status; long time; }

    static class Order { String id; int uid, aid, money; String state = "unpaid"; long time; }

    static class Notice {
        int id, type, uid, hcoin, aid, daysAgo; String sendname = "", name = "", content = ""; long time;
    }

    static class Eval { int id; String title = "", img = ""; }

    static class EvalDone { int uid, evalId; long time; }

    static class Withdrawal { String mno; int uid, money, status; long txtime, cgtime; }

    static class Like { int from, to; String day; }

    static class SeedUser {
        String phone, pwd = "123456", name = "", company = "", department = "";
        int club, admin, review, points, hcoins;
    }

    static class Seed {
        List<Plan> plans; List<Move> moves; List<Club> clubs; List<SeedUser> users;
        List<Activity> activities; List<Notice> notices; List<Eval> evaluations;
    }

    // --- state ---
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final List<Points> points = new ArrayList<>();
    final List<Coin> coins = new ArrayList<>();
    final List<Session> sessions = new ArrayList<>();
    final Map<String, Integer> bikeUploads = new HashMap<>();   // identify -> hcoin given
    final Map<Integer, Plan> plans = new LinkedHashMap<>();
    final Map<Integer, Move> moves = new LinkedHashMap<>();
    final Map<Integer, Club> clubs = new LinkedHashMap<>();
    final Map<Integer, Activity> activities = new LinkedHashMap<>();
    final List<Join> joins = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Set<String> noticeDone = new HashSet<>();   // uid:nid claimed / joined
    final Set<String> noticeSeen = new HashSet<>();   // uid:nid looked at
    final List<Eval> evals = new ArrayList<>();
    final List<EvalDone> evalsDone = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Like> likes = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Random random = new Random();
    int nextUserId = 100, serial = 1;

    final File dataDir;
    ZoneId zone;
    Long fixedNow;

    Store(File dataDir, ZoneId zone) throws IOException {
        this.dataDir = dataDir;
        this.zone = zone;
        Seed seed = new Gson().fromJson(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()),
                StandardCharsets.UTF_8), Seed.class);
        for (Plan p : seed.plans) plans.put(p.id, p);
        for (Move m : seed.moves) moves.put(m.id, m);
        for (Club c : seed.clubs) clubs.put(c.code, c);
        evals.addAll(seed.evaluations);
        LocalDate today = today();
        for (Activity a : seed.activities) {
            a.stime = today.plusDays(a.startDays).atStartOfDay(zone).toInstant().toEpochMilli();
            a.etime = today.plusDays(a.endDays + 1).atStartOfDay(zone).toInstant().toEpochMilli() - 1000;
            activities.put(a.aid, a);
        }
        for (SeedUser s : seed.users) {
            User u = newUser(s.phone, s.pwd);
            u.registertime = now() - 30L * DAY;
            u.name = s.name;
            u.clubCode = s.club;
            u.isCompanyAdmin = s.admin;
            u.isReview = s.review;
            u.company = s.company;
            u.department = s.department;
            for (int left = s.points, d = 1; left > 0; left -= 100, d++) {
                addPoints(u.id, 1, Math.min(100, left), now() - d * DAY);   // at most 100 a day, on earlier days
            }
            if (s.hcoins > 0) addCoin(u.id, s.hcoins, "", "注册奖励", "", now() - DAY);
        }
        for (Notice n : seed.notices) {
            n.time = now() - n.daysAgo * DAY;   // uid 0: for every user
            if (n.type == 5) {
                Activity a = activities.get(n.aid);
                n.name = a.name;
                n.hcoin = a.hcoin;
                n.content = noticeContent(n.hcoin, a.name, a.stime, a.etime, a.aid);
            } else if (n.type == 4) {
                n.content = noticeContent(n.hcoin, n.name, n.time, n.time + 30 * DAY, 0);
            }
            notices.add(n);
        }
    }

    static final long DAY = 24L * 3600 * 1000;

    String noticeContent(int hcoin, String name, long s, long e, int aid) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("HCoin", hcoin);
        c.put("Name", name);
        c.put("name", name);
        c.put("STime", s == 0 ? "" : fmt(s, "yyyy-MM-dd HH:mm:ss"));
        c.put("ETime", e == 0 ? "" : fmt(e, "yyyy-MM-dd HH:mm:ss"));
        if (aid != 0) c.put("AId", aid);
        return new Gson().toJson(c);
    }

    // --- time ---
    long now() { return fixedNow != null ? fixedNow : System.currentTimeMillis(); }

    ZonedDateTime at(long ms) { return Instant.ofEpochMilli(ms).atZone(zone); }

    String fmt(long ms, String pattern) { return DateTimeFormatter.ofPattern(pattern).format(at(ms)); }

    LocalDate today() { return at(now()).toLocalDate(); }

    LocalDate day(long ms) { return at(ms).toLocalDate(); }

    // --- users ---
    User newUser(String phone, String pwd) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone == null ? "" : phone;
        u.md5phone = u.phone.isEmpty() ? "" : md5(u.phone);
        u.pwdHash = pwd == null ? "" : md5("stub:" + pwd);
        u.registertime = now();
        users.put(u.id, u);
        return u;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (!u.phone.isEmpty() && u.phone.equals(phone)) return u;
        return null;
    }

    User byMd5(String md5) {
        for (User u : users.values()) if (!u.md5phone.isEmpty() && u.md5phone.equalsIgnoreCase(md5)) return u;
        return null;
    }

    /** nickname shown in rankings: name, else WeChat name, else masked phone */
    String display(User u) {
        if (!u.name.isEmpty()) return u.name;
        if (!u.wxname.isEmpty()) return u.wxname;
        return u.phone.length() == 11 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.phone;
    }

    Club club(String code) {
        if (code == null) return null;
        code = code.trim();
        try {
            return clubs.get(Integer.parseInt(code));
        } catch (NumberFormatException e) {
            for (Club c : clubs.values()) if (c.name.equals(code)) return c;
            return null;
        }
    }

    // --- ledgers ---
    /** Adds points, clipped so that one local day never holds more than 200; returns what was added. */
    int addPoints(int uid, int type, int jf, long time) {
        int already = 0;
        LocalDate d = day(time);
        for (Points p : points) if (p.uid == uid && day(p.time).equals(d)) already += p.jf;
        jf = Math.max(0, Math.min(jf, 200 - already));
        Points p = new Points();
        p.uid = uid; p.type = type; p.jf = jf; p.time = time;
        points.add(p);
        return jf;
    }

    int totalPoints(int uid, long from, long to) {
        int sum = 0;
        for (Points p : points) if (p.uid == uid && p.time >= from && p.time <= to) sum += p.jf;
        return sum;
    }

    int totalPoints(int uid) { return totalPoints(uid, Long.MIN_VALUE, Long.MAX_VALUE); }

    void addCoin(int uid, int hcoin, String aid, String aname, String sm, long time) {
        Coin c = new Coin();
        c.uid = uid; c.hcoin = hcoin; c.aid = aid; c.aname = aname; c.sm = sm; c.time = time;
        coins.add(c);
    }

    int balance(int uid) {
        int sum = 0;
        for (Coin c : coins) if (c.uid == uid) sum += c.hcoin;
        return sum;
    }

    Join join(int uid, int aid) {
        for (Join j : joins) if (j.uid == uid && j.aid == aid) return j;
        return null;
    }

    int joinCount(int aid) {
        int n = 0;
        for (Join j : joins) if (j.aid == aid) n++;
        return n;
    }

    String nextSerial(String prefix) { return prefix + fmt(now(), "yyyyMMddHHmmss") + String.format("%04d", serial++); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
