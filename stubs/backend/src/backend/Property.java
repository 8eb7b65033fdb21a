package backend;

/*
 * Stand-in for the app's backend, which can't be had: the property API (version=1) for accounts,
 * sessions, house bindings, notices and documents, plus the operator calls. Repairs and renovations
 * are in Orders.
 */

import static backend.BackendServer.check;
import static backend.BackendServer.el;
import static backend.BackendServer.obj;
import static backend.BackendServer.s;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Property {
    static final long DAY = 24L * 3600 * 1000;
    /** Days between a deletion request (logout_user) and the account's removal. */
    static final int DELETE_AFTER_DAYS = 7;

    static final class User {
        int id;
        String mobile, nickname, password, apnsToken = "";
        long deleteAt;
        int defaultBinding = -1;
    }

    static final class Sms {
        String mobile, code, type;
        long expiry;
        boolean used;
    }

    /** An owner's house (parent 0, type "0") or a family member / tenant under it (type "1"/"2"). */
    static final class Binding {
        int id, parent;
        User owner;
        String community, build, room, username, mobile, type, pastTime = "0", comment = "";
        /** 0 pending, 5 pending again after an edit, 1 approved, 4 rejected. */
        int status;
    }

    static final Map<Integer, User> USERS = new LinkedHashMap<>();
    static final Map<String, User> SESSIONS = new LinkedHashMap<>();
    static final Map<String, Sms> SMS = new LinkedHashMap<>();
    static final Map<Integer, Binding> BINDINGS = new LinkedHashMap<>();
    static final List<JsonObject> NOTICES = new ArrayList<>(), DOCUMENTS = new ArrayList<>();
    static final List<String> U_SNS = new ArrayList<>(), FEEDBACK = new ArrayList<>();
    static int nextUser = 1, nextBinding = 1;

    static void seed(JsonObject content) {
        content.getAsJsonArray("notices").forEach(e -> NOTICES.add(e.getAsJsonObject()));
        content.getAsJsonArray("documents").forEach(e -> DOCUMENTS.add(e.getAsJsonObject()));
    }

    static JsonElement api(Req r) {
        String api = r.need("api", "缺少api参数");
        switch (api) {
            case "u_init": {
                String usn = BackendServer.hex(16);
                U_SNS.add(usn);
                return obj("u_sn", usn);
            }
            case "launch_init":
                return launch(r);
            case "sms_code":
                return smsCode(r);
            case "login":
                return login(r);
            case "feedback_add":
                return feedback(r, token(r));
            default:
                break;
        }
        User u = auth(r);
        switch (api) {
            case "data_init":
                return obj("name", BackendServer.ref.get("cities"), "community_data", BackendServer.ref.get("communities"),
                        "default_community", myCommunities(u), "repairs_type", repairTypes(),
                        "document_level_data", BackendServer.ref.get("document_level_data"));
            case "_init_data": {
                community(r.need("id_community", "请先选择社区"));
                JsonObject reno = BackendServer.ref.getAsJsonObject("renovation");
                return obj("tab_data", reno.get("tab_data"), "decoration_type", reno.get("decoration_type"),
                        "balcony", reno.get("balcony"), "renovation_type", reno.get("renovation_type"));
            }
            case "logout":
                SESSIONS.remove(r.p("token") + "|" + r.p("tokenkey"));
                return null;
            case "logout_user": {
                check(u.mobile.equals(r.p("mobile")), "手机号与当前账号不符");
                useCode(r, "logout_member_info");
                u.deleteAt = System.currentTimeMillis() + DELETE_AFTER_DAYS * DAY;
                return obj("logout_time", BackendServer.day(u.deleteAt));
            }
            case "backout_member_info":
                check(u.deleteAt != 0, "该账号没有待注销的申请");
                u.deleteAt = 0;
                return null;
            case "notice_data_list":
                return items(r, NOTICES, null);
            case "document_data_list":
                return items(r, DOCUMENTS, r.need("type", "缺少分类"));
            case "community_data_list":
                return communityList(u);
            case "community_data_add":
                return addBinding(r, u);
            case "community_set_option": {
                Binding b = visible(u, r.id("id"));
                check(b.status == 1, "该房屋尚未认证通过");
                u.defaultBinding = b.id;
                return null;
            }
            case "community_set_del":
                deleteBinding(u, r.id("id"));
                return null;
            case "community_child_list": {
                Binding parent = owned(u, r.id("id"));
                return el(BINDINGS.values().stream().filter(c -> c.parent == parent.id).map(c -> obj("id", c.id,
                        "username", c.username, "mobile", c.mobile, "type", c.type, "type_ex", typeName(c.type),
                        "past_time", c.pastTime)).collect(Collectors.toList()));
            }
            case "community_build_init": {
                String c = community(r.need("id_community", "请先选择社区")).get("id_community").getAsString();
                return filter("buildings", "id_community", c);
            }
            case "community_unit_init": {
                String b = BackendServer.norm(r.need("id_build_config", "请先选择楼栋"));
                check(find("buildings", "id", b) != null, "楼栋不存在");
                JsonArray rooms = filter("rooms", "id_build", b);
                rooms.forEach(e -> e.getAsJsonObject().addProperty("roomid", s(e.getAsJsonObject(), "id")));
                return rooms;
            }
            default:
                return Orders.api(api, r, u);
        }
    }

    // ---- accounts ----

    static JsonObject launch(Req r) {
        JsonObject l = BackendServer.content.getAsJsonObject("launch");
        JsonObject data = new JsonObject();
        for (String k : new String[]{"start", "guide"}) {
            List<Object> entries = new ArrayList<>();
            l.getAsJsonArray(k).forEach(imgs -> {
                List<String> urls = new ArrayList<>();
                imgs.getAsJsonArray().forEach(p -> urls.add(BackendServer.url(r, p.getAsString())));
                entries.add(obj("imgs", urls));
            });
            data.add(k, el(entries));
        }
        return data;
    }

    static JsonObject smsCode(Req r) {
        String mobile = r.p("mobile", "");
        check(mobile.matches("1\\d{10}"), "手机号格式不正确");
        String type = r.p("sms_type", "login");
        if (type.equals("logout_member_info")) {
            check(byMobile(mobile) != null, "该手机号未注册");
        }
        Sms s = new Sms();
        s.mobile = mobile;
        s.type = type;
        s.code = BackendServer.digits(6);
        s.expiry = System.currentTimeMillis() + 10 * 60 * 1000;
        String sn = BackendServer.hex(8);
        SMS.put(sn, s);
        return obj("sms_sn", sn, "sms_code", s.code);
    }

    /** Checks and uses up the code sent for mobile (by sms_sn when given, else the latest one). */
    static void useCode(Req r, String type) {
        String mobile = r.p("mobile", ""), code = r.p("sms_code"), sn = r.p("sms_sn");
        check(code != null, "请输入验证码");
        Sms s = sn != null ? SMS.get(sn) : null;
        if (s == null) {
            for (Sms x : SMS.values()) {
                if (x.mobile.equals(mobile) && x.type.equals(type) && !x.used) {
                    s = x;
                }
            }
        }
        check(s != null && s.mobile.equals(mobile) && s.type.equals(type), "请先获取验证码");
        check(!s.used && s.expiry > System.currentTimeMillis(), "验证码已失效，请重新获取");
        check(s.code.equals(code), "验证码错误");
        s.used = true;
    }

    static JsonObject login(Req r) {
        String mobile = r.p("mobile", "");
        check(mobile.matches("1\\d{10}"), "手机号格式不正确");
        if (!Legacy.takeCode(mobile, r.p("sms_code"))) {
            useCode(r, "login");
        }
        User u = byMobile(mobile);
        if (u == null) {
            u = newUser(mobile);
        }
        u.apnsToken = r.p("apns_token", "");
        return userJson(r, u, newSession(u));
    }

    static User newUser(String mobile) {
        User u = new User();
        u.id = nextUser++;
        u.mobile = mobile;
        u.nickname = "用户" + mobile.substring(mobile.length() - 4);
        USERS.put(u.id, u);
        return u;
    }

    static String[] newSession(User u) {
        String token = BackendServer.hex(16), tokenkey = BackendServer.hex(8);
        SESSIONS.put(token + "|" + tokenkey, u);
        return new String[]{token, tokenkey};
    }

    static JsonObject userJson(Req r, User u, String[] session) {
        return obj("id", String.valueOf(u.id), "mobile", u.mobile, "nickname", u.nickname,
                "img", BackendServer.url(r, "img/avatar.png"), "token", session[0], "tokenkey", session[1],
                "logout_time", u.deleteAt == 0 ? "" : BackendServer.day(u.deleteAt));
    }

    static User byMobile(String mobile) {
        purge();
        return USERS.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    /** The user of token+tokenkey, or null. */
    static User token(Req r) {
        purge();
        return SESSIONS.get(r.p("token") + "|" + r.p("tokenkey"));
    }

    static User auth(Req r) {
        User u = token(r);
        if (u == null) {
            throw new Fail("登录已失效，请重新登录", true);
        }
        return u;
    }

    /** Removes accounts whose deletion date has passed, with their sessions and houses. */
    static void purge() {
        long now = System.currentTimeMillis();
        USERS.values().removeIf(u -> {
            if (u.deleteAt == 0 || u.deleteAt > now) {
                return false;
            }
            SESSIONS.values().removeIf(x -> x == u);
            BINDINGS.values().removeIf(b -> b.owner == u);
            BINDINGS.values().removeIf(b -> b.parent > 0 && !BINDINGS.containsKey(b.parent));
            return true;
        });
    }

    static JsonObject feedback(Req r, User u) {
        String text = r.text("content");
        check(text != null, "请输入反馈内容");
        FEEDBACK.add((u == null ? "" : u.mobile) + ": " + text);
        return obj("id", FEEDBACK.size());
    }

    // ---- reference data ----

    static JsonObject find(String list, String key, String value) {
        for (JsonElement e : BackendServer.ref.getAsJsonArray(list)) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray filter(String list, String key, String value) {
        JsonArray a = new JsonArray();
        BackendServer.ref.getAsJsonArray(list).forEach(e -> {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                a.add(e.deepCopy());
            }
        });
        return a;
    }

    /** Repair types with their id also as "typeid". */
    static JsonArray repairTypes() {
        JsonArray a = BackendServer.ref.getAsJsonArray("repairs_type").deepCopy();
        a.forEach(e -> e.getAsJsonObject().addProperty("typeid", s(e.getAsJsonObject(), "id")));
        return a;
    }

    static JsonObject community(String id) {
        JsonObject c = find("communities", "id_community", BackendServer.norm(id));
        check(c != null, "社区不存在");
        return c;
    }

    static String typeName(String type) {
        return "1".equals(type) ? "家属" : "2".equals(type) ? "租户" : "业主";
    }

    // ---- house bindings ----

    /** The owner's house of a binding (itself for an owner's). */
    static Binding house(Binding b) {
        return b.parent > 0 ? BINDINGS.get(b.parent) : b;
    }

    /** Whether a family member's or tenant's end date (Y-M-D) has passed. */
    static boolean expired(Binding b) {
        if (b.parent == 0 || b.pastTime == null || b.pastTime.equals("0") || b.pastTime.isEmpty()) {
            return false;
        }
        try {
            return new SimpleDateFormat("y-M-d").parse(b.pastTime).getTime() + DAY < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /** The houses a user sees: his own, and those where he is listed as family member or tenant. */
    static List<Binding> visibleTo(User u) {
        return BINDINGS.values().stream().filter(b -> b.parent == 0 ? b.owner == u
                : b.mobile.equals(u.mobile) && b.owner != u && !expired(b) && house(b).status == 1).collect(Collectors.toList());
    }

    static Binding visible(User u, int id) {
        Binding b = BINDINGS.get(id);
        check(b != null && visibleTo(u).contains(b), "房屋不存在");
        return b;
    }

    static Binding owned(User u, int id) {
        Binding b = BINDINGS.get(id);
        check(b != null && b.parent == 0 && b.owner == u, "房屋不存在");
        return b;
    }

    /** An approved house of the user (owner's or as family member/tenant), used by repairs and renovations. */
    static Binding approved(User u, int id) {
        Binding b = visible(u, id);
        check(b.status == 1, "该房屋尚未认证通过");
        return b;
    }

    /** State as the list shows it: 0/5 pending, 4 rejected, 2 approved and default, 1 approved. */
    static String state(User u, Binding b) {
        if (b.status == 1 && u.defaultBinding != b.id) {
            u.defaultBinding = visibleTo(u).stream().anyMatch(x -> x.id == u.defaultBinding && x.status == 1)
                    ? u.defaultBinding : b.id;
        }
        return b.status != 1 ? String.valueOf(b.status) : u.defaultBinding == b.id ? "2" : "1";
    }

    /** Fields the screens read about a house: names of community, building and room, address, city. */
    static JsonObject place(Binding b) {
        Binding h = house(b);
        JsonObject c = find("communities", "id_community", h.community);
        JsonObject bd = find("buildings", "id", h.build), rm = find("rooms", "id", h.room);
        JsonObject city = find("cities", "id_city", s(c, "id_city"));
        String build = s(bd, "build_name"), room = s(rm, "room_num");
        return obj("id_community", h.community, "community_name", s(c, "name"), "id_build_config", h.build,
                "id_build", h.room, "build", build, "houes_number", room, "id_city", s(c, "id_city"),
                "name_province", s(city, "name_city"), "address", s(c, "name") + build + room);
    }

    static JsonArray myCommunities(User u) {
        JsonArray a = new JsonArray();
        for (Binding b : visibleTo(u)) {
            String st = state(u, b);
            if (b.status == 1) {
                JsonObject p = place(b);
                a.add(obj("id", b.id, "selfid", String.valueOf(b.id), "id_community", p.get("id_community"),
                        "community_name", p.get("community_name"), "address", p.get("address"), "username", b.username,
                        "mobile", b.mobile, "is_default", st.equals("2") ? "1" : "0", "state", st));
            }
        }
        return a;
    }

    static JsonArray communityList(User u) {
        JsonArray a = new JsonArray();
        for (Binding b : visibleTo(u)) {
            JsonObject o = place(b);
            o.addProperty("id", String.valueOf(b.id));
            o.addProperty("comment", b.comment);
            o.addProperty("username", b.username);
            o.addProperty("mobile", b.mobile);
            o.addProperty("type", b.type);
            o.addProperty("type_ex", typeName(b.type));
            o.addProperty("state", state(u, b));
            a.add(o);
        }
        return a;
    }

    static JsonObject addBinding(Req r, User u) {
        String username = r.need("username", "请输入姓名");
        String type = r.p("type", "0");
        int id = r.id("id"), parentId = r.id("id_parent");
        Binding b;
        if (parentId > 0) {
            Binding parent = owned(u, parentId);
            check(parent.status == 1, "该房屋尚未认证通过");
            check(type.equals("1") || type.equals("2"), "请选择身份");
            String mobile = r.p("mobile", "");
            check(mobile.matches("1\\d{10}"), "手机号格式不正确");
            check(!mobile.equals(u.mobile), "不能添加自己");
            if (id > 0) {
                b = BINDINGS.get(id);
                check(b != null && b.parent == parent.id, "子用户不存在");
            } else {
                b = new Binding();
                b.parent = parent.id;
                b.owner = u;
                b.status = 1;
            }
            b.mobile = mobile;
            b.pastTime = type.equals("1") ? "0" : r.p("past_time", "0");
        } else {
            check(type.equals("0"), "请选择身份");
            JsonObject c = community(r.need("id_community", "请选择社区"));
            String build = BackendServer.norm(r.need("id_build_config", "请选择楼栋"));
            String room = BackendServer.norm(r.need("id_build", "请选择门牌号"));
            check(s(find("buildings", "id", build), "id_community").equals(s(c, "id_community")), "楼栋不存在");
            check(s(find("rooms", "id", room), "id_build").equals(build), "门牌号不存在");
            b = id > 0 ? owned(u, id) : null;
            for (Binding x : BINDINGS.values()) {
                check(x.owner != u || x.parent > 0 || x == b || x.status == 4 || !x.room.equals(room), "该房屋已添加");
            }
            if (b == null) {
                b = new Binding();
                b.owner = u;
                b.status = 0;
            } else {
                b.status = 5;
                if (u.defaultBinding == b.id) {
                    u.defaultBinding = -1;
                }
            }
            b.community = s(c, "id_community");
            b.build = build;
            b.room = room;
            b.mobile = r.p("mobile", u.mobile);
            b.comment = "";
        }
        b.username = username;
        b.type = type;
        if (b.id == 0) {
            b.id = nextBinding++;
            BINDINGS.put(b.id, b);
        }
        return obj("id", b.id);
    }

    static void deleteBinding(User u, int id) {
        Binding b = BINDINGS.get(id);
        check(b != null, "房屋不存在");
        boolean mine = b.owner == u || b.parent > 0 && b.mobile.equals(u.mobile);
        check(mine, "房屋不存在");
        BINDINGS.remove(id);
        BINDINGS.values().removeIf(c -> c.parent == id);
    }

    // ---- notices and documents ----

    /** A page of notices (type null) or documents of a community; type 99 is every category. */
    static JsonObject items(Req r, List<JsonObject> all, String type) {
        JsonObject c = community(r.need("id_community", "请先添加社区"));
        String cid = s(c, "id_community");
        List<JsonObject> list = all.stream()
                .filter(o -> s(o, "id_community").equals(cid) && (type == null || type.equals("99") || s(o, "type").equals(BackendServer.norm(type))))
                .sorted(Comparator.comparing((JsonObject o) -> s(o, "datetime_add")).thenComparing(o -> o.get("id").getAsInt()).reversed())
                .collect(Collectors.toList());
        JsonArray items = new JsonArray();
        for (JsonObject o : BackendServer.page(list, r.num("page", 1), r.num("limit", 20))) {
            JsonObject x = o.deepCopy();
            x.addProperty("community_name", s(c, "name"));
            x.addProperty("pic", BackendServer.url(r, s(o, "pic")));
            items.add(x);
        }
        return obj("items", items, "total", list.size());
    }

    static JsonObject publish(Req r, List<JsonObject> list, String type) {
        String cid = s(community(r.need("id_community", "缺少id_community")), "id_community");
        JsonObject o = obj("id", list.stream().mapToInt(x -> x.get("id").getAsInt()).max().orElse(0) + 1,
                "id_community", cid, "title", r.need("title", "缺少title"), "summary", r.p("summary", ""),
                "content", r.p("content", "<p>" + r.p("title") + "</p>"), "datetime_add", BackendServer.now(), "pic", "");
        if (type != null) {
            o.addProperty("type", BackendServer.id(type));
        }
        list.add(o);
        return o;
    }

    // ---- operator ----

    static JsonElement operator(Req r) {
        String op = r.need("op", "缺少op参数");
        switch (op) {
            case "bind": {
                Binding b = BINDINGS.get(r.id("id"));
                check(b != null && b.parent == 0, "房屋不存在");
                check(b.status == 0 || b.status == 5, "该房屋不在认证中");
                boolean pass = "1".equals(r.p("pass"));
                b.status = pass ? 1 : 4;
                b.comment = pass ? "" : r.p("reason", "资料不符");
                JsonObject o = place(b);
                o.addProperty("id", b.id);
                o.addProperty("state", state(b.owner, b));
                return o;
            }
            case "sms": {
                String[] c = Legacy.CODES.get(r.p("phone", ""));
                check(c != null, "没有发给该手机号的验证码");
                return obj("code", c[0]);
            }
            case "notice":
                return publish(r, NOTICES, null);
            case "document":
                return publish(r, DOCUMENTS, r.need("type", "缺少type"));
            case "article":
                return Legacy.publish(r);
            default:
                return Orders.operator(op, r);
        }
    }

    private Property() {
    }
}
