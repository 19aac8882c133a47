// Stand-in for the app's backend server (the real one can't be had here): sign-in by SMS code or
// WeChat code, tokens, the user's profile and phone, unregistering and upload URLs.
package backend;

import backend.BackendServer.ApiError;
import backend.Store.Session;
import backend.Store.User;

import java.util.Map;
import java.util.Set;

import static backend.BackendServer.obj;

final class AccountApi {
    private AccountApi() {}

    private static final Set<String> COMMON = Set.of("nick", "name", "image", "gender", "birthday", "family");
    private static final Set<String> DOCTOR_ONLY = Set.of("title", "direction", "domain", "brief", "address", "work_start");

    static void register(BackendServer srv) {
        Store st = srv.store;
        Map<String, Object> login = obj("access_token", "", "expires_in", 0, "refresh_token", "", "user_id", "", "open_id", "");

        srv.route("GET", "login/sendSms", false, Map.of(), r -> {
            String method = r.q("method").isEmpty() ? "login" : r.q("method");
            if (!method.equals("login") && !method.equals("modifyPhone")) throw new ApiError(40003, "method 应为 login 或 modifyPhone");
            String phone = r.need("phone");
            Store.checkPhone(phone);
            String code = st.makeSms(phone, method);
            // The SMS gateway's stand-in.
            System.out.println("[SMS] to " + phone + " (" + method + "): code " + code);
            return Map.of();
        });

        srv.route("GET", "login/phone", false, login, r -> {
            String method = r.q("method").isEmpty() ? "login" : r.q("method");
            if (!method.equals("login")) throw new ApiError(40003, "method 应为 login");
            String phone = r.need("phone");
            Store.checkPhone(phone);
            st.checkSms(phone, "login", r.need("code"));
            User u = st.byPhone(phone);
            if (u == null) u = st.newVisitor(phone, "用户" + phone.substring(phone.length() - 4));
            return loginReply(st.issue(u), u);
        });

        srv.route("GET", "login/vx", false, login, r -> {
            if (r.qi("type", 1) != 1) throw new ApiError(40003, "type 应为 1");
            String code = r.need("code");
            User u = st.users.get(st.wxUsers.getOrDefault(code, ""));
            if (u == null || u.deleted) {
                u = st.newVisitor("", "");
                u.nick = "微信用户" + u.id.substring(1);
                u.openId = "o" + Store.randomHex(14);
                st.wxUsers.put(code, u.id);
            }
            return loginReply(st.issue(u), u);
        });

        srv.route("GET", "token/refresh", false, obj("access_token", "", "expires_in", 0, "refresh_token", ""), r -> {
            Session old = st.sessions.get(r.q("access_token"));
            User u = old == null ? null : st.users.get(old.userId);
            if (u == null || u.deleted) throw new ApiError(40001, "access_token 无效，请重新登录");
            if (!old.refresh.equals(r.q("refresh_token")) || old.refreshExp < Store.now())
                throw new ApiError(40002, "refresh_token 无效或已过期，请重新登录");
            st.sessions.remove(old.access);
            Session s = st.issue(u);
            return obj("access_token", s.access, "expires_in", Store.ACCESS_TTL, "refresh_token", s.refresh);
        });

        srv.route("GET", "token/auth", true, Map.of(), r -> Map.of());

        srv.route("GET", "user/info", true, obj("id", "", "nick", "", "name", "", "image", "", "gender", 0, "phone", "",
                "birthday", "", "family", "", "role", "", "title", "", "direction", "", "domain", "", "brief", "", "address", "",
                "work_start", "", "times", 0, "duration", 0, "followers", 0, "min_price", 0, "new", 0), r -> {
            User u = r.q("id").isEmpty() ? r.user : st.user(r.q("id"));
            boolean doc = u.isDoctor();
            boolean neverBooked = u.isVisitor() && st.bookings.values().stream().noneMatch(b -> b.visitorId.equals(u.id) && b.status != 4);
            // Another user's phone is not given out.
            return obj("id", u.id, "nick", u.nick, "name", u.name, "image", u.image, "gender", u.gender,
                    "phone", u == r.user ? u.phone : "", "birthday", u.birthday, "family", u.family, "role", u.role,
                    "title", u.title, "direction", u.direction, "domain", u.domain, "brief", u.brief, "address", u.address,
                    "work_start", u.workStart, "times", doc ? st.times(u) : 0, "duration", u.duration,
                    "followers", doc ? st.followers(u) : 0, "min_price", doc ? st.minPrice(u) : 0, "new", neverBooked ? 1 : 0);
        });

        srv.route("POST", "user/setDoctorInfo", true, Map.of(), r -> {
            String attr = r.bs("attribute").trim(), value = r.bs("value").trim();
            if (!COMMON.contains(attr) && !DOCTOR_ONLY.contains(attr)) throw new ApiError(40003, "不支持的属性 " + attr);
            if (DOCTOR_ONLY.contains(attr)) Store.role(r.user, "doctor");
            User u = r.user;
            switch (attr) {
                case "nick" -> u.nick = value;
                case "name" -> u.name = value;
                case "image" -> u.image = value;
                case "family" -> u.family = value;
                case "title" -> u.title = value;
                case "domain" -> u.domain = value;
                case "brief" -> u.brief = value;
                case "address" -> u.address = value;
                case "gender" -> u.gender = gender(value);
                case "birthday" -> { if (!value.isEmpty()) Store.parseDay(value, "birthday"); u.birthday = value; }
                case "work_start" -> { if (!value.isEmpty()) Store.parseDay(value, "work_start"); u.workStart = value; }
                default -> { // direction: directions joined by single spaces
                    for (String d : value.split(" +"))
                        if (!d.isEmpty() && !st.directions.contains(d)) throw new ApiError(40003, "未知的方向 " + d);
                    u.direction = String.join(" ", value.split(" +")).trim();
                }
            }
            return Map.of();
        });

        srv.route("POST", "user/setVisitorInfo", true, Map.of(), r -> {
            int g = r.bi("gender");
            if (g < 0 || g > 2) throw new ApiError(40003, "gender 应为 0、1 或 2");
            // The phone in the bean is only echoed back by the app; it changes through user/ModifyPhone.
            User u = r.user;
            u.nick = r.bs("nick").trim();
            u.name = r.bs("name").trim();
            u.gender = g;
            u.family = r.bs("family").trim();
            u.image = r.bs("image").trim();
            return Map.of();
        });

        srv.route("GET", "user/ModifyPhone", true, Map.of(), r -> {
            String phone = r.need("phone");
            Store.checkPhone(phone);
            User other = st.byPhone(phone);
            if (other != null && other != r.user) throw new ApiError(40008, "该手机号已绑定其他账号");
            st.checkSms(phone, "modifyPhone", r.need("code"));
            r.user.phone = phone;
            return Map.of();
        });

        srv.route("GET", "unregister", true, Map.of(), r -> {
            User u = r.user;
            if (!u.isVisitor()) throw new ApiError(40006, "咨询师和客服账号请联系管理员注销");
            u.deleted = true;
            u.phone = "";
            st.wxUsers.values().removeIf(u.id::equals);
            st.dropSessions(u.id);
            return Map.of();
        });

        srv.route("GET", "uploadUrl", true, obj("signed_url", ""), r -> {
            String suffix = r.q("file_suffix").replaceFirst("^\\.", "").toLowerCase();
            if (!suffix.matches("[a-z0-9]{1,8}")) throw new ApiError(40003, "file_suffix 无效");
            return obj("signed_url", srv.newUpload(suffix));
        });
    }

    private static Map<String, Object> loginReply(Session s, User u) {
        return obj("access_token", s.access, "expires_in", Store.ACCESS_TTL, "refresh_token", s.refresh, "user_id", u.id, "open_id", u.openId);
    }

    private static int gender(String v) {
        if (!v.equals("1") && !v.equals("2")) throw new ApiError(40003, "gender 应为 1 或 2");
        return Integer.parseInt(v);
    }
}
