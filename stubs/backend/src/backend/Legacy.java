package backend;

/*
 * Stand-in for the app's backend, which can't be had: the legacy js7tv API (version=20): verification
 * codes, password login/registration, password change and reset, search and tag lists, the html
 * form of its URLs (/app_<md5><base64>.html) and the article pages it links to.
 * Accounts are the property API's users, found by phone number.
 */

import static backend.BackendServer.check;
import static backend.BackendServer.obj;
import static backend.BackendServer.s;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;
import backend.Property.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Legacy {
    static final int PAGE = 10;
    /** Codes sent by get_code: phone -> {code, expiry millis}. */
    static final Map<String, String[]> CODES = new HashMap<>();

    /** {"result","msg","data"} or, for login/register, auth's answer; a refusal is {"result":"F","msg"}. */
    static JsonObject api(Req r) {
        try {
            String api = r.need("api", "缺少api参数");
            switch (api) {
                case "get_code": {
                    String phone = phone(r);
                    String code = BackendServer.digits(6);
                    CODES.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000)});
                    return ok("验证码已发送", obj("code", code));
                }
                case "login": {
                    User u = Property.byMobile(phone(r));
                    check(u != null && u.password != null && u.password.equals(r.p("password")), "手机号或密码错误");
                    return auth(r, u);
                }
                case "register": {
                    String phone = phone(r);
                    String pw = password(r, "password");
                    check(pw.equals(r.p("repwd")), "两次输入的密码不一致");
                    useCode(r, phone);
                    User u = Property.byMobile(phone);
                    check(u == null || u.password == null, "该手机号已注册");
                    if (u == null) {
                        u = Property.newUser(phone);
                    }
                    u.password = pw;
                    return auth(r, u);
                }
                case "forget_password": {
                    String phone = phone(r);
                    String pw = password(r, "new_password");
                    User u = Property.byMobile(phone);
                    check(u != null, "该手机号未注册");
                    useCode(r, phone);
                    u.password = pw;
                    return ok("密码重置成功", new JsonObject());
                }
                case "modify_password": {
                    User u = Property.token(r);
                    check(u != null, "请先登录");
                    check(u.password != null && u.password.equals(r.p("password")), "原密码错误");
                    u.password = password(r, "new_password");
                    return ok("密码修改成功", new JsonObject());
                }
                case "search": {
                    String key = r.p("keyword");
                    check(key != null, "请输入搜索内容");
                    return articles(r, a -> s(a, "title").contains(key));
                }
                case "get_tag":
                case "get_tag_lv2": {
                    String tag = BackendServer.norm(r.need("tag", "缺少tag"));
                    return articles(r, a -> s(a, "tag").equals(tag));
                }
                default:
                    throw new Fail("未知接口：" + api);
            }
        } catch (Fail f) {
            return obj("result", "F", "msg", f.getMessage(), "code", "1");
        }
    }

    /** The html form: /app_<32 hex md5><base64 of "/index.php?version=20&api=..."> + ".html". */
    static JsonObject html(Req r) {
        String b64 = r.path.substring(5, r.path.length() - 5);
        String query;
        try {
            String decoded = new String(Base64.getDecoder().decode(b64.substring(Math.min(32, b64.length()))), StandardCharsets.UTF_8);
            query = decoded.substring(decoded.indexOf('?') + 1);
        } catch (IllegalArgumentException e) {
            return obj("result", "F", "msg", "地址无效");
        }
        return api(new Req(r.host, query));
    }

    /** An article page (/news/n_<id>.shtml), made from the search corpus. */
    static String page(String path) {
        int id = BackendServer.id(path.replaceAll(".*_|\\..*", ""));
        for (JsonElement e : BackendServer.content.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsInt() == id) {
                return "<html><head><meta charset=\"utf-8\"><title>" + s(a, "title") + "</title></head><body><h1>"
                        + s(a, "title") + "</h1><p>" + s(a, "datetime") + " " + s(a, "type_name") + "</p></body></html>";
            }
        }
        return "<html><body>文章不存在</body></html>";
    }

    static JsonObject ok(String msg, JsonElement data) {
        return obj("result", "T", "msg", msg, "data", data);
    }

    static String phone(Req r) {
        String phone = r.p("phone", "");
        check(phone.matches("1\\d{10}"), "手机号格式不正确");
        return phone;
    }

    static String password(Req r, String k) {
        String pw = r.p(k, "");
        check(pw.length() >= 6, "密码至少6位");
        return pw;
    }

    static void useCode(Req r, String phone) {
        String[] c = CODES.get(phone);
        check(c != null && Long.parseLong(c[1]) > System.currentTimeMillis(), "请先获取验证码");
        check(takeCode(phone, r.p("code")), "验证码错误");
    }

    /** Uses up the code get_code sent to phone if it is code and still valid (the property login takes it too). */
    static boolean takeCode(String phone, String code) {
        String[] c = CODES.get(phone);
        boolean ok = c != null && c[0].equals(code) && Long.parseLong(c[1]) > System.currentTimeMillis();
        if (ok) {
            CODES.remove(phone);
        }
        return ok;
    }

    /** The login/register answer: a new session for u, with the counts kept for the user. */
    static JsonObject auth(Req r, User u) {
        String[] session = Property.newSession(u);
        long comments = Orders.REPAIRS.values().stream().filter(x -> x.user == u && !x.comment.isEmpty()).count()
                + Orders.RENOS.values().stream().filter(d -> d.user == u && !d.comment.isEmpty()).count();
        long notices = Property.NOTICES.stream().filter(n -> Property.visibleTo(u).stream().anyMatch(b -> b.status == 1
                && s(Property.place(b), "id_community").equals(s(n, "id_community")))).count();
        return obj("result", "T", "uid", String.valueOf(u.id), "token", session[0], "tokenkey", session[1],
                "time", String.valueOf(System.currentTimeMillis() / 1000), "num_comment", String.valueOf(comments),
                "num_collection", "0", "num_video", "0", "num_msg", String.valueOf(notices),
                "img", BackendServer.url(r, "img/avatar.png"), "img_id", "0");
    }

    /** Operator: a new article (id_type 1 news, 2 pictures, 3 video) in the search corpus, under a tag. */
    static JsonObject publish(Req r) {
        JsonArray all = BackendServer.content.getAsJsonArray("articles");
        int id = 0;
        for (JsonElement e : all) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject a = obj("id", id + 1, "id_type", r.p("id_type", "1"), "tag", BackendServer.norm(r.p("tag", "1")),
                "title", r.need("title", "缺少title"), "datetime", BackendServer.now(), "pic", "", "type_name", r.p("type_name", ""));
        all.add(a);
        return a;
    }

    /** The data {items, max_page}: a page of the articles that match, newest first. */
    static JsonObject articles(Req r, java.util.function.Predicate<JsonObject> match) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : BackendServer.content.getAsJsonArray("articles")) {
            if (match.test(e.getAsJsonObject())) {
                found.add(0, e.getAsJsonObject());
            }
        }
        found.sort((a, b) -> s(b, "datetime").compareTo(s(a, "datetime")));
        JsonArray items = new JsonArray();
        for (JsonObject a : BackendServer.page(found, r.num("page", 1), PAGE)) {
            JsonObject o = a.deepCopy();
            o.remove("tag");
            o.addProperty("pic", BackendServer.url(r, s(a, "pic")));
            o.addProperty("special_template", "");
            o.addProperty("url", r.base() + "/news/n_" + s(a, "id") + ".shtml");
            items.add(o);
        }
        return ok(found.isEmpty() ? "没有找到相关内容" : "success",
                obj("items", items, "max_page", String.valueOf((found.size() + PAGE - 1) / PAGE)));
    }

    private Legacy() {
    }
}
