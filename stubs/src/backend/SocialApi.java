// Stand-in for the app's backend server (the real one can't be had here): following doctors,
// comments, advice, the customer-service contact and the psychological-test login link.
package backend;

import backend.BackendServer.ApiError;
import backend.Store.Comment;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.obj;

final class SocialApi {
    private SocialApi() {}

    static void register(BackendServer srv) {
        Store st = srv.store;

        srv.route("GET", "follow", true, Map.of(), r -> {
            User d = st.doctor(r.need("doctor_id"));
            if (d == r.user) throw new ApiError(40003, "不能关注自己");
            st.follows.computeIfAbsent(d.id, k -> new LinkedHashMap<>()).putIfAbsent(r.user.id, Store.now());
            return Map.of();
        });

        srv.route("GET", "unfollow", true, Map.of(), r -> {
            User d = st.doctor(r.need("doctor_id"));
            st.follows.getOrDefault(d.id, new LinkedHashMap<>()).remove(r.user.id);
            return Map.of();
        });

        srv.route("GET", "follow/status", true, obj("status", 0), r -> {
            User d = st.doctor(r.need("doctor_id"));
            return obj("status", st.follows.getOrDefault(d.id, Map.of()).containsKey(r.user.id) ? 1 : 0);
        });

        srv.route("GET", "follow/list", true, obj("doctors", List.of()), r -> {
            List<Map.Entry<User, Long>> mine = new ArrayList<>();
            for (User d : DoctorApi.doctors(st)) {
                Long since = st.follows.getOrDefault(d.id, Map.of()).get(r.user.id);
                if (since != null) mine.add(Map.entry(d, since));
            }
            mine.sort(Map.Entry.<User, Long>comparingByValue().reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<User, Long> e : Store.page(mine, r.qi("size", 10), r.qi("page", 1))) {
                Map<String, Object> bean = st.doctorBean(e.getKey(), r.user);
                bean.remove("phone");
                out.add(bean);
            }
            return obj("doctors", out);
        });

        srv.route("GET", "followers", true, obj("followers", List.of()), r -> {
            User d = st.doctor(r.q("doctor_id").isEmpty() ? r.user.id : r.q("doctor_id"));
            List<Map.Entry<String, Long>> all = new ArrayList<>(st.follows.getOrDefault(d.id, Map.of()).entrySet());
            Collections.reverse(all); // kept in the order of following: newest first
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<String, Long> e : Store.page(all, r.qi("size", 10), r.qi("page", 1))) {
                User u = st.users.get(e.getKey());
                out.add(obj("id", u.id, "time", time(e.getValue()), "nick", u.nick, "name", u.name, "image", u.image));
            }
            return obj("followers", out);
        });

        srv.route("POST", "comment/create", true, obj("comment_id", ""), r -> {
            Store.role(r.user, "visitor");
            User d = st.doctor(r.bs("doctor_id"));
            int star = r.bi("star");
            String content = r.bs("content").trim();
            if (star < 1 || star > 5) throw new ApiError(40003, "star 应为 1..5");
            if (content.isEmpty() || content.length() > 500) throw new ApiError(40003, "评价内容应为 1..500 字");
            if (st.bookings.values().stream().noneMatch(b -> b.visitorId.equals(r.user.id) && b.doctorId.equals(d.id) && b.status != 4))
                throw new ApiError(40006, "只能评价预约过的咨询师");
            Comment c = new Comment();
            c.id = st.nextId("cm");
            c.doctorId = d.id;
            c.visitorId = r.user.id;
            c.visitorNick = r.user.nick;
            c.visitorName = r.user.name;
            c.visitorImage = r.user.image;
            c.content = content;
            c.star = star;
            c.time = Store.now();
            st.comments.put(c.id, c);
            return obj("comment_id", c.id);
        });

        srv.route("GET", "comment/list", true, obj("comments", List.of()), r -> {
            User d = st.doctor(r.need("doctor_id"));
            List<Comment> all = new ArrayList<>();
            for (Comment c : st.comments.values()) if (c.doctorId.equals(d.id)) all.add(c);
            all.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Comment c : Store.page(all, r.qi("size", 10), r.qi("page", 1))) {
                User v = st.users.get(c.visitorId);
                boolean live = v != null && !v.deleted;
                out.add(obj("id", c.id, "doctor_id", c.doctorId, "visitor_id", c.visitorId, "visitor_nick", live ? v.nick : c.visitorNick,
                        "visitor_image", live ? v.image : c.visitorImage, "visitor_name", c.visitorName, "content", c.content, "star", c.star,
                        "like_num", c.likes + c.likers.size(), "like", c.likers.contains(r.user.id), "time", time(c.time)));
            }
            return obj("comments", out);
        });

        srv.route("GET", "comment/like", true, Map.of(), r -> {
            comment(st, r.need("comment_id")).likers.add(r.user.id);
            return Map.of();
        });

        srv.route("GET", "comment/unlike", true, Map.of(), r -> {
            comment(st, r.need("comment_id")).likers.remove(r.user.id);
            return Map.of();
        });

        srv.route("GET", "comment/delete", true, Map.of(), r -> {
            Comment c = comment(st, r.need("comment_id"));
            if (!c.visitorId.equals(r.user.id)) throw new ApiError(40006, "只能删除自己的评价");
            st.comments.remove(c.id);
            return Map.of();
        });

        srv.route("POST", "advice", true, Map.of(), r -> {
            String text = r.bs("suggestion").trim();
            if (text.isEmpty() || text.length() > 500) throw new ApiError(40003, "建议内容应为 1..500 字");
            st.advice.add(new String[]{r.user.id, String.valueOf(Store.now()), text});
            return Map.of();
        });

        srv.route("GET", "user/customerServiceStaff", true, obj("id", "", "nick", "", "name", "", "image", ""), r -> {
            for (User u : st.users.values())
                if ("manager".equals(u.role) && !u.deleted) return obj("id", u.id, "nick", u.nick, "name", u.name, "image", u.image);
            throw new ApiError(40004, "暂无客服");
        });

        srv.route("GET", "rg/loginUrl", true, obj("found", false, "login_url", ""), r -> {
            User u = st.user(r.need("user_id"));
            if (!u.isVisitor()) return obj("found", false, "login_url", "");
            return obj("found", true, "login_url", srv.url() + "rg/test?user_id=" + u.id);
        });
    }

    private static Comment comment(Store st, String id) {
        Comment c = st.comments.get(id);
        if (c == null) throw new ApiError(40004, "评价不存在");
        return c;
    }

    private static String time(long sec) {
        return java.time.Instant.ofEpochSecond(sec).atZone(Store.ZONE).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
