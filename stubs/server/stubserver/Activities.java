// Stand-in for the backend's activity endpoints (/getactivitylist, /getuseractivity, /joinactivity
// with ids or join codes), fees and WeChat orders (/GetActivityMoney, /getorderinfo, /PayFail: an
// order stays unpaid until StubServer.markOrderPaid) and evaluations (/getevaluationlist,
// /getuserevaluationlist and the evaluation pages they link to).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.m;

class Activities {

    static void register(StubServer s) {
        final Store st = s.store;

        s.api("/getactivitylist", () -> m("total_page", 0, "waitlist", new ArrayList<>(), "joininglist", new ArrayList<>(),
                "oldjoinlist", new ArrayList<>()), r -> {
            Store.User me = r.userOrNull();
            List<Object> wait = new ArrayList<>(), joining = new ArrayList<>(), old = new ArrayList<>();
            for (Store.Activity a : st.activities.values()) {
                Store.Join j = me == null ? null : st.join(me.id, a.aid);
                if (st.now() > a.etime) {
                    if (j != null) old.add(item(st, a, j, 88));
                } else if (j != null) {
                    joining.add(item(st, a, j, j.status));
                } else {
                    wait.add(item(st, a, null, 99));
                }
            }
            return m("total_page", 1, "waitlist", wait, "joininglist", joining, "oldjoinlist", old);
        });

        s.api("/getuseractivity", () -> detail(st, new Store.Activity(), null), r -> {
            Store.Activity a = st.activities.get(r.has("Aid") ? r.num("Aid", -1) : r.num("aid", -1));
            if (a == null) throw new StubServer.Fail(1000, "活动不存在");
            Store.User me = r.userOrNull();
            return detail(st, a, me == null ? null : st.join(me.id, a.aid));
        });

        s.api("/joinactivity", () -> m("mno", ""), r -> {
            Store.User me = r.user();
            Store.Activity a = byIdOrCode(st, r.str("aid").trim());
            if (a == null) throw new StubServer.Fail(1000, "活动码不正确");
            if (a.ismoney != 0 && a.money > 0) throw new StubServer.Fail(1000, "该活动需付费报名");
            join(st, me, a);
            return m("mno", "");
        });

        s.api("/GetActivityMoney", () -> null, r -> {
            Store.User me = r.user();
            Store.Activity a = st.activities.get(r.num("aid", -1));
            if (a == null) throw new StubServer.Fail(1000, "活动不存在");
            if (st.join(me.id, a.aid) != null) throw new StubServer.Fail(200, "您已报名该活动", null);
            return m("str", String.format("活动：%s\n报名费：%.2f元", a.name, a.money / 100.0));
        });

        s.api("/getorderinfo", () -> null, r -> {
            Store.User me = r.user();
            Store.Activity a = st.activities.get(r.num("id", -1));
            if (a == null) throw new StubServer.Fail(500, "活动不存在");
            if (st.join(me.id, a.aid) != null) throw new StubServer.Fail(500, "您已报名该活动");
            if (a.money <= 0) {
                join(st, me, a);
                return null;   // joined, nothing to pay
            }
            check(st, me, a);
            Store.Order o = new Store.Order();
            o.id = st.nextSerial("WX");
            o.uid = me.id;
            o.aid = a.aid;
            o.money = a.money;
            o.time = st.now();
            st.orders.put(o.id, o);
            return m("appid", r.has("appid") ? r.str("appid") : "wxstub", "mch_id", "1900000109", "prepay_id", o.id,
                    "nonce_str", Store.md5(o.id + st.random.nextLong()));
        });

        s.api("/PayFail", () -> m(), r -> {
            Store.User me = r.user();
            for (Store.Order o : st.orders.values()) {
                if (o.uid == me.id && o.aid == r.num("aid", -1) && o.state.equals("unpaid")) o.state = "failed";
            }
            return m();
        });

        s.api("/getevaluationlist", () -> m("total_page", 0, "result", new ArrayList<>()), r -> {
            List<Object> rows = new ArrayList<>();
            for (Store.Eval e : st.evals) {
                if (e.title.contains(r.str("keyword"))) {
                    rows.add(m("id", e.id, "title", e.title, "img", Sport.media(r, e.img), "url", r.base() + "/eval/" + e.id + "?uid="));
                }
            }
            return Sport.page(rows, r.num("pagecurrent", 1), r.num("pagesize", 10), "result");
        });

        s.api("/getuserevaluationlist", () -> m("total_page", 0, "result", new ArrayList<>()), r -> {
            Store.User me = r.user();
            List<Object> rows = new ArrayList<>();
            for (int i = st.evalsDone.size() - 1; i >= 0; i--) {
                Store.EvalDone d = st.evalsDone.get(i);
                if (d.uid != me.id) continue;
                String title = "";
                for (Store.Eval e : st.evals) if (e.id == d.evalId) title = e.title;
                rows.add(m("id", d.evalId, "title", title, "ctime", st.fmt(d.time, "yyyy-MM-dd HH:mm:ss")));
            }
            return Sport.page(rows, r.num("pagecurrent", 1), r.num("pagesize", 1000), "result");
        });
    }

    static Store.Activity byIdOrCode(Store st, String code) {
        for (Store.Activity a : st.activities.values()) {
            if (a.code.equalsIgnoreCase(code) || String.valueOf(a.aid).equals(code)) return a;
        }
        return null;
    }

    /** Whether this user may join: open activity, not yet joined, nickname and unit filled in. */
    static void check(Store st, Store.User u, Store.Activity a) {
        if (a == null) throw new StubServer.Fail(1000, "活动不存在");
        if (st.now() > a.etime) throw new StubServer.Fail(1000, "活动已结束");
        if (st.join(u.id, a.aid) != null) throw new StubServer.Fail(1000, "您已报名该活动");
        if ((u.name.isEmpty() && u.wxname.isEmpty()) || u.company.isEmpty()) {
            throw new StubServer.Fail(1021, "请先在设置中完善昵称和单位信息");
        }
    }

    static void join(Store st, Store.User u, Store.Activity a) {
        check(st, u, a);
        Store.Join j = new Store.Join();
        j.uid = u.id;
        j.aid = a.aid;
        j.status = 1;
        j.time = st.now();
        st.joins.add(j);
    }

    static void markPaid(Store st, String orderId) {
        Store.Order o = st.orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.state = "paid";
        if (st.join(o.uid, o.aid) == null) {
            Store.Join j = new Store.Join();
            j.uid = o.uid;
            j.aid = o.aid;
            j.status = 1;
            j.time = st.now();
            st.joins.add(j);
        }
    }

    private static Map<String, Object> item(Store st, Store.Activity a, Store.Join j, int status) {
        Map<String, Object> it = detail(st, a, j);
        it.put("status", status);
        it.put("ismoney", a.ismoney);
        it.put("money", a.money);
        it.put("days", a.days);
        it.put("jointime", j == null ? "" : st.fmt(j.time, "yyyy-MM-dd'T'HH:mm:ss"));
        Store.Club org = st.club(a.company);   // 组织方是俱乐部时，排行榜可按部门看
        it.put("orgid", org == null ? 0 : org.code);
        return it;
    }

    /** ActivityInfo: status 1 报名中 (not started), 3 进行中, 4 已结束; Nid -1 = not joined. */
    private static Map<String, Object> detail(Store st, Store.Activity a, Store.Join j) {
        long now = st.now();
        int status = a.aid == 0 ? 0 : now < a.stime ? 1 : now <= a.etime ? 3 : 4;
        int joined = 0;
        for (Store.Join x : st.joins) if (x.aid == a.aid && x.status == 1) joined++;
        return m("aid", a.aid, "name", a.name, "stime", a.aid == 0 ? "" : st.fmt(a.stime, "yyyy/MM/dd"),
                "etime", a.aid == 0 ? "" : st.fmt(a.etime, "yyyy/MM/dd"), "gjctime", a.gjctime, "company", a.company,
                "gjc", a.gjc, "reward", a.reward, "day", (int) Math.max(0, (a.etime - now) / Store.DAY), "num", a.num,
                "hcoin", a.hcoin, "status", status, "cynum", joined, "bmnum", st.joinCount(a.aid),
                "Nid", j == null ? -1 : st.joinCount(a.aid));
    }

    /** The evaluation page (GET: the questionnaire; POST: records the answer for ?uid=), or null. */
    static String evalPage(Store st, String path, StubServer.Req r, String method) {
        Store.Eval e = null;
        for (Store.Eval x : st.evals) if (path.endsWith("/eval/" + x.id)) e = x;
        if (e == null) return null;
        String head = "<html><head><meta charset=\"utf-8\"><title>" + e.title + "</title></head><body><h2>" + e.title + "</h2>";
        if ("POST".equals(method)) {
            Store.User u = st.users.get(r.num("uid", -1));
            if (u == null) return head + "<p>未登录，无法提交</p></body></html>";
            Store.EvalDone d = new Store.EvalDone();
            d.uid = u.id;
            d.evalId = e.id;
            d.time = st.now();
            st.evalsDone.add(d);
            return head + "<p>提交成功</p></body></html>";
        }
        return head + "<form method=\"post\"><p>每周运动几次？</p><label><input type=\"radio\" name=\"q1\" value=\"1\">1-2次</label>"
                + "<label><input type=\"radio\" name=\"q1\" value=\"2\">3次以上</label><p><button type=\"submit\">提交</button></p>"
                + "</form></body></html>";
    }
}
