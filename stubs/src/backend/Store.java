// Stand-in for the app's backend server (the real one can't be had here): the in-memory data of the
// stand-in (users, doctors' schedules, bookings, orders, cards, comments, sessions, SMS codes),
// loaded from backend/seed.json, and the rules shared by the endpoints. Times are Unix seconds,
// consultation prices are yuan and amounts paid (orders, income) fen, dates are "yyyy-MM-dd" in
// the local time zone.
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.ApiError;
import static backend.BackendServer.obj;

/**
 * Keeps every record of the backend in memory and applies the rules its endpoints share, reporting
 * failures as an ApiError with an errcode. The constructor turns each doctor's slot rules into
 * dated slots for the fourteen days from this week's Monday and sets that doctor's extra numbers
 * per day. It then grants the seeded cards back-dated by daysAgo: a 30-day card held 10 days ago
 * expires in 20. One counter numbers every id, so a booking's roomId is 100000 plus the number in
 * its own id. book records in vipId and usedRes which card session it used, and cancel gives back
 * exactly that session. Sessions are keyed by access token, and auth rejects one that has expired.
 */
final class Store {
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final List<String> SETTING_KEYS = List.of("phone", "video", "underline", "join_group", "temp_phone", "temp_video");
    static final String[] MODE_NAMES = {"", "音频咨询", "视频咨询", "线下咨询", "临时音频咨询", "临时视频咨询"};
    static final int ACCESS_TTL = 7200, REFRESH_TTL = 30 * 86400, SMS_TTL = 300;
    private static final SecureRandom RANDOM = new SecureRandom();

    // ---- seed shapes (snake_case keys in seed.json), also used as the live records ----
    static class Setting { int status; int price; int vipPrice; String address = ""; }

    static class CardType {
        String id = "", name = "";
        int level, phone, video, underline, addNumber, days = 30, status;
        transient String doctorId;
    }

    static class SlotRule { List<Integer> days = new ArrayList<>(); List<String> times = new ArrayList<>(); int mode; }

    static class Hold { String card = ""; int daysAgo; }

    static class User {
        String id = "", role = "visitor", phone = "", nick = "", name = "", image = "", birthday = "", family = "";
        String title = "", direction = "", domain = "", brief = "", address = "", workStart = "";
        int gender, duration, times, addNoPerDay;
        List<String> tags = new ArrayList<>();
        Map<String, Setting> settings = new LinkedHashMap<>();
        List<CardType> cards = new ArrayList<>();
        List<SlotRule> slots = new ArrayList<>();
        List<Hold> holds = new ArrayList<>();
        transient String openId = "";
        transient boolean deleted;

        boolean isDoctor() { return "doctor".equals(role); }
        boolean isVisitor() { return "visitor".equals(role); }
        String shown() { return name.isEmpty() ? nick : name; }
    }

    static class Comment {
        String id = "", doctorId = "", visitorId = "", visitorNick = "", visitorName = "", visitorImage = "", content = "";
        int star, likes, daysAgo;
        transient long time;
        transient Set<String> likers = new HashSet<>();
    }

    private static class Seed { List<String> directions = new ArrayList<>(); List<User> users = new ArrayList<>(); List<Comment> comments = new ArrayList<>(); }

    // ---- live records ----
    static class Vip { String id, visitorId, doctorId, cardId; long start, expiration; int resPhone, resVideo, resUnderline, addLeft; }

    static class Slot { String id, doctorId, date, bookingId; long start, end; int mode; }

    static class Booking {
        String id, visitorId, doctorId, slotId, date, orderId, message, vipId, usedRes, addNoId;
        long start, end, created;
        int model, status, roomId; // status: 1 not started, 2 in progress, 3 ended, 4 cancelled
    }

    static class Order {
        String id, visitorId, doctorId, productName, prepayId = "";
        int amount, productType, status; // status: 0 unpaid, 1 paid, 2 cancelled, 3 refunded
        long create, expires;
        boolean deleted;
    }

    static class AddNo {
        String id, visitorId, doctorId, date, description, picture, reason = "", vipId;
        int model, status, duration; // status: 0 pending, 1 agreed, 2 refused, 3 cancelled
        boolean isNew;
        long create;
    }

    static class Session { String userId, access, refresh; long accessExp, refreshExp; }

    final List<String> directions;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, CardType> cardTypes = new HashMap<>();
    final Map<String, Vip> vips = new LinkedHashMap<>();
    final Map<String, Slot> slots = new LinkedHashMap<>();
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, AddNo> addNos = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Map<String, Long>> follows = new HashMap<>();          // doctor -> visitor -> since
    final Map<String, Map<String, Integer>> addCapacity = new HashMap<>();   // doctor -> date -> numbers
    final List<String[]> advice = new ArrayList<>();
    final Map<String, String> wxUsers = new HashMap<>();                     // WeChat code -> user id
    final Map<String, Session> sessions = new HashMap<>();                   // access token -> session
    final Map<String, String[]> sms = new HashMap<>();                       // phone|method -> code, expiry, tries
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, String[]> uploads = new HashMap<>();                   // file name -> sign, expiry
    private int seq = 1000;

    Store(Reader seedJson) {
        Seed seed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                .fromJson(seedJson, Seed.class);
        directions = seed.directions;
        LocalDate monday = LocalDate.now(ZONE).with(DayOfWeek.MONDAY);
        long now = now();
        for (User u : seed.users) {
            users.put(u.id, u);
            for (String k : SETTING_KEYS) u.settings.putIfAbsent(k, new Setting());
            for (CardType c : u.cards) { c.doctorId = u.id; cardTypes.put(c.id, c); }
            // This week's slots (Monday..Sunday) and, so that a booking can be made late on a Sunday, next week's.
            for (int d = 0; d < 14; d++) {
                LocalDate date = monday.plusDays(d);
                for (SlotRule r : u.slots) {
                    if (!r.days.contains(date.getDayOfWeek().getValue())) continue;
                    for (String t : r.times) {
                        String[] p = t.split("-");
                        Slot s = new Slot();
                        s.id = nextId("s");
                        s.doctorId = u.id;
                        s.date = date.format(DAY);
                        s.start = date.atTime(LocalTime.parse(p[0].trim())).atZone(ZONE).toEpochSecond();
                        s.end = date.atTime(LocalTime.parse(p[1].trim())).atZone(ZONE).toEpochSecond();
                        s.mode = r.mode;
                        slots.put(s.id, s);
                    }
                }
                if (u.addNoPerDay > 0) addCapacity.computeIfAbsent(u.id, k -> new HashMap<>()).put(date.format(DAY), u.addNoPerDay);
            }
        }
        for (User u : seed.users) {
            for (Hold h : u.holds) {
                CardType c = cardTypes.get(h.card);
                if (c != null) grantCard(u, c, now - h.daysAgo * 86400L);
            }
        }
        for (Comment c : seed.comments) {
            c.id = nextId("cm");
            c.time = now - c.daysAgo * 86400L;
            comments.put(c.id, c);
        }
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    String nextId(String prefix) { return prefix + (++seq); }

    static String day(long sec) { return java.time.Instant.ofEpochSecond(sec).atZone(ZONE).toLocalDate().format(DAY); }

    static LocalDate parseDay(String s, String what) {
        try { return LocalDate.parse(s, DAY); } catch (DateTimeParseException e) { throw new ApiError(40003, what + " 应为 yyyy-MM-dd"); }
    }

    static <T> List<T> page(List<T> all, int size, int page) {
        if (size <= 0) size = 10;
        if (page <= 0) page = 1;
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    // ---- sessions and SMS ----
    User auth(String token) {
        Session s = sessions.get(token);
        User u = s == null ? null : users.get(s.userId);
        if (s == null || s.accessExp < now() || u == null || u.deleted) throw new ApiError(40001, "access_token 无效或已过期，请重新登录");
        return u;
    }

    Session issue(User u) {
        Session s = new Session();
        s.userId = u.id;
        s.access = randomHex(16);
        s.refresh = randomHex(16);
        s.accessExp = now() + ACCESS_TTL;
        s.refreshExp = now() + REFRESH_TTL;
        sessions.put(s.access, s);
        return s;
    }

    void dropSessions(String userId) { sessions.values().removeIf(s -> s.userId.equals(userId)); }

    static void checkPhone(String phone) {
        if (!phone.matches("86\\d{11}")) throw new ApiError(40003, "手机号应为 86 加 11 位数字");
    }

    String makeSms(String phone, String method) {
        String code = randomDigits(6);
        sms.put(phone + "|" + method, new String[]{code, String.valueOf(now() + SMS_TTL), "0"});
        lastSms.put(phone + "|" + method, code);
        return code;
    }

    /** Checks and uses up a code; five wrong tries void it. */
    void checkSms(String phone, String method, String code) {
        String key = phone + "|" + method;
        String[] s = sms.get(key);
        if (s == null || Long.parseLong(s[1]) < now()) throw new ApiError(40005, "验证码无效或已过期");
        if (!s[0].equals(code)) {
            int tries = Integer.parseInt(s[2]) + 1;
            if (tries >= 5) sms.remove(key); else s[2] = String.valueOf(tries);
            throw new ApiError(40005, "验证码错误");
        }
        sms.remove(key);
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (!u.deleted && phone.equals(u.phone)) return u;
        return null;
    }

    User newVisitor(String phone, String nick) {
        User u = new User();
        u.id = nextId("v");
        u.phone = phone;
        u.nick = nick;
        for (String k : SETTING_KEYS) u.settings.put(k, new Setting());
        users.put(u.id, u);
        return u;
    }

    // ---- look-ups that answer an errcode ----
    User user(String id) {
        User u = users.get(id);
        if (u == null || u.deleted) throw new ApiError(40004, "用户不存在");
        return u;
    }

    User doctor(String id) {
        User u = users.get(id);
        if (u == null || u.deleted || !u.isDoctor()) throw new ApiError(40004, "咨询师不存在");
        return u;
    }

    static void role(User u, String role) {
        if (!role.equals(u.role)) throw new ApiError(40006, "当前账号无权进行此操作");
    }

    /** 110027 unless the visitor has a real name, a gender and a phone (VisitorInfoBean carries no birthday). */
    static void requireComplete(User u) {
        if (u.name.isBlank() || (u.gender != 1 && u.gender != 2) || u.phone.isEmpty())
            throw new ApiError(110027, "来访者信息不完整，请先完善姓名、性别并绑定手机号");
    }

    // ---- doctors ----
    int minPrice(User d) {
        int min = 0;
        for (String k : List.of("phone", "video", "underline")) {
            Setting s = d.settings.get(k);
            if (s.status == 1 && s.price > 0 && (min == 0 || s.price < min)) min = s.price;
        }
        return min;
    }

    static String workAge(User d) {
        if (d.workStart.isEmpty()) return "0";
        try { return String.valueOf(Math.max(0, Period.between(LocalDate.parse(d.workStart, DAY), LocalDate.now(ZONE)).getYears())); }
        catch (DateTimeParseException e) { return "0"; }
    }

    int followers(User d) { return follows.getOrDefault(d.id, Map.of()).size(); }

    int times(User d) {
        int n = d.times;
        for (Booking b : bookings.values()) if (b.doctorId.equals(d.id) && b.status != 4) n++;
        return n;
    }

    /** DoctorInfoBean (and FollowDoctorInfoBean, which has the same fields less phone). */
    Map<String, Object> doctorBean(User d, User viewer) {
        return obj("id", d.id, "name", d.name, "image", d.image, "gender", d.gender,
                "phone", viewer != null && viewer.id.equals(d.id) ? d.phone : "", "birthday", d.birthday,
                "title", d.title, "direction", d.direction, "domain", d.domain, "brief", d.brief, "address", d.address,
                "work_start", d.workStart, "work_age", workAge(d), "times", times(d), "duration", d.duration,
                "followers", followers(d), "min_price", minPrice(d), "tags", new ArrayList<>(d.tags));
    }

    static Map<String, Object> blankDoctor() {
        return obj("id", "", "name", "", "image", "", "gender", 0, "phone", "", "birthday", "", "title", "", "direction", "",
                "domain", "", "brief", "", "address", "", "work_start", "", "work_age", "0", "times", 0, "duration", 0,
                "followers", 0, "min_price", 0, "tags", List.of());
    }

    List<Slot> slotsOf(String doctorId) {
        List<Slot> out = new ArrayList<>();
        for (Slot s : slots.values()) if (s.doctorId.equals(doctorId)) out.add(s);
        out.sort((a, b) -> Long.compare(a.start, b.start));
        return out;
    }

    int addNumbersLeft(String doctorId, String date) {
        int n = addCapacity.getOrDefault(doctorId, Map.of()).getOrDefault(date, 0);
        for (AddNo a : addNos.values()) if (a.doctorId.equals(doctorId) && a.date.equals(date) && (a.status == 0 || a.status == 1)) n--;
        return Math.max(0, n);
    }

    // ---- membership cards ----
    Vip grantCard(User visitor, CardType c, long start) {
        Vip v = new Vip();
        v.id = nextId("vc");
        v.visitorId = visitor.id;
        v.doctorId = c.doctorId;
        v.cardId = c.id;
        v.start = start;
        v.expiration = start + c.days * 86400L;
        v.resPhone = c.phone;
        v.resVideo = c.video;
        v.resUnderline = c.underline;
        v.addLeft = c.addNumber;
        vips.put(v.id, v);
        return v;
    }

    List<Vip> vipsOf(String visitorId, String doctorId, boolean validOnly) {
        List<Vip> out = new ArrayList<>();
        for (Vip v : vips.values()) {
            if (!v.visitorId.equals(visitorId) || (doctorId != null && !v.doctorId.equals(doctorId))) continue;
            if (validOnly && v.expiration < now()) continue;
            out.add(v);
        }
        return out;
    }

    /** Extra numbers a card still grants: only while the doctor has add-number on for that card. */
    int addLeft(Vip v) {
        CardType c = cardTypes.get(v.cardId);
        return c != null && c.status == 1 ? v.addLeft : 0;
    }

    Map<String, Object> vipBean(Vip v) {
        User d = users.get(v.doctorId);
        CardType c = cardTypes.get(v.cardId);
        return obj("id", v.id, "doctor_id", d.id, "doctor_name", d.name, "doctor_image", d.image, "doctor_work_age", workAge(d),
                "card_id", c.id, "card_name", c.name, "level", c.level, "phone", c.phone, "video", c.video, "underline", c.underline,
                "res_phone", v.resPhone, "res_video", v.resVideo, "res_underline", v.resUnderline,
                "start", String.valueOf(v.start), "expiration", String.valueOf(v.expiration), "add_number", addLeft(v));
    }

    // ---- bookings ----
    /** Visitor-side status: a booking not started whose end has passed counts as ended. */
    static int visitorStatus(Booking b) { return b.status == 1 && b.end <= now() ? 3 : b.status; }

    /** Doctor-side code: 0 not started, 1 cancelled, 2 in progress, 3 ended. */
    static int doctorStatus(Booking b) {
        int s = visitorStatus(b);
        return s == 1 ? 0 : s == 4 ? 1 : s;
    }

    /**
     * Makes a booking and its (paid: the stand-in has no payment) order. A valid card of this doctor
     * with sessions left for the mode pays for it; else a card holder pays vip_price; else price (prices
     * are yuan, the amount fen).
     */
    Booking book(User visitor, User doctor, int model, long start, long end, Slot slot, String message) {
        if (model < 1 || model > 5) throw new ApiError(40003, "consultation_model 应为 1..5");
        Setting set = doctor.settings.get(SETTING_KEYS.get(new int[]{0, 0, 1, 2, 4, 5}[model]));
        if (set.status != 1) throw new ApiError(40007, "该咨询师未开通" + MODE_NAMES[model]);
        List<Vip> cards = vipsOf(visitor.id, doctor.id, true);
        Booking b = new Booking();
        int amount = (cards.isEmpty() ? set.price : set.vipPrice) * 100;
        for (Vip v : cards) {
            if (model == 1 && v.resPhone > 0) { v.resPhone--; b.usedRes = "phone"; }
            else if (model == 2 && v.resVideo > 0) { v.resVideo--; b.usedRes = "video"; }
            else if (model == 3 && v.resUnderline > 0) { v.resUnderline--; b.usedRes = "underline"; }
            else continue;
            b.vipId = v.id;
            amount = 0;
            break;
        }
        long now = now();
        Order o = new Order();
        o.id = nextId("o");
        o.visitorId = visitor.id;
        o.doctorId = doctor.id;
        o.amount = amount;
        o.create = now;
        o.expires = now + 1800;
        o.productType = model;
        o.productName = MODE_NAMES[model] + (b.vipId != null ? "（会员卡）" : "");
        o.status = 1;
        orders.put(o.id, o);
        b.id = nextId("b");
        b.visitorId = visitor.id;
        b.doctorId = doctor.id;
        b.slotId = slot == null ? "" : slot.id;
        b.date = day(start);
        b.start = start;
        b.end = end;
        b.created = now;
        b.model = model;
        b.status = 1;
        b.orderId = o.id;
        b.message = message;
        b.roomId = 100000 + seq;
        bookings.put(b.id, b);
        if (slot != null) slot.bookingId = b.id;
        return b;
    }

    /** Cancels a not-started booking: frees the slot, refunds the order, gives back a card session and an extra number. */
    void cancel(Booking b) {
        b.status = 4;
        Slot s = slots.get(b.slotId);
        if (s != null && b.id.equals(s.bookingId)) s.bookingId = null;
        Order o = orders.get(b.orderId);
        if (o != null) o.status = o.amount > 0 ? 3 : 2;
        AddNo a = b.addNoId == null ? null : addNos.get(b.addNoId);
        if (a != null) {
            a.status = 3;
            Vip card = vips.get(a.vipId);
            if (card != null) card.addLeft++;
        }
        Vip v = b.vipId == null ? null : vips.get(b.vipId);
        if (v != null) {
            if ("phone".equals(b.usedRes)) v.resPhone++;
            else if ("video".equals(b.usedRes)) v.resVideo++;
            else if ("underline".equals(b.usedRes)) v.resUnderline++;
        }
    }

    Booking partyBooking(String id, User u) {
        Booking b = bookings.get(id);
        if (b == null) throw new ApiError(40004, "预约不存在");
        if (!b.visitorId.equals(u.id) && !b.doctorId.equals(u.id)) throw new ApiError(40006, "不是您的预约");
        return b;
    }
}
