// Stand-in for the backend's account endpoints: /gettime, /sendsms, /reg, /login, /wxlogin,
// /QQLogin, /bindwx, /getuserext, /upuserinfo and the cover upload /UploadFile.
package stubserver;

import java.util.Date;
import java.util.Map;

import static stubserver.StubServer.m;

class Accounts {

    static final long TOKEN_DAYS = 30;

    static void register(StubServer s) {
        final Store st = s.store;
        s.api("/gettime", () -> m("time", new Date(st.now())), r -> m("time", new Date(st.now())));

        s.api("/sendsms", () -> m(), r -> {
            if (!r.has("phone")) throw new StubServer.Fail(1000, "手机号不能为空");
            st.sms.put(r.str("phone").trim(), r.str("msg"));
            return m();
        });

        s.api("/reg", () -> m("mno", ""), r -> {
            String phone = r.str("phone").trim(), pwd = r.str("pwd");
            if (phone.isEmpty()) throw new StubServer.Fail(1000, "手机号不能为空");
            if (pwd.length() < 6 || pwd.length() > 12) throw new StubServer.Fail(1000, "密码长度须为6-12位");
            Store.User u = st.byPhone(phone);
            if ("2".equals(r.str("type"))) {
                if (u == null) throw new StubServer.Fail(1002, "该手机号尚未注册");
                u.pwdHash = Store.md5("stub:" + pwd);
            } else {
                if (u != null) throw new StubServer.Fail(1001, "该手机号已注册");
                st.newUser(phone, pwd);
            }
            return m("mno", "");
        });

        s.api("/login", () -> loginData(st, null, ""), r -> {
            Store.User u = st.byPhone(r.str("phone").trim());
            if (u == null) throw new StubServer.Fail(500, "用户不存在");
            if (!u.pwdHash.equals(Store.md5("stub:" + r.str("pwd")))) throw new StubServer.Fail(423, "密码错误");
            return loginData(st, u, issue(st, u));
        });

        s.api("/wxlogin", () -> loginData(st, null, ""), r -> {
            String unionid = r.has("unionid") ? r.str("unionid") : r.str("openid");
            if (unionid.isEmpty()) throw new StubServer.Fail(1000, "缺少微信身份");
            Store.User u = null;
            for (Store.User x : st.users.values()) if (unionid.equals(x.unionid)) u = x;
            if (u == null) u = linkByPhone(st, r.str("md5phone"));
            if (u == null) return loginData(st, null, "");   // unknown: the app asks for a phone
            u.unionid = unionid;
            u.openid = r.str("openid");
            u.wxname = r.str("nickname");
            u.headimg = r.str("headimgurl");
            u.iswx = 1;
            return loginData(st, u, issue(st, u));
        });

        s.api("/QQLogin", () -> loginData(st, null, ""), r -> {
            String qqid = r.str("qqid");
            if (qqid.isEmpty()) throw new StubServer.Fail(1000, "缺少QQ身份");
            Store.User u = null;
            for (Store.User x : st.users.values()) if (qqid.equals(x.qqid)) u = x;
            if (u == null) u = linkByPhone(st, r.str("md5phone"));
            if (u == null) return loginData(st, null, "");
            u.qqid = qqid;
            if (u.name.isEmpty()) u.name = r.str("qqname");
            if (u.headimg.isEmpty()) u.headimg = r.str("qqimg");
            return loginData(st, u, issue(st, u));
        });

        s.api("/bindwx", () -> m(), r -> {
            Store.User u = r.user();
            String unionid = r.has("unionid") ? r.str("unionid") : r.str("openid");
            if (unionid.isEmpty()) throw new StubServer.Fail(1000, "缺少微信身份");
            for (Store.User x : st.users.values()) {
                if (x != u && unionid.equals(x.unionid)) throw new StubServer.Fail(1000, "该微信已绑定其他账号");
            }
            u.unionid = unionid;
            u.openid = r.str("openid");
            u.wxname = r.str("nickname");
            if (r.has("headimgurl")) u.headimg = r.str("headimgurl");
            u.iswx = 1;
            return m();
        });

        s.api("/getuserext", () -> profile(st, null), r -> profile(st, r.user()));

        s.api("/upuserinfo", () -> m(), r -> {
            Store.User u = r.user();
            u.name = r.str("name").trim();
            u.sex = r.str("sex");
            u.birthday = r.str("birthday");
            u.height = r.str("height");
            u.weight = r.str("weight");
            u.profession = r.str("profession");
            u.department = r.str("department");
            int code = r.num("code", 0);
            Store.Club club = st.clubs.get(code);
            if (club != null && code != u.clubCode) Clubs.join(u, club, u.department);
            Store.Club mine = st.clubs.get(u.clubCode);
            u.company = mine != null ? mine.name : r.str("company");
            return m();
        });

        s.api("/UploadFile", () -> m("url", ""), r -> {
            Store.User u = r.user();
            if (r.files.isEmpty()) throw new StubServer.Fail(1000, "没有收到文件");
            String name = "cover" + u.id + "-" + st.serial++ + ".jpg";
            st.uploads.put(name, r.files.get(0));
            u.coverurl = r.base() + "/uploads/" + name;
            return m("url", u.coverurl);
        });
    }

    /** The account whose phone hashes to md5phone (an existing one, or a new one known only by the hash). */
    private static Store.User linkByPhone(Store st, String md5phone) {
        if (md5phone == null || md5phone.trim().isEmpty()) return null;
        Store.User u = st.byMd5(md5phone.trim());
        if (u == null) {
            u = st.newUser("", null);
            u.md5phone = md5phone.trim().toLowerCase();
        }
        return u;
    }

    static String issue(Store st, Store.User u) {
        String token = Store.md5(u.id + ":" + st.now() + ":" + st.random.nextLong());
        Store.Token t = new Store.Token();
        t.uid = u.id;
        t.expires = st.now() + TOKEN_DAYS * Store.DAY;
        st.tokens.put(token, t);
        return token;
    }

    /** LoginUserInfo data; u == null gives the empty shape (no token, md5phone ""). */
    static Map<String, Object> loginData(Store st, Store.User u, String token) {
        Store.Club c = u == null ? null : st.clubs.get(u.clubCode);
        String cname = c == null ? "" : c.name;
        Store.Token t = st.tokens.get(token);
        int code = u == null ? 0 : u.clubCode, admin = u == null ? 0 : u.isCompanyAdmin, review = u == null ? 0 : u.isReview;
        return m("id", u == null ? 0 : u.id, "token", token,
                "timeout", t == null ? "" : st.fmt(t.expires, "yyyy-MM-dd'T'HH:mm:ss"),
                "registertime", u == null ? "" : st.fmt(u.registertime, "yyyy-MM-dd'T'HH:mm:ss"),
                "phone", u == null ? "" : u.phone, "name", u == null ? "" : u.name,
                "wxname", u == null ? "" : u.wxname, "md5phone", u == null ? "" : u.md5phone,
                "CompanyAdminName", cname, "companyAdminName", cname,
                "CompanyAdminCode", code, "companyAdminCode", code,
                "IsCompanyAdmin", admin, "isCompanyAdmin", admin, "IsReview", review, "isReview", review);
    }

    /** GetUserInfoJson data (all strings non-null); u == null gives the empty shape. */
    static Map<String, Object> profile(Store st, Store.User u) {
        if (u == null) u = new Store.User();
        return m("id", u.id, "name", u.name, "wxname", u.wxname, "phone", u.phone, "sex", u.sex,
                "birthday", u.birthday, "height", u.height, "weight", u.weight, "profession", u.profession,
                "company", u.company, "department", u.department, "code", String.valueOf(u.clubCode),
                "coverurl", u.coverurl, "isphone", u.phone.isEmpty() ? 0 : 1, "iswx", u.iswx, "isgzh", u.isgzh,
                "isreview", u.isReview, "isCompanyAdmin", u.isCompanyAdmin);
    }
}
