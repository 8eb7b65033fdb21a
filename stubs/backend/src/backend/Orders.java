/*
 * Keeps repair and renovation orders in memory, in maps kept in insertion order, and moves them
 * between states. api serves the owner's calls and checks that the order exists and belongs to the
 * caller; operator serves the staff's calls and checks only that the order exists. Each change
 * pushes a new step onto the front of the order's step list, so row 0 is the latest step. A repair
 * step whose is_sure is "0" waits for the owner, and pending marks that step as answered before
 * the owner's action is applied.
 */
package backend;

/*
 * Stand-in for the app's backend, which can't be had: repairs and renovations of the property API
 * (version=1), with their timelines, fees and refunds, the uploads they use, and their operator calls.
 */

import static backend.BackendServer.check;
import static backend.BackendServer.el;
import static backend.BackendServer.obj;
import static backend.BackendServer.s;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Property.Binding;
import backend.Property.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Orders {
    /** Repair state texts by state: 0 submitted, 1 in hand, 2 done, 3 to evaluate, 4 to pay, 5..7 closed. */
    static final String[] REPAIR_STATES = {"已提交", "处理中", "已完成", "待评价", "待付款", "已取消", "已拒绝", "已答复"};
    static final String[] RENO_STATES = {"已取消", "已提交", "审核未通过", "待缴费", "装修中", "验收中", "验收未通过",
            "待确认退费", "退费有异议", "待退费", "退款中", "已完成"};
    /** Detail actions (authType) by renovation state; 7 (evaluate) is added while a finished one has no review. */
    static final int[][] RENO_AUTH = {{}, {}, {}, {3, 5}, {1, 2}, {}, {4}, {8, 9, 10}, {8}, {6}, {8}, {8}};
    static final String[] AUTH_NAMES = {"", "申请中期验收", "申请竣工验收", "费用明细", "申请复验", "支付", "申请退费", "评价",
            "退费明细", "同意", "拒绝"};

    static final class Repair {
        int id, state;
        User user;
        JsonObject f;
        List<String> pics;
        String price = "", reason = "", comment = "", added, community;
        boolean paid;
        final List<JsonObject> steps = new ArrayList<>();
    }

    static final class Reno {
        int id, state, checkType;
        User user;
        JsonObject f, pics;
        String reason = "", comment = "", reviewTime = "", refundType = "", refundPrice = "", payOrder = "", added;
        JsonArray deducted = new JsonArray(), deposit = new JsonArray();
        final List<JsonObject> steps = new ArrayList<>();
    }

    static final Map<Integer, Repair> REPAIRS = new LinkedHashMap<>();
    static final Map<Integer, Reno> RENOS = new LinkedHashMap<>();
    static int nextRepair = 1001, nextReno = 2001;

    static JsonElement api(String api, Req r, User u) {
        switch (api) {
            case "repairs_pic_upload":
            case "uploadDecorationImages": {
                String url = BackendServer.storeUpload(r);
                return el(List.of(obj("url", url, "big_url", url)));
            }
            case "upload_file_recording":
                return obj("file_path", BackendServer.storeUpload(r));
            case "repairs_type_count": {
                List<Repair> mine = repairs(u, x -> true);
                return obj("order_wait_count", count(mine, 0), "order_do_count", count(mine, 1),
                        "order_reason_count", count(mine, 3));
            }
            case "repairs_data_list":
                return repairList(r, u);
            case "repairs_data_info":
                return repairJson(repair(u, r));
            case "repairs_data_add":
                return addRepair(r, u);
            case "order_repairs_price_confim": {
                Repair x = pending(u, r, "2");
                boolean yes = "1".equals(r.p("is_sure"));
                step(x.steps, "1", "1", yes ? "业主已确认报价" + x.price + "元，等待维修" : "业主拒绝了报价，等待物业处理");
                if (!yes) {
                    x.price = "";
                }
                return null;
            }
            case "order_repairs_success_confim": {
                Repair x = pending(u, r, "3");
                if ("1".equals(r.p("is_sure"))) {
                    step(x.steps, "1", "1", "业主确认维修已完成");
                    askPayOrEvaluate(x);
                } else {
                    step(x.steps, "1", "1", "业主反馈维修未完成，等待维修人员处理");
                }
                return null;
            }
            case "order_repairs_pay": {
                Repair x = pending(u, r, "4");
                x.paid = true;
                step(x.steps, "1", "1", "业主已支付维修费用" + x.price + "元");
                askPayOrEvaluate(x);
                return null;
            }
            case "repairs_comment": {
                String text = r.text("content");
                check(text != null, "请输入评价内容");
                Repair x = pending(u, r, "5");
                x.comment = text;
                step(x.steps, "6", "1", "业主评价：" + x.comment);
                x.state = 2;
                return null;
            }
            case "order_repairs_do_reply": {
                int t = r.id("type");
                check(t >= 1 && t <= 3, "请选择回复");
                Repair x = pending(u, r, "7");
                step(x.steps, "1", "1", "业主回复：" + new String[]{"", "很满意", "知道了", "不接受"}[t]);
                return null;
            }
            case "order_repairs_backout": {
                Repair x = repair(u, r);
                check(x.state == 0, "物业已受理，不能撤销");
                x.state = 5;
                step(x.steps, "1", "1", "业主已撤销报修");
                return null;
            }
            case "decoration_data_list":
                return renoList(r, u);
            case "decoration_data_info":
                return renoJson(reno(u, r));
            case "decoration_data_add":
                return addReno(r, u);
            case "payDecorationOrder": {
                Reno d = reno(u, r, 3);
                double total = total(d.deducted) + total(d.deposit);
                check(total > 0, "费用尚未核定");
                d.payOrder = "D" + d.id + "-" + BackendServer.digits(6);
                return new JsonPrimitive("app_id=stub&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                        + obj("out_trade_no", d.payOrder, "total_amount", BackendServer.money(total), "subject", "装修费用")
                        + "&timestamp=" + BackendServer.now());
            }
            case "createAcceptanceRequest": {
                int t = r.id("type");
                check(t == 1 || t == 2 || t == 4, "验收类型不正确");
                Reno d = reno(u, r, t == 4 ? 6 : 4);
                d.checkType = t;
                move(d, 5, "业主" + AUTH_NAMES[t]);
                return null;
            }
            case "approveRefundRequest":
                move(reno(u, r, 7), 9, "业主同意退费明细");
                return null;
            case "rejectionRefundRequest": {
                Reno d = reno(u, r, 7);
                d.reason = r.need("reason", "请输入理由");
                move(d, 8, "业主对退费明细有异议：" + d.reason);
                return null;
            }
            case "requestRefund": {
                Reno d = reno(u, r, 9);
                d.refundType = r.need("type", "请选择退费方式");
                check(d.refundType.equals("1") || d.refundType.equals("2"), "请选择退费方式");
                d.refundPrice = BackendServer.money(total(d.deducted) + total(d.deposit));
                move(d, 10, "业主申请退费" + d.refundPrice + "元（退费方式" + d.refundType + "）");
                return null;
            }
            case "cancelOrderRequest": {
                Reno d = reno(u, r);
                check(d.state >= 1 && d.state <= 3, "当前状态不能取消");
                move(d, 0, "业主取消了装修申请");
                return null;
            }
            case "submitOrderReview": {
                Reno d = reno(u, r, 11);
                check(d.comment.isEmpty(), "已评价");
                d.comment = r.text("content");
                check(d.comment != null, "请输入评价内容");
                d.reviewTime = BackendServer.now();
                step(d.steps, "1", "1", "业主评价：" + d.comment);
                return null;
            }
            default:
                throw new Fail("未知接口：" + api);
        }
    }

    // ---- repairs ----

    static List<Repair> repairs(User u, Predicate<Repair> p) {
        List<Repair> l = REPAIRS.values().stream().filter(x -> x.user == u && p.test(x)).collect(Collectors.toList());
        java.util.Collections.reverse(l);
        return l;
    }

    static long count(List<Repair> l, int state) {
        return l.stream().filter(x -> x.state == state).count();
    }

    static Repair repair(User u, Req r) {
        Repair x = REPAIRS.get(r.id("id_repairs"));
        check(x != null && x.user == u, "报修单不存在");
        return x;
    }

    /** The repair whose current step (row 0) is of this type and still waits for the owner. */
    static Repair pending(User u, Req r, String type) {
        Repair x = repair(u, r);
        JsonObject top = x.steps.get(0);
        check(s(top, "type").equals(type) && s(top, "is_sure").equals("0"), "该报修当前无需此操作");
        top.addProperty("is_sure", "1");
        return x;
    }

    static void askPayOrEvaluate(Repair x) {
        if (!x.price.isEmpty() && !x.paid) {
            x.state = 4;
            step(x.steps, "4", "0", "请支付维修费用" + x.price + "元");
        } else {
            x.state = 3;
            step(x.steps, "5", "0", "请对本次维修服务进行评价");
        }
    }

    static void step(List<JsonObject> steps, String type, String sure, String text) {
        steps.add(0, obj("datetime_add", BackendServer.now(), "content", text, "pic", new JsonArray(), "type", type,
                "is_sure", sure));
    }

    static boolean waiting(Repair x) {
        return s(x.steps.get(0), "is_sure").equals("0");
    }

    static JsonObject repairList(Req r, User u) {
        int state = r.p("state") == null ? -1 : BackendServer.id(r.p("state"));
        String cid = r.p("id_community") == null ? null : BackendServer.norm(r.p("id_community"));
        boolean byCommunity = cid != null && Property.find("communities", "id_community", cid) != null;
        List<Repair> l = repairs(u, x -> (state < 0 || x.state == state)
                && (!byCommunity || x.community.equals(cid)));
        JsonArray items = new JsonArray();
        for (Repair x : BackendServer.page(l, r.num("page", 1), r.num("limit", 20))) {
            List<Integer> auth = new ArrayList<>();
            if (x.state == 0) {
                auth.add(1);
            }
            if (x.state == 3) {
                auth.add(2);
            }
            items.add(obj("id", x.id, "datetime_add", x.added, "content", s(x.f, "content"), "state", String.valueOf(x.state),
                    "state_ex", REPAIR_STATES[x.state], "authType", auth));
        }
        return obj("items", items, "total", l.size());
    }

    static JsonObject addRepair(Req r, User u) {
        Binding h = Property.approved(u, r.id("id_m_community"));
        String type = BackendServer.norm(r.need("repairs_type", "请选择维修类型"));
        check(Property.find("repairs_type", "id", type) != null, "维修类型不存在");
        Repair x = new Repair();
        x.f = obj("id_m_community", String.valueOf(h.id), "repairs_type", type,
                "content", r.text("content"), "username", r.need("username", "请输入联系人"),
                "mobile", r.need("mobile", "请输入联系电话"), "address", r.p("address", s(Property.place(h), "address")),
                "community_name", s(Property.place(h), "community_name"), "file_record", r.p("file_record", ""),
                "file_record_time", String.valueOf(Math.max(0, r.id("file_record_time"))));
        check(!s(x.f, "content").isEmpty(), "请输入报修内容");
        x.pics = urls(body(r));
        x.id = nextRepair++;
        x.user = u;
        x.community = s(Property.place(h), "id_community");
        x.added = BackendServer.now();
        step(x.steps, "1", "1", "报修已提交，等待物业受理");
        REPAIRS.put(x.id, x);
        return obj("id", x.id);
    }

    static JsonObject repairJson(Repair x) {
        JsonObject o = x.f.deepCopy();
        String detail = REPAIR_STATES[x.state];
        if (waiting(x)) {
            detail = new String[]{"", "", "待确认报价", "待确认完成", "待付款", "待评价", "", "待回复回访"}[Integer.parseInt(s(x.steps.get(0), "type"))];
        } else if (x.state == 0) {
            detail = "待受理";
        }
        JsonArray pics = new JsonArray();
        x.pics.forEach(p -> pics.add(obj("url", p, "big_url", p)));
        for (Object[] kv : new Object[][]{{"id", String.valueOf(x.id)}, {"id_member", String.valueOf(x.user.id)},
                {"state", String.valueOf(x.state)}, {"repairs_state", String.valueOf(x.state)}, {"repairs_state_ex", detail},
                {"state_ex", REPAIR_STATES[x.state]}, {"reason", x.reason}, {"order_op", ""}, {"is_staff", "0"},
                {"order_price", x.price}, {"datetime_add", x.added}, {"comment", x.comment}, {"pic", pics},
                {"pic2", new JsonArray()}, {"pic3", new JsonArray()}, {"order_repairs_process", el(x.steps)}}) {
            o.add((String) kv[0], el(kv[1]));
        }
        return o;
    }

    // ---- renovations ----

    static Reno reno(User u, Req r) {
        Reno d = RENOS.get(r.id("id_decoration"));
        check(d != null && d.user == u, "装修单不存在");
        return d;
    }

    static Reno reno(User u, Req r, int state) {
        Reno d = reno(u, r);
        check(d.state == state, "当前状态为" + RENO_STATES[d.state] + "，不能进行此操作");
        return d;
    }

    static void move(Reno d, int state, String text) {
        d.state = state;
        step(d.steps, "1", "1", text);
    }

    static double total(JsonArray fees) {
        double t = 0;
        for (JsonElement e : fees) {
            t += Double.parseDouble(s(e.getAsJsonObject(), "money_ex").replace(",", ""));
        }
        return t;
    }

    static List<Integer> listAuth(Reno d) {
        List<Integer> a = new ArrayList<>();
        if (d.state == 1 || d.state == 2) {
            a.add(1);
        }
        if (d.state >= 1 && d.state <= 3) {
            a.add(2);
        }
        if (d.state == 11 && d.comment.isEmpty()) {
            a.add(3);
        }
        return a;
    }

    static JsonObject renoList(Req r, User u) {
        String tab = r.p("state");
        List<Integer> states = null;
        if (tab != null && BackendServer.id(tab) >= 0) {
            states = new ArrayList<>();
            for (JsonElement t : BackendServer.ref.getAsJsonObject("renovation").getAsJsonArray("tab_data")) {
                if (s(t.getAsJsonObject(), "id_type").equals(BackendServer.norm(tab)) && t.getAsJsonObject().has("states")) {
                    for (JsonElement x : t.getAsJsonObject().getAsJsonArray("states")) {
                        states.add(x.getAsInt());
                    }
                }
            }
        }
        final List<Integer> in = states;
        List<Reno> l = RENOS.values().stream().filter(d -> d.user == u && (in == null || in.contains(d.state)))
                .collect(Collectors.toList());
        java.util.Collections.reverse(l);
        JsonArray items = new JsonArray();
        for (Reno d : BackendServer.page(l, r.num("page", 1), r.num("limit", 20))) {
            items.add(obj("id", d.id, "add_time_ex", d.added.substring(0, 10), "renovation_date", s(d.f, "renovation_date"),
                    "state", String.valueOf(d.state), "state_ex", RENO_STATES[d.state], "authType", listAuth(d)));
        }
        return obj("items", items, "total", l.size());
    }

    static JsonObject lookup(String list, String id, String what) {
        for (JsonElement e : BackendServer.ref.getAsJsonObject("renovation").getAsJsonArray(list)) {
            if (s(e.getAsJsonObject(), "id").equals(BackendServer.norm(id))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail("请选择" + what);
    }

    static JsonObject addReno(Req r, User u) {
        int id = r.id("id");
        Reno d = id > 0 ? RENOS.get(id) : new Reno();
        check(d != null && (id <= 0 || d.user == u), "装修单不存在");
        check(id <= 0 || d.state == 1 || d.state == 2, "当前状态为" + RENO_STATES[d.state] + "，不能修改");
        Binding h = Property.approved(u, r.id("member_community"));
        JsonObject place = Property.place(h);
        check(r.p("id_community") == null || BackendServer.norm(r.p("id_community")).equals(s(place, "id_community")),
                "社区与房屋不符");
        String date = r.need("renovation_date", "请选择装修日期");
        String[] se = date.split("\\s+-\\s+|~");
        d.f = obj("member_community", String.valueOf(h.id), "id_community", s(place, "id_community"),
                "community_name", s(place, "community_name"), "address", r.p("address", s(place, "address")),
                "content", r.text("content"), "username", r.need("username", "请输入联系人"),
                "mobile", r.need("mobile", "请输入联系电话"), "decorator", r.p("decorator", ""),
                "decorator_mobile", r.p("decorator_mobile", ""),
                "decoration_type", s(lookup("decoration_type", r.p("decoration_type"), "装修类型"), "id"),
                "is_balcony", s(lookup("balcony", r.p("is_balcony"), "阳台"), "id"),
                "renovation_type", s(lookup("renovation_type", r.p("renovation_type"), "装修区域"), "id"),
                "renovation_date", date, "renovation_start_date", se[0].trim(), "renovation_end_date", se[se.length - 1].trim(),
                "file_record", r.p("file_record", ""), "file_record_time", String.valueOf(Math.max(0, r.id("file_record_time"))));
        check(!s(d.f, "content").isEmpty(), "请输入装修内容");
        JsonElement b = body(r);
        d.pics = new JsonObject();
        for (int i = 1; i <= 4; i++) {
            JsonArray group = new JsonArray();
            urls(b != null && b.isJsonObject() ? b.getAsJsonObject().get("decoration_data_" + i) : null)
                    .forEach(p -> group.add(obj("url", p, "big_url", p)));
            d.pics.add("decoration_data_" + i, group);
        }
        if (id > 0) {
            d.reason = "";
            move(d, 1, "业主修改了装修申请，等待物业审核");
        } else {
            d.id = nextReno++;
            d.user = u;
            d.added = BackendServer.now();
            RENOS.put(d.id, d);
            move(d, 1, "装修申请已提交，等待物业审核");
        }
        return obj("id", d.id);
    }

    static JsonObject renoJson(Reno d) {
        JsonObject o = d.f.deepCopy();
        List<Integer> auth = new ArrayList<>();
        Arrays.stream(RENO_AUTH[d.state]).forEach(auth::add);
        if (d.state == 11 && d.comment.isEmpty()) {
            auth.add(0, 7);
        }
        double price = total(d.deducted) + total(d.deposit);
        String check = d.state == 5 ? "验收中" : d.state == 6 ? "验收未通过" : d.state >= 7 && d.checkType > 0 ? "验收通过" : "";
        for (Object[] kv : new Object[][]{{"id", String.valueOf(d.id)}, {"id_member", String.valueOf(d.user.id)},
                {"id_property", s(o, "id_community")}, {"id_staff", ""}, {"state", String.valueOf(d.state)},
                {"decoration_state", RENO_STATES[d.state]}, {"state_ex", RENO_STATES[d.state]}, {"comment", d.comment},
                {"review_time", d.reviewTime}, {"decoration_price", BackendServer.money(price)},
                {"decoration_price_ex", BackendServer.money(price) + "元"}, {"refund_type", d.refundType},
                {"refund_price", d.refundPrice}, {"check_state", check}, {"reason", d.reason}, {"apply_time", d.added},
                {"add_time", d.added}, {"add_time_ex", d.added.substring(0, 10)}, {"order_repairs_process", el(d.steps)},
                {"decoration_data", d.pics}, {"authType", auth},
                {"authBtn", auth.stream().map(a -> AUTH_NAMES[a]).collect(Collectors.toList())},
                {"fee_data", obj("deducted_charges", d.deducted, "refundable_deposit", d.deposit)}}) {
            o.add((String) kv[0], el(kv[1]));
        }
        return o;
    }

    // ---- request bodies ----

    /** The POST body as JSON (raw, or form-encoded as one field), or null when empty. */
    static JsonElement body(Req r) {
        String t = new String(r.body, StandardCharsets.UTF_8).trim();
        if (t.isEmpty()) {
            return null;
        }
        if (!t.startsWith("[") && !t.startsWith("{")) {
            t = BackendServer.decode(t);
            t = t.substring(t.indexOf('=') + 1);
        }
        try {
            return JsonParser.parseString(t);
        } catch (RuntimeException e) {
            throw new Fail("图片数据格式错误");
        }
    }

    /** The url of each picture in a list of pictures (objects with "url", or plain strings). */
    static List<String> urls(JsonElement list) {
        List<String> out = new ArrayList<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                String u = e.isJsonObject() ? s(e.getAsJsonObject(), "url") : e.isJsonPrimitive() ? e.getAsString() : "";
                if (!u.isEmpty()) {
                    out.add(u);
                }
            }
        }
        return out;
    }

    // ---- operator ----

    static JsonElement operator(String op, Req r) {
        if (op.startsWith("repair_")) {
            Repair x = REPAIRS.get(r.id("id"));
            check(x != null, "报修单不存在");
            switch (op) {
                case "repair_accept":
                    check(x.state == 0, "该报修不在待受理状态");
                    x.state = 1;
                    step(x.steps, "1", "1", "物业已受理，正在安排维修人员");
                    break;
                case "repair_reject":
                case "repair_reply":
                    check(x.state <= 1 && !waiting(x), "该报修当前不能关闭");
                    boolean reject = op.equals("repair_reject");
                    x.reason = r.need(reject ? "reason" : "content", "缺少说明");
                    x.state = reject ? 6 : 7;
                    step(x.steps, "1", "1", (reject ? "物业未受理：" : "物业答复：") + x.reason);
                    break;
                case "repair_quote": {
                    check(x.state == 1 && !waiting(x), "该报修当前不能报价");
                    double p = Double.parseDouble(r.need("price", "缺少price"));
                    check(p > 0, "报价须大于0");
                    x.price = BackendServer.money(p);
                    x.paid = false;
                    step(x.steps, "2", "0", "维修报价" + x.price + "元，请确认");
                    break;
                }
                case "repair_done":
                    check(x.state == 1 && !waiting(x), "该报修当前不能完工");
                    step(x.steps, "3", "0", "维修人员已完成维修，请确认");
                    break;
                case "repair_visit":
                    check(x.state == 2 && !waiting(x), "只能回访已完成的报修");
                    step(x.steps, "7", "0", r.p("content", "物业回访：您对本次维修服务满意吗？"));
                    break;
                default:
                    throw new Fail("未知操作：" + op);
            }
            return repairJson(x);
        }
        Reno d = RENOS.get(r.id("id"));
        check(d != null, "装修单不存在");
        boolean pass = "1".equals(r.p("pass"));
        switch (op) {
            case "deco_review":
                check(d.state == 1, "该装修单不在审核中");
                d.reason = pass ? "" : r.p("reason", "资料不全");
                move(d, pass ? 3 : 2, pass ? "物业审核通过，请缴纳装修费用" : "审核未通过：" + d.reason);
                break;
            case "deco_fee": {
                JsonArray list = "deposit".equals(r.p("list")) ? d.deposit : d.deducted;
                if (r.p("name") == null) {
                    while (list.size() > 0) {
                        list.remove(0);
                    }
                } else {
                    String money = r.need("money", "缺少money");
                    Double.parseDouble(money.replace(",", ""));
                    list.add(obj("name", r.p("name"), "money_ex", money, "reason", r.p("reason", "")));
                }
                break;
            }
            case "deco_check":
                check(d.state == 5, "该装修单不在验收中");
                d.reason = pass ? "" : r.p("reason", "验收不合格");
                move(d, !pass ? 6 : d.checkType == 1 ? 4 : 7, !pass ? "验收未通过：" + d.reason
                        : d.checkType == 1 ? "中期验收通过" : "竣工验收通过，请确认退费明细");
                break;
            case "deco_state": {
                int st = r.id("state");
                check(st >= 0 && st < RENO_STATES.length, "state须为0到11");
                d.reason = r.p("reason", d.reason);
                move(d, st, "物业将装修单状态改为" + RENO_STATES[st]);
                break;
            }
            default:
                throw new Fail("未知操作：" + op);
        }
        return renoJson(d);
    }

    private Orders() {
    }
}
