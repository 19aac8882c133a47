// Stand-in for the app's backend server (the real one can't be had here): doctors (directions,
// list with filters, search, profile, schedules), consultation settings and membership cards.
package backend;

import backend.BackendServer.ApiError;
import backend.Store.CardType;
import backend.Store.Setting;
import backend.Store.Slot;
import backend.Store.User;
import backend.Store.Vip;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.obj;

final class DoctorApi {
    private DoctorApi() {}

    static void register(BackendServer srv) {
        Store st = srv.store;
        Map<String, Object> doctorList = obj("doctors", List.of());
        Map<String, Object> vipList = obj("vips", List.of());

        srv.route("GET", "doctor/directions", true, obj("directions", List.of()), r -> obj("directions", new ArrayList<>(st.directions)));

        srv.route("POST", "doctor/list", true, doctorList, r -> {
            String direction = r.bs("direction").trim(), sort = r.bs("sort");
            int mode = r.bi("mode"), gender = r.bi("gender"), time = r.bi("time"), ageGroup = r.bi("age_group");
            JsonObject price = r.body.has("price") && r.body.get("price").isJsonObject() ? r.body.getAsJsonObject("price") : new JsonObject();
            int min = intOf(price.get("min")), max = intOf(price.get("max"));
            String today = LocalDate.now(Store.ZONE).format(Store.DAY);
            List<User> found = new ArrayList<>();
            for (User d : doctors(st)) {
                if (!direction.isEmpty() && !List.of(d.direction.split(" +")).contains(direction)) continue;
                if (mode >= 1 && mode <= 3 && d.settings.get(List.of("phone", "video", "underline").get(mode - 1)).status != 1) continue;
                if (gender != 0 && d.gender != gender) continue;
                if (ageGroup != 0 && !(birthYear(d) >= ageGroup && birthYear(d) < ageGroup + 10)) continue;
                // PriceRange(0,0) means no price filter; otherwise min <= min_price < max (max 0: no upper bound),
                // in yuan as the app's price choices are; a doctor with no consultation open has no price.
                int p = st.minPrice(d);
                if ((min != 0 || max != 0) && (p == 0 || p < min || (max > 0 && p >= max))) continue;
                if (time >= 1 && time <= 3 && freeSlots(st, d, null).stream().noneMatch(s -> partOfDay(s) == time)) continue;
                found.add(d);
            }
            switch (sort) {
                case "today" -> found.sort(Comparator.comparing(d -> freeSlots(st, d, today).isEmpty()));
                case "book" -> found.sort(Comparator.comparingInt((User d) -> st.times(d)).reversed());
                case "price" -> found.sort(Comparator.comparingInt(d -> st.minPrice(d) == 0 ? Integer.MAX_VALUE : st.minPrice(d)));
                default -> { }
            }
            return obj("doctors", beans(st, Store.page(found, r.bi("size"), r.bi("page")), r.user));
        });

        srv.route("POST", "doctor/getByName", true, doctorList, r -> {
            String name = r.bs("name").trim();
            List<User> found = new ArrayList<>();
            for (User d : doctors(st)) if (d.name.contains(name)) found.add(d);
            return obj("doctors", beans(st, Store.page(found, r.bi("size"), r.bi("page")), r.user));
        });

        srv.route("GET", "doctor/getById", true, obj("info", Store.blankDoctor()),
                r -> obj("info", st.doctorBean(st.doctor(r.need("doctor_id")), r.user)));

        srv.route("POST", "doctor/schedules", true, obj("doctor_id", "", "schedules", List.of(), "add_no_schedules", List.of()), r -> {
            User d = st.doctor(r.bs("doctor_id"));
            List<String> dates = r.bl("dates");
            for (String date : dates) Store.parseDay(date, "dates");
            String today = LocalDate.now(Store.ZONE).format(Store.DAY);
            List<Map<String, Object>> schedules = new ArrayList<>(), addNo = new ArrayList<>();
            for (Slot s : st.slotsOf(d.id)) {
                if (!dates.contains(s.date)) continue;
                // A slot that has started can no longer be booked, so it shows as used.
                boolean used = s.bookingId != null || s.start <= Store.now();
                schedules.add(obj("id", s.id, "start", String.valueOf(s.start), "end", String.valueOf(s.end), "mode", s.mode, "date", s.date, "used", used));
            }
            for (String date : dates) {
                if (date.compareTo(today) < 0 || !st.addCapacity.getOrDefault(d.id, Map.of()).containsKey(date)) continue;
                addNo.add(obj("date", date, "number", st.addNumbersLeft(d.id, date)));
            }
            return obj("doctor_id", d.id, "schedules", schedules, "add_no_schedules", addNo);
        });

        Map<String, Object> blankSetting = setting(new Setting());
        Map<String, Object> settingsTemplate = new LinkedHashMap<>();
        for (String k : Store.SETTING_KEYS) settingsTemplate.put(k, blankSetting);
        settingsTemplate.put("cards", List.of());
        srv.route("GET", "doctor/consultation/settings", true, settingsTemplate, r -> {
            User d = st.doctor(r.q("doctor_id").isEmpty() ? r.user.id : r.q("doctor_id"));
            Map<String, Object> out = new LinkedHashMap<>();
            for (String k : Store.SETTING_KEYS) out.put(k, setting(d.settings.get(k)));
            List<Map<String, Object>> cards = new ArrayList<>();
            for (CardType c : d.cards) cards.add(obj("id", c.id, "name", c.name, "status", c.status));
            out.put("cards", cards);
            return out;
        });

        srv.route("POST", "doctor/card/modifyAddNumberStatus", true, Map.of(), r -> {
            Store.role(r.user, "doctor");
            Map<CardType, Integer> changes = new LinkedHashMap<>();
            for (JsonElement e : r.ba("cards")) {
                JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                CardType c = st.cardTypes.get(o.has("id") ? o.get("id").getAsString() : "");
                if (c == null || !c.doctorId.equals(r.user.id)) throw new ApiError(40004, "会员卡不存在");
                int status = intOf(o.get("status"));
                if (status != 0 && status != 1) throw new ApiError(40003, "status 应为 0 或 1");
                changes.put(c, status);
            }
            changes.forEach((c, s) -> c.status = s);
            return Map.of();
        });

        srv.route("POST", "doctor/consultation/modifySettinigs", true, Map.of(), r -> {
            Store.role(r.user, "doctor");
            String key = r.bs("key");
            if (!Store.SETTING_KEYS.contains(key)) throw new ApiError(40003, "未知的 key " + key);
            int status = r.bi("status"), price = r.bi("price"), vipPrice = r.bi("vip_price");
            if (status != 0 && status != 1) throw new ApiError(40003, "status 应为 0 或 1");
            if (price < 0 || vipPrice < 0) throw new ApiError(40003, "价格不能为负");
            Setting s = r.user.settings.get(key);
            s.status = status;
            s.price = price;
            s.vipPrice = vipPrice;
            s.address = r.bs("address").trim();
            return Map.of();
        });

        srv.route("GET", "doctor/vips", true, vipList, r -> {
            User d = st.doctor(r.need("doctor_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Vip v : st.vipsOf(r.user.id, d.id, true)) out.add(st.vipBean(v));
            return obj("vips", out);
        });

        srv.route("GET", "user/vips", true, vipList, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Vip v : st.vipsOf(r.user.id, null, false)) out.add(st.vipBean(v));
            return obj("vips", out);
        });

        srv.route("GET", "doctor/vipList", true, vipList, r -> {
            Store.role(r.user, "doctor");
            Map<String, Map<String, Object>> out = new LinkedHashMap<>();
            for (Vip v : st.vips.values()) {
                if (!v.doctorId.equals(r.user.id) || v.expiration < Store.now()) continue;
                User u = st.users.get(v.visitorId);
                out.putIfAbsent(u.id, obj("id", u.id, "nick", u.nick, "name", u.shown(), "image", u.image, "gender", u.gender,
                        "birthday", u.birthday, "family", u.family));
            }
            return obj("vips", new ArrayList<>(out.values()));
        });
    }

    static List<User> doctors(Store st) {
        List<User> out = new ArrayList<>();
        for (User u : st.users.values()) if (u.isDoctor() && !u.deleted) out.add(u);
        return out;
    }

    private static List<Map<String, Object>> beans(Store st, List<User> ds, User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (User d : ds) out.add(st.doctorBean(d, viewer));
        return out;
    }

    /** Free slots still to come, all of them or on one date. */
    private static List<Slot> freeSlots(Store st, User d, String date) {
        List<Slot> out = new ArrayList<>();
        for (Slot s : st.slotsOf(d.id))
            if (s.bookingId == null && s.start > Store.now() && (date == null || date.equals(s.date))) out.add(s);
        return out;
    }

    /** 1 morning (before 12:00), 2 afternoon (before 18:00), 3 evening. */
    private static int partOfDay(Slot s) {
        int h = Instant.ofEpochSecond(s.start).atZone(Store.ZONE).getHour();
        return h < 12 ? 1 : h < 18 ? 2 : 3;
    }

    private static int birthYear(User d) {
        return d.birthday.length() >= 4 && d.birthday.substring(0, 4).matches("\\d{4}") ? Integer.parseInt(d.birthday.substring(0, 4)) : 0;
    }

    private static int intOf(JsonElement e) {
        try { return e == null || e.isJsonNull() ? 0 : e.getAsInt(); } catch (RuntimeException x) { throw new ApiError(40003, "应为整数"); }
    }

    private static Map<String, Object> setting(Setting s) {
        return obj("status", s.status, "price", s.price, "vip_price", s.vipPrice, "address", s.address);
    }
}
