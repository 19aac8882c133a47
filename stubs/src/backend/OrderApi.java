// Stand-in for the app's backend server (the real one can't be had here): bookings, extra-number
// ("加号") requests, orders, call rooms and the doctor's income.
package backend;

import backend.BackendServer.ApiError;
import backend.Store.AddNo;
import backend.Store.Booking;
import backend.Store.Order;
import backend.Store.Slot;
import backend.Store.User;
import backend.Store.Vip;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.obj;

final class OrderApi {
    private OrderApi() {}

    static void register(BackendServer srv) {
        Store st = srv.store;
        Map<String, Object> list = obj("list", List.of());

        srv.route("POST", "order/book", true, Map.of(), r -> {
            Store.role(r.user, "visitor");
            Store.requireComplete(r.user);
            User d = st.doctor(r.bs("doctor_id"));
            Slot s = st.slots.get(r.bs("schedule_id"));
            if (s == null || !s.doctorId.equals(d.id)) throw new ApiError(40004, "排班不存在");
            int model = r.bi("consultation_model");
            if ((model == 3) != (s.mode == 1)) throw new ApiError(40003, "线下咨询只能预约线下排班，其他方式只能预约线上排班");
            if (s.bookingId != null) throw new ApiError(40007, "该时段已被预约");
            if (s.start <= Store.now()) throw new ApiError(40007, "该时段已开始或已过去");
            st.book(r.user, d, model, s.start, s.end, s, r.bs("message").trim());
            return Map.of();
        });

        srv.route("POST", "order/addNo", true, Map.of(), r -> {
            Store.role(r.user, "visitor");
            Store.requireComplete(r.user);
            User d = st.doctor(r.bs("doctor_id"));
            int mode = r.bi("consultation_mode");
            if (mode != 1 && mode != 2) throw new ApiError(40003, "加号只支持音频(1)或视频(2)");
            String date = r.bs("date").trim();
            if (Store.parseDay(date, "date").isBefore(LocalDate.now(Store.ZONE))) throw new ApiError(40003, "日期已过");
            if (r.bs("content").isBlank()) throw new ApiError(40003, "请填写病情描述");
            Vip card = null;
            for (Vip v : st.vipsOf(r.user.id, d.id, true)) if (st.addLeft(v) > 0) { card = v; break; }
            if (card == null) throw new ApiError(40006, "您没有该咨询师的加号权限");
            if (st.addNumbersLeft(d.id, date) <= 0) throw new ApiError(40007, "当日加号已满");
            card.addLeft--;
            AddNo a = new AddNo();
            a.id = st.nextId("a");
            a.visitorId = r.user.id;
            a.doctorId = d.id;
            a.date = date;
            a.model = mode;
            a.isNew = r.bb("is_new");
            a.description = r.bs("content").trim();
            a.picture = r.bs("picture").trim();
            a.vipId = card.id;
            a.duration = d.duration > 0 ? d.duration : 50;
            a.create = Store.now();
            st.addNos.put(a.id, a);
            return Map.of();
        });

        srv.route("GET", "order/addNoList", true, list, r -> {
            Store.role(r.user, "doctor");
            List<AddNo> mine = new ArrayList<>();
            for (AddNo a : st.addNos.values()) if (a.doctorId.equals(r.user.id)) mine.add(a);
            Collections.reverse(mine); // records are kept in creation order: newest first
            List<Map<String, Object>> out = new ArrayList<>();
            for (AddNo a : Store.page(mine, r.qi("size", 10), r.qi("page", 1))) {
                User v = st.users.get(a.visitorId);
                out.add(obj("id", a.id, "visitor_id", v.id, "visitor_name", v.shown(), "visitor_gender", v.gender, "visitor_header", v.image,
                        "date", a.date, "model", a.model, "is_new", a.isNew, "description", a.description, "picture", a.picture,
                        "status", a.status, "reason", a.reason, "create", (int) a.create, "time_duration", a.duration));
            }
            return obj("list", out);
        });

        srv.route("GET", "order/agreeAddNo", true, Map.of(), r -> {
            AddNo a = ownAddNo(st, r.need("id"), r.user);
            long start = r.qi("start_time", 0), end = r.qi("end_time", 0);
            if (start <= Store.now() || end <= start) throw new ApiError(40003, "开始时间须在将来，结束时间须晚于开始时间");
            Booking b = st.book(st.users.get(a.visitorId), r.user, a.model, start, end, null, a.description);
            b.addNoId = a.id;
            a.status = 1;
            return Map.of();
        });

        srv.route("POST", "order/refuseAddNo", true, Map.of(), r -> {
            AddNo a = ownAddNo(st, r.bs("id"), r.user);
            a.status = 2;
            a.reason = r.bs("reason").trim();
            Vip v = st.vips.get(a.vipId);
            if (v != null) v.addLeft++;
            return Map.of();
        });

        srv.route("GET", "order/doctorBookList", true, list, r -> {
            Store.role(r.user, "doctor");
            String date = r.need("date");
            Store.parseDay(date, "date");
            return obj("list", doctorBooks(st, r.user, List.of(date), true));
        });

        srv.route("POST", "order/doctorBookList2", true, list, r -> {
            Store.role(r.user, "doctor");
            List<String> dates = r.bl("date");
            for (String d : dates) Store.parseDay(d, "date");
            return obj("list", doctorBooks(st, r.user, dates, false));
        });

        srv.route("GET", "order/list", true, obj("orders", List.of()), r -> {
            List<Order> mine = new ArrayList<>();
            for (Order o : st.orders.values()) if (o.visitorId.equals(r.user.id) && !o.deleted) mine.add(o);
            Collections.reverse(mine); // records are kept in creation order: newest first
            List<Map<String, Object>> out = new ArrayList<>();
            for (Order o : Store.page(mine, r.qi("size", 10), r.qi("page", 1)))
                out.add(obj("id", o.id, "amount", o.amount, "create", (int) o.create, "expires", (int) o.expires, "product_type", o.productType,
                        "product_name", o.productName, "doctor_id", o.doctorId, "doctor_name", st.users.get(o.doctorId).name,
                        "status", o.status, "prepay_id", o.prepayId));
            return obj("orders", out);
        });

        srv.route("GET", "order/visitorBookList", true, list, r -> {
            int type = r.qi("type", 0);
            List<Booking> mine = new ArrayList<>();
            for (Booking b : st.bookings.values())
                if (b.visitorId.equals(r.user.id) && (type == 0 || Store.visitorStatus(b) == type)) mine.add(b);
            // sort 1: latest start first; otherwise earliest first.
            Comparator<Booking> byStart = Comparator.comparingLong(b -> b.start);
            mine.sort(r.qi("sort", 1) == 1 ? byStart.reversed() : byStart);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Booking b : Store.page(mine, r.qi("size", 10), r.qi("page", 1))) {
                User d = st.users.get(b.doctorId);
                out.add(obj("id", b.id, "doctor_id", d.id, "doctor_name", d.name, "doctor_header", d.image, "doctor_work_age", Store.workAge(d),
                        "start", String.valueOf(b.start), "end", String.valueOf(b.end), "model", b.model, "status", Store.visitorStatus(b)));
            }
            return obj("list", out);
        });

        srv.route("GET", "order/cancelBook", true, Map.of(), r -> {
            Booking b = st.partyBooking(r.need("book_id"), r.user);
            if (Store.visitorStatus(b) != 1) throw new ApiError(40008, "只能取消未开始的预约");
            st.cancel(b);
            return Map.of();
        });

        srv.route("GET", "order/delete", true, Map.of(), r -> {
            Order o = st.orders.get(r.need("order_id"));
            if (o == null || o.deleted) throw new ApiError(40004, "订单不存在");
            if (!o.visitorId.equals(r.user.id)) throw new ApiError(40006, "不是您的订单");
            o.deleted = true;
            return Map.of();
        });

        srv.route("GET", "book/updateStatus", true, Map.of(), r -> {
            Booking b = st.partyBooking(r.need("book_id"), r.user);
            int status = r.qi("status", 0), current = Store.visitorStatus(b);
            if (status != 2 && status != 3) throw new ApiError(40003, "status 应为 2 或 3");
            if (b.status == 4) throw new ApiError(40008, "预约已取消");
            if (status == 2 && b.status == 3) throw new ApiError(40008, "预约已结束");
            if (status == 2 && current == 3 && b.status == 1) throw new ApiError(40008, "预约时间已过");
            b.status = status;
            return Map.of();
        });

        srv.route("GET", "im/roomId", true, obj("room_id", 0), r -> {
            Booking b = st.partyBooking(r.need("book_id"), r.user);
            if (b.status == 4) throw new ApiError(40008, "预约已取消");
            return obj("room_id", b.roomId);
        });

        srv.route("POST", "income", true, obj("total", 0, "income", List.of()), r -> {
            Store.role(r.user, "doctor");
            int year = r.bi("year"), month = r.bi("month");
            if (month < 1 || month > 12) throw new ApiError(40003, "month 应为 1..12");
            List<Order> paid = new ArrayList<>();
            int total = 0;
            for (Order o : st.orders.values()) {
                ZonedDateTime t = Instant.ofEpochSecond(o.create).atZone(Store.ZONE);
                if (o.doctorId.equals(r.user.id) && o.status == 1 && t.getYear() == year && t.getMonthValue() == month) {
                    paid.add(o);
                    total += o.amount;
                }
            }
            Collections.reverse(paid); // records are kept in creation order: newest first
            List<Map<String, Object>> out = new ArrayList<>();
            for (Order o : Store.page(paid, r.bi("size"), r.bi("page"))) {
                User v = st.users.get(o.visitorId);
                out.add(obj("visitor_id", v.id, "nick", v.nick, "name", v.name, "product", o.productName, "amount", o.amount,
                        "create_time", String.valueOf(o.create)));
            }
            return obj("total", total, "income", out);
        });

        srv.route("GET", "income/count", true, obj("total", 0, "income", List.of()), r -> {
            Store.role(r.user, "doctor");
            LocalDate today = LocalDate.now(Store.ZONE);
            int year = r.qi("year", today.getYear());
            int months = year < today.getYear() ? 12 : year == today.getYear() ? today.getMonthValue() : 0;
            int[] sums = new int[13];
            for (Order o : st.orders.values()) {
                ZonedDateTime t = Instant.ofEpochSecond(o.create).atZone(Store.ZONE);
                if (o.doctorId.equals(r.user.id) && o.status == 1 && t.getYear() == year) sums[t.getMonthValue()] += o.amount;
            }
            List<Map<String, Object>> out = new ArrayList<>();
            int total = 0;
            for (int m = 1; m <= months; m++) {
                out.add(obj("month", m, "amount", sums[m]));
                total += sums[m];
            }
            return obj("total", total, "income", out);
        });
    }

    private static AddNo ownAddNo(Store st, String id, User doctor) {
        Store.role(doctor, "doctor");
        AddNo a = st.addNos.get(id);
        if (a == null || !a.doctorId.equals(doctor.id)) throw new ApiError(40004, "加号申请不存在");
        if (a.status != 0) throw new ApiError(40008, "该申请已处理");
        return a;
    }

    /** DoctorBookInfoBean rows of these dates, by start; cancelled ones only when asked. */
    private static List<Map<String, Object>> doctorBooks(Store st, User doctor, List<String> dates, boolean withCancelled) {
        List<Booking> mine = new ArrayList<>();
        for (Booking b : st.bookings.values())
            if (b.doctorId.equals(doctor.id) && dates.contains(b.date) && (withCancelled || b.status != 4)) mine.add(b);
        mine.sort(Comparator.comparingLong(b -> b.start));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Booking b : mine) {
            User v = st.users.get(b.visitorId);
            out.add(obj("id", b.id, "visitor_id", v.id, "visitor_name", v.shown(), "visitor_gender", v.gender, "visitor_header", v.image,
                    "start", String.valueOf(b.start), "end", String.valueOf(b.end), "model", b.model, "status", Store.doctorStatus(b), "date", b.date));
        }
        return out;
    }
}
