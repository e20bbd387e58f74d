// Stand-in for the backend's club endpoints: /JoinClub, /getdepartmentlist, /GetUserList,
// /UpClubProfile and the membership reviews /UpUserReview. Clubs and their admins are seeded.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.m;

class Clubs {

    static void register(StubServer s) {
        final Store st = s.store;

        s.api("/JoinClub", () -> m("code", "", "name", ""), r -> {
            Store.User me = r.user();
            Store.Club c = st.club(r.str("code"));
            if (c == null) throw new StubServer.Fail(1015, "公司代码不正确");
            join(me, c, r.str("department"));
            return m("code", String.valueOf(c.code), "name", c.name);
        });

        s.api("/getdepartmentlist", () -> m("cname", "", "result", new ArrayList<>()), r -> {
            Store.Club c = st.club(r.str("code"));
            if (c == null) throw new StubServer.Fail(1015, "公司代码不正确");
            List<Object> list = new ArrayList<>();
            for (String d : c.departments) list.add(m("name", d));
            return m("cname", c.name, "result", list);
        });

        s.api("/GetUserList", () -> m("total_page", 0, "clubprofile", "", "result", new ArrayList<>()), r -> {
            Store.User me = r.user();
            Store.Club c = st.club(r.str("code"));
            if (c == null) throw new StubServer.Fail(1015, "公司代码不正确");
            if (me.clubCode != c.code || (me.isReview != 1 && me.isCompanyAdmin != 1)) {
                throw new StubServer.Fail(1000, "您不是该俱乐部的成员");
            }
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (String d : c.departments) groups.put(d, new ArrayList<>());
            for (Store.User u : st.users.values()) {
                if (u.clubCode != c.code) continue;
                boolean active = false;
                for (Store.Session x : st.sessions) active |= x.uid == u.id && st.day(x.time).equals(st.today());
                String dept = u.department.isEmpty() ? "未分组" : u.department;
                groups.computeIfAbsent(dept, k -> new ArrayList<>()).add(m("Id", u.id, "Account", u.phone,
                        "Name", st.display(u), "Status", active ? 1 : 0, "Code", String.valueOf(c.code),
                        "Company", c.name, "Department", u.department, "IsReview", u.isReview,
                        "CreateTime", st.fmt(u.registertime, "yyyy-MM-dd HH:mm:ss"), "IsCompanyAdmin", u.isCompanyAdmin));
            }
            List<Object> result = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : groups.entrySet()) result.add(m("Department", e.getKey(), "list", e.getValue()));
            return m("total_page", 1, "clubprofile", c.profile, "result", result);
        });

        s.api("/UpClubProfile", () -> m("code", "", "name", ""), r -> {
            Store.User me = r.user();
            Store.Club c = st.club(r.str("code"));
            if (c == null) throw new StubServer.Fail(1015, "公司代码不正确");
            if (me.clubCode != c.code || me.isCompanyAdmin != 1) throw new StubServer.Fail(1000, "只有管理员可以修改简介");
            if (r.str("profile").length() > 80) throw new StubServer.Fail(1000, "简介不能超过80个字");
            c.profile = r.str("profile");
            return m("code", String.valueOf(c.code), "name", c.name);
        });

        s.api("/UpUserReview", () -> m("code", "", "name", ""), r -> {
            Store.User me = r.user();
            Store.Club c = st.club(r.str("code"));
            if (c == null) c = st.clubs.get(me.clubCode);
            if (c == null) throw new StubServer.Fail(1015, "公司代码不正确");
            int type = r.num("type", 0);
            if (type != 1 && type != 2) throw new StubServer.Fail(1000, "未知的操作类型");
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : r.params.entrySet()) if (e.getKey().startsWith("uids")) ids.addAll(e.getValue());
            List<Store.User> targets = new ArrayList<>();
            for (String group : ids) {
                for (String id : group.split(",")) {
                    Store.User t = id.trim().isEmpty() ? null : st.users.get(Integer.parseInt(id.trim()));
                    if (t != null && t.clubCode == c.code) targets.add(t);
                }
            }
            if (targets.isEmpty()) throw new StubServer.Fail(1000, "请选择人员");
            boolean admin = me.clubCode == c.code && me.isCompanyAdmin == 1;
            for (Store.User t : targets) {
                if (!admin && !(type == 2 && t == me)) throw new StubServer.Fail(1000, "只有管理员可以审核成员");
            }
            for (Store.User t : targets) {
                if (type == 1) t.isReview = 1;
                else if (t == me || t.isCompanyAdmin == 0) leave(t);
            }
            return m("code", String.valueOf(c.code), "name", c.name);
        });
    }

    /** Joins a club (pending review), or, in the same club, changes only the department. */
    static void join(Store.User u, Store.Club c, String department) {
        if (u.clubCode != c.code) {
            u.clubCode = c.code;
            u.isReview = 0;
            u.isCompanyAdmin = 0;
            u.department = "";
        }
        u.company = c.name;
        if (department != null && !department.isEmpty()) u.department = department;
    }

    static void leave(Store.User u) {
        u.clubCode = 0;
        u.isReview = 0;
        u.isCompanyAdmin = 0;
        u.company = "";
        u.department = "";
    }
}
