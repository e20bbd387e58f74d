// Stand-in for the backend's sport endpoints: the dance catalogue (/GetMovementKeyWord,
// /GetMovementlist, /getmovementelement, plan pages), the user's plan (/InsertUserMovementStore,
// /GetUserMovementStore), uploads and the sign-in/share rules (/InsertGCWIntegral), records
// (/GetSportList, /GetBikeInfo), points summary, check-ins and tasks.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static stubserver.StubServer.m;

class Sport {

    static final int BIKE = 9999;

    static void register(StubServer s) {
        final Store st = s.store;

        s.api("/GetMovementKeyWord", () -> m("result", new ArrayList<>()), r -> {
            List<Object> list = new ArrayList<>();
            if ("5".equals(r.str("Type").trim()) || !r.has("Type")) {
                for (Store.Plan p : st.plans.values()) {
                    list.add(m("id", p.id, "label", p.label, "img", media(r, p.img), "headerurl", media(r, p.img),
                            "infourl", r.base() + "/page/plan/" + p.id, "isvideo", p.isvideo, "value", p.value));
                }
            }
            return m("result", list);
        });

        s.api("/GetMovementlist", () -> m("sportresult", new ArrayList<>()), r -> {
            Store.Plan p = st.plans.get(r.num("id", -1));
            if (p == null) throw new StubServer.Fail(1000, "方案不存在");
            return m("sportresult", moves(st, r, p));
        });

        s.api("/getmovementelement", () -> m("result", new ArrayList<>()), r -> {
            Store.Move mv = st.moves.get(r.num("movementid", -1));
            if (mv == null) throw new StubServer.Fail(1000, "动作不存在");
            List<Object> list = new ArrayList<>();
            for (Store.Element e : mv.elements) list.add(m("img", media(r, e.img), "instructions", e.instructions));
            return m("result", list);
        });

        s.api("/InsertUserMovementStore", () -> m(), r -> {
            Store.User u = r.user();
            if (!st.plans.containsKey(r.num("msid", -1))) throw new StubServer.Fail(1000, "方案不存在");
            u.msid = r.num("msid", -1);
            return m();
        });

        s.api("/GetUserMovementStore", () -> m("msid", 0, "result", null), r -> {
            Store.User u = r.user();
            Store.Plan p = st.plans.get(u.msid);
            return m("msid", u.msid, "result", p == null ? null : moves(st, r, p));
        });

        s.api("/GetSportList", () -> m("total_page", 0, "result", new ArrayList<>()), r -> {
            Store.User u = r.user();
            TreeMap<LocalDate, List<Object>> days = new TreeMap<>();
            for (Store.Session x : st.sessions) {
                if (x.uid == u.id) days.computeIfAbsent(st.day(x.time), d -> new ArrayList<>()).add(x.items);
            }
            List<Object> all = new ArrayList<>();
            for (Map.Entry<LocalDate, List<Object>> e : days.descendingMap().entrySet()) {
                List<Object> sessions = e.getValue();
                Collections.reverse(sessions);
                all.add(m("date", e.getKey() + "T00:00:00", "list1", sessions));
            }
            return page(all, r.num("pagecurrent", 1), r.num("pagesize", 10), "result");
        });

        s.api("/GetBikeInfo", () -> m("Distance", 0, "Calorie", 0, "CyclingCount", 0, "CyclingTime", 0), r -> {
            Store.User u = r.user();
            return m("Distance", clamp(u.bikeDistance), "Calorie", clamp(u.bikeCalorie),
                    "CyclingCount", clamp(u.bikeCount), "CyclingTime", clamp(u.bikeTime));
        });

        s.api("/InsertGCWIntegral", () -> m("hcoin", 0, "mno", ""), r -> {
            Store.User u = r.user();
            if (r.json != null && r.json.isJsonObject()) return upload(st, u, r, r.json.getAsJsonObject());
            int type = r.num("type", 0);
            long now = st.now();
            for (Store.Points p : st.points) {
                if (p.uid == u.id && p.type == type && st.day(p.time).equals(st.today())) {
                    if (type == 2) throw new StubServer.Fail(1013, "今天已经签到过了", m("hcoin", 0, "mno", ""));
                    return m("hcoin", 0, "mno", "");   // share bonus: once a day per kind
                }
            }
            if (type == 2) st.addPoints(u.id, 2, Math.max(0, Math.min(r.num("integral", 20), 20)), now);
            else if (type == 4 || type == 6) st.addPoints(u.id, type, Math.max(0, Math.min(r.num("integral", 10), 10)), now);
            else throw new StubServer.Fail(1000, "未知的积分类型");
            return m("hcoin", 0, "mno", "");
        });

        s.api("/getuserintegral", () -> m("innum", 0, "integraltotal", 0, "result", new ArrayList<>()), r -> {
            Store.User u = r.user();
            int innum = 0;
            List<Object> today = new ArrayList<>();
            for (Store.Points p : st.points) {
                if (p.uid != u.id) continue;
                if (p.type == 2) innum++;
                if (st.day(p.time).equals(st.today())) today.add(m("jf", p.jf, "type", p.type));
            }
            return m("innum", innum, "integraltotal", st.totalPoints(u.id), "result", today);
        });

        s.api("/getcheckInlist", () -> m("num", 0, "result", new ArrayList<>()), r -> {
            Store.User u = r.user();
            List<Object> list = new ArrayList<>();
            for (Store.Points p : st.points) {
                if (p.uid == u.id && p.type == 2) list.add(m("checkintime", st.fmt(p.time, "yyyy-MM-dd HH:mm:ss")));
            }
            if (list.isEmpty()) throw new StubServer.Fail(1000, "暂无签到记录");
            return m("num", list.size(), "result", list);
        });

        s.api("/GetDateIntegral", () -> m("result", new ArrayList<>()), r -> {
            Store.User u = r.user();
            LocalDate d;
            try {
                String[] ymd = r.str("date").trim().split("-");
                d = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            } catch (RuntimeException e) {
                throw new StubServer.Fail(1000, "日期格式不正确");
            }
            List<Object> list = new ArrayList<>();
            for (Store.Points p : st.points) {
                if (p.uid == u.id && st.day(p.time).equals(d)) {
                    list.add(m("type", p.type, "jf", p.jf, "time", st.fmt(p.time, "yyyy-MM-dd HH:mm:ss")));
                }
            }
            return m("result", list);
        });
    }

    /** A sport result (JSON InsertUserJson): one scored session per time slot (08-12, 12-18) a day. */
    private static Object upload(Store st, Store.User u, StubServer.Req r, JsonObject j) {
        String identify = r.has("identify") ? r.str("identify") : str(j, "identify");
        String key = u.id + ":" + identify;
        if (!identify.isEmpty() && st.bikeUploads.containsKey(key)) return m("hcoin", st.bikeUploads.get(key), "mno", "");
        long now = st.now();
        int slot = slot(st, now);
        if (slot == 0) throw new StubServer.Fail(1014, "不在积分时段(08:00-12:00, 12:00-18:00)", m("hcoin", 0, "mno", ""));
        for (Store.Points p : st.points) {
            if (p.uid == u.id && p.type == 1 && st.day(p.time).equals(st.today()) && slot(st, p.time) == slot) {
                throw new StubServer.Fail(1014, "本时段已获得过积分", m("hcoin", 0, "mno", ""));
            }
        }
        int planId = num(j, "id"), perfect = num(j, "perfect");
        Store.Plan plan = st.plans.get(planId);
        String aname = planId == BIKE ? "动感单车" : plan != null ? plan.label : "自由运动";
        int added = st.addPoints(u.id, 1, Math.max(0, num(j, "integral")), now);
        int hcoin = added > 0 && perfect >= 60 ? 1 + st.random.nextInt(Math.max(1, perfect / 10)) : 0;
        if (hcoin > 0) st.addCoin(u.id, hcoin, String.valueOf(planId), aname, "运动奖励", now);

        Store.Session x = new Store.Session();
        x.uid = u.id;
        x.planId = planId;
        x.integral = added;
        x.time = now;
        String time = st.fmt(now, "yyyy-MM-dd HH:mm:ss");
        JsonElement list = j.get("list");
        if (list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0) {
            for (JsonElement e : list.getAsJsonArray()) {
                Store.Move mv = st.moves.get(num(e.getAsJsonObject(), "mid"));
                x.items.add(m("aname", mv == null ? "动作" + num(e.getAsJsonObject(), "mid") : mv.name, "mname", aname,
                        "time", time, "integral", added, "score", added, "perfect", num(e.getAsJsonObject(), "perfect")));
            }
        } else {
            x.items.add(m("aname", aname, "mname", aname, "time", time, "integral", added, "score", added, "perfect", perfect));
        }
        st.sessions.add(x);
        if (planId == BIKE) {
            u.bikeDistance += num(j, "Distance");
            u.bikeCalorie += num(j, "Calorie");
            u.bikeCount++;
            u.bikeTime += num(j, "CyclingTime") != 0 ? num(j, "CyclingTime") : num(j, "longtime");
        }
        if (!identify.isEmpty()) st.bikeUploads.put(key, hcoin);
        return m("hcoin", hcoin, "mno", "");
    }

    static int slot(Store st, long ms) {
        int h = st.at(ms).getHour();
        return h >= 8 && h < 12 ? 1 : h >= 12 && h < 18 ? 2 : 0;
    }

    static List<Object> moves(Store st, StubServer.Req r, Store.Plan p) {
        List<Object> list = new ArrayList<>();
        for (int id : p.moves) {
            Store.Move mv = st.moves.get(id);
            list.add(m("id", mv.id, "name", mv.name, "type", mv.type, "interval", mv.interval, "num", mv.num,
                    "png", media(r, mv.png), "gif", media(r, mv.gif), "place", mv.place, "profiles", mv.profiles,
                    "bt_text", "立即下载", "isvideo", mv.isvideo));
        }
        return list;
    }

    static String media(StubServer.Req r, String file) { return r.base() + "/Resources/action/" + file; }

    /** The plan's description page (infourl), or null. */
    static String planPage(Store st, String path) {
        try {
            Store.Plan p = st.plans.get(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
            if (p == null) return null;
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + p.label
                    + "</title></head><body><h2>" + p.label + "</h2><p>" + p.value + "</p><ol>");
            for (int id : p.moves) sb.append("<li>").append(st.moves.get(id).name).append("</li>");
            return sb.append("</ol></body></html>").toString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** One page of a list, 1-based, with total_page. */
    static Map<String, Object> page(List<Object> all, int page, int size, String key) {
        size = Math.max(1, size);
        page = Math.max(1, page);
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        return m("total_page", (all.size() + size - 1) / size, key, new ArrayList<>(all.subList(from, to)));
    }

    static int num(JsonObject j, String k) {
        try {
            return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(JsonObject j, String k) {
        return j.has(k) && j.get(k).isJsonPrimitive() ? j.get(k).getAsString() : "";
    }

    static int clamp(long v) { return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v)); }
}
