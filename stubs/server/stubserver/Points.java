// Stand-in for the backend's points/H-coin endpoints: rankings (/getranklistnew, /GetRankGCWList),
// likes (/DZ), the H-coin ledger (/getuserhcoinlist), notices and their claims (/getnoticelist,
// /upnoticestatus) and withdrawals (/tx, /txlist, /gettxinfo).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.m;

class Points {

    static void register(StubServer s) {
        final Store st = s.store;

        s.api("/getranklistnew", () -> m("name", "", "userintegral", 0, "userrank", 0, "total_page", 0,
                "result", new ArrayList<>()), r -> {
            Store.User me = r.user();
            long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
            List<Store.User> pool = new ArrayList<>(st.users.values());
            if (r.has("aid")) {
                Store.Activity a = st.activities.get(r.num("aid", -1));
                if (a == null) throw new StubServer.Fail(1000, "活动不存在");
                from = a.stime;
                to = a.etime;
                pool.removeIf(u -> st.join(u.id, a.aid) == null || st.join(u.id, a.aid).status != 1);
            }
            if (r.params.containsKey("company")) {
                String company = r.str("company"), dept = r.str("department");
                if (company.isEmpty()) throw new StubServer.Fail(1000, "请先在设置中填写单位和部门");
                pool.removeIf(u -> !u.company.equals(company) || (!dept.isEmpty() && !u.department.equals(dept)));
            }
            final long f = from, t = to;
            List<Object> rows = new ArrayList<>();
            int myRank = 0;
            for (Store.User u : sorted(st, pool, f, t)) {
                rows.add(m("rank", rows.size() + 1, "uid", u.id, "name", st.display(u),
                        "integral", String.valueOf(st.totalPoints(u.id, f, t))));
                if (u == me) myRank = rows.size();
            }
            Map<String, Object> data = Sport.page(rows, r.num("pagecurrent", 1), r.num("pagesize", 10), "result");
            data.put("name", st.display(me));
            data.put("userintegral", st.totalPoints(me.id, f, t));
            data.put("userrank", myRank);
            return data;
        });

        s.api("/GetRankGCWList", () -> m("total_page", 0, "result", new ArrayList<>()), r -> {
            Store.User me = r.user();
            Set<String> hashes = phoneHashes(r.body);
            List<Store.User> pool = new ArrayList<>();
            for (Store.User u : st.users.values()) if (u == me || hashes.contains(u.md5phone)) pool.add(u);
            List<Object> rows = new ArrayList<>();
            String today = st.today().toString();
            for (Store.User u : sorted(st, pool, Long.MIN_VALUE, Long.MAX_VALUE)) {
                int dz = 0;
                boolean isdz = false;
                for (Store.Like l : st.likes) {
                    if (l.to == u.id) dz++;
                    if (l.to == u.id && l.from == me.id && l.day.equals(today)) isdz = true;
                }
                Store.Club c = st.clubs.get(u.clubCode);
                rows.add(m("uid", u.id, "name", st.display(u), "rank", rows.size() + 1, "integral", st.totalPoints(u.id),
                        "dz", dz, "isdz", isdz, "mydz", false, "gcwname", c != null ? c.name : u.company,
                        "img", u.headimg, "cover", u.coverurl, "md5phone", u.md5phone));
            }
            return Sport.page(rows, r.num("pagecurrent", 1), r.num("pagesize", 999), "result");
        });

        s.api("/DZ", () -> m(), r -> {
            Store.User me = r.user();
            Store.User to = st.users.get(r.num("uid", -1));
            if (to == null) throw new StubServer.Fail(1000, "用户不存在");
            if (to == me) throw new StubServer.Fail(1000, "不能给自己点赞");
            String today = st.today().toString();
            for (Store.Like l : st.likes) {
                if (l.from == me.id && l.to == to.id && l.day.equals(today)) throw new StubServer.Fail(1000, "今天已经赞过了");
            }
            Store.Like l = new Store.Like();
            l.from = me.id;
            l.to = to.id;
            l.day = today;
            st.likes.add(l);
            return m();
        });

        s.api("/getuserhcoinlist", () -> m("hcoincount", 0, "total_page", 0, "result", new ArrayList<>()), r -> {
            Store.User me = r.user();
            List<Object> rows = new ArrayList<>();
            for (int i = st.coins.size() - 1; i >= 0; i--) {
                Store.Coin c = st.coins.get(i);
                if (c.uid == me.id) {
                    rows.add(m("aid", c.aid, "aname", c.aname, "sm", c.sm, "hcoin", c.hcoin,
                            "time", st.fmt(c.time, "yyyy/M/d HH:mm:ss")));
                }
            }
            Map<String, Object> data = Sport.page(rows, r.num("pagecurrent", 1), r.num("pagesize", 10), "result");
            data.put("hcoincount", st.balance(me.id));
            return data;
        });

        s.api("/getnoticelist", () -> m("total_page", 0, "result", new ArrayList<>()), r -> {
            Store.User me = r.user();
            int type = r.num("type", 0);
            List<Object> rows = new ArrayList<>();
            List<Store.Notice> list = new ArrayList<>(st.notices);
            list.sort(Comparator.comparingLong((Store.Notice n) -> n.time).reversed());
            for (Store.Notice n : list) {
                if ((n.uid != 0 && n.uid != me.id) || (type != 0 && n.type != type)) continue;
                String key = me.id + ":" + n.id;
                rows.add(m("id", n.id, "type", n.type, "status", st.noticeDone.contains(key) ? 1 : 0,
                        "islook", st.noticeSeen.contains(key) ? 1 : 0, "hcoin", n.hcoin, "sendname", n.sendname,
                        "ctime", st.fmt(n.time, "yyyy-MM-dd'T'HH:mm:ss"), "content", n.content));
            }
            return Sport.page(rows, r.num("pagecurrent", 1), r.num("pagesize", 20), "result");
        });

        s.api("/upnoticestatus", () -> m("mno", ""), r -> {
            Store.User me = r.user();
            Store.Notice n = null;
            for (Store.Notice x : st.notices) {
                boolean mine = x.uid == 0 || x.uid == me.id;
                if (mine && (r.has("id") ? x.id == r.num("id", -1) : x.type == 5 && x.aid == r.num("AId", -1))) n = x;
            }
            if (n == null && r.has("AId")) {
                Activities.join(st, me, st.activities.get(r.num("AId", -1)));
                return m("mno", "");
            }
            if (n == null) throw new StubServer.Fail(1000, "通知不存在");
            String key = me.id + ":" + n.id;
            if (n.type == 4) {
                if (st.noticeDone.contains(key)) throw new StubServer.Fail(1000, "H币不能重复领取");
                st.addCoin(me.id, n.hcoin, String.valueOf(n.id), n.name, "通知领取", st.now());
            } else if (n.type == 5) {
                if (st.noticeDone.contains(key)) throw new StubServer.Fail(1000, "已参加该活动");
                Activities.join(st, me, st.activities.get(n.aid));
            }
            st.noticeDone.add(key);
            st.noticeSeen.add(key);
            return m("mno", "");
        });

        s.api("/tx", () -> m("mno", ""), r -> {
            Store.User me = r.user();
            int money = r.num("money", 0);
            if (me.phone.isEmpty() || me.iswx == 0) throw new StubServer.Fail(1018, "请先绑定手机和微信");
            if (money < 100 || money > 20000 || money % 100 != 0) throw new StubServer.Fail(1018, "请输入1-200元之间的金额");
            long now = st.now();
            for (Store.Withdrawal w : st.withdrawals) {
                if (w.uid == me.id && now - w.txtime < 60_000) throw new StubServer.Fail(1018, "调用限制超过！最多每分钟1次");
            }
            if (st.balance(me.id) < money / 10) throw new StubServer.Fail(1018, "余额不足");
            Store.Withdrawal w = new Store.Withdrawal();
            w.mno = st.nextSerial("TX");
            w.uid = me.id;
            w.money = money;
            w.txtime = now;
            st.withdrawals.add(w);
            st.addCoin(me.id, -money / 10, w.mno, "提现", "提现" + money / 100 + "元", now);
            return m("mno", w.mno);
        });

        s.api("/txlist", () -> m("total_page", 0, "result", new ArrayList<>()), r -> {
            Store.User me = r.user();
            List<Object> rows = new ArrayList<>();
            for (int i = st.withdrawals.size() - 1; i >= 0; i--) {
                Store.Withdrawal w = st.withdrawals.get(i);
                if (w.uid == me.id) {
                    rows.add(m("mno", w.mno, "money", w.money, "status", w.status,
                            "txtime", st.fmt(w.txtime, "yyyy-MM-dd HH:mm:ss"),
                            "cgtime", st.fmt(w.cgtime != 0 ? w.cgtime : w.txtime, "yyyy-MM-dd HH:mm:ss")));
                }
            }
            return Sport.page(rows, r.num("pagecurrent", 1), r.num("pagesize", 10), "result");
        });

        s.api("/gettxinfo", () -> m("status", 0, "mno", "", "money", 0), r -> {
            Store.User me = r.user();
            for (Store.Withdrawal w : st.withdrawals) {
                if (w.uid == me.id && w.mno.equals(r.str("mno"))) return m("status", w.status, "mno", w.mno, "money", w.money);
            }
            throw new StubServer.Fail(1000, "提现记录不存在");
        });
    }

    /** Users by points in [from, to], most first (ties: earlier account first). */
    static List<Store.User> sorted(Store st, List<Store.User> pool, long from, long to) {
        List<Store.User> list = new ArrayList<>(pool);
        Collections.sort(list, (a, b) -> {
            int c = Integer.compare(st.totalPoints(b.id, from, to), st.totalPoints(a.id, from, to));
            return c != 0 ? c : Integer.compare(a.id, b.id);
        });
        return list;
    }

    private static final Pattern MD5 = Pattern.compile("(?i)(?<![0-9a-f])[0-9a-f]{32}(?![0-9a-f])");
    private static final Pattern PHONE = Pattern.compile("\\+?\\d[\\d \\-]{5,}\\d");

    /** The contacts sent by the app, whatever their shape: md5 hashes as they are, phone numbers hashed. */
    static Set<String> phoneHashes(String body) {
        Set<String> set = new HashSet<>();
        Matcher m = MD5.matcher(body);
        while (m.find()) set.add(m.group().toLowerCase());
        m = PHONE.matcher(MD5.matcher(body).replaceAll(" "));
        while (m.find()) {
            String digits = m.group().replaceAll("\\D", "");
            if (digits.length() == 13 && digits.startsWith("86")) digits = digits.substring(2);
            set.add(Store.md5(digits));
        }
        return set;
    }
}
