// Stand-in of the app's backend for local runs and tests: the in-memory store (seeded from seed.json) and every endpoint.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Api {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern REL = Pattern.compile("(img|media|upload|page)/");
    private static final Pattern AVE = Pattern.compile("img/([0-9a-fA-F]{6})/(\\d+)x(\\d+)");

    interface Route {
        JsonElement run(Req r);
    }

    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    class Req {
        final String[] args;
        final Map<String, String> params;
        final Map<String, byte[]> files;
        final JsonObject top = new JsonObject();

        Req(String[] args, Map<String, String> params, Map<String, byte[]> files) {
            this.args = args;
            this.params = params;
            this.files = files;
        }

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        int id(int i) {
            return num(args[i], -1);
        }

        String kw(int i) {
            return args.length > i ? args[i].replace('+', ' ').trim().toLowerCase() : "";
        }

        JsonObject viewer() {
            Integer id = sessions.get(p("session_key"));
            return id == null ? null : member(id);
        }

        JsonObject me() {
            JsonObject m = viewer();
            if (m == null) throw new Fail("请先登录");
            return m;
        }
    }

    private final JsonObject seed;
    private final String base;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> mailCodes = new HashMap<>();
    private final Set<Integer> resetAllowed = new HashSet<>();
    private final Random random = new Random();
    private final List<JsonObject> members, channels, stories, cards, pictures, tags, subjects, galleries, exhibitions, marks, comments, messages;
    private final List<JsonObject> reports = new ArrayList<>();

    Api(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
        members = list(seed, "members");
        channels = list(seed, "channels");
        stories = list(seed, "stories");
        cards = list(seed, "cards");
        pictures = list(seed, "pictures");
        tags = list(seed, "tags");
        subjects = list(seed, "subjects");
        galleries = list(seed, "galleries");
        exhibitions = list(seed, "exhibitions");
        marks = list(seed, "marks");
        comments = list(seed, "comments");
        messages = list(seed, "messages");
        routes();
    }

    synchronized String call(String path, Map<String, String> params, Map<String, byte[]> files) {
        String[] segs = path.split("/");
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] pat = e.getKey().split("/");
            if (pat.length != segs.length) continue;
            List<String> args = new ArrayList<>();
            boolean ok = true;
            for (int i = 0; i < pat.length && ok; i++) {
                if (pat[i].equals("*")) args.add(segs[i]);
                else ok = pat[i].equals(segs[i]);
            }
            if (!ok) continue;
            Req r = new Req(args.toArray(new String[0]), params, files);
            JsonObject out = new JsonObject();
            try {
                JsonElement data = e.getValue().run(r);
                out.addProperty("success", 1);
                out.addProperty("error_message", "");
                out.add("data", data);
                for (Map.Entry<String, JsonElement> t : r.top.entrySet()) out.add(t.getKey(), t.getValue());
            } catch (Fail f) {
                out.addProperty("success", 0);
                out.addProperty("error_message", f.getMessage());
            }
            return GSON.toJson(abs(out));
        }
        return null;
    }

    synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    synchronized String mailCode(String email) {
        return mailCodes.get(email.toLowerCase());
    }

    synchronized String page(String path) {
        String[] s = path.split("/");
        JsonObject sj = s.length == 3 && s[1].equals("subject") ? subject(num(s[2], -1)) : null;
        String title = sj != null ? s(sj, "subject_name") : path;
        String text = sj != null ? s(sj, "description") : "";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private void on(String pattern, Route route) {
        routes.put(pattern, route);
    }

    private void routes() {
        // Home feed, channels, picked pictures, splash mark
        on("v2/home/channel/*/refresh", r -> r.id(0) == 2 ? hot(r) : page(r, feed(r.id(0), r.viewer())));
        on("v2/home/channel/*", r -> page(r, feed(r.id(0), r.viewer())));
        on("v2/home/new_channel", r -> arr(channels.stream().filter(c -> c.has("bg_pic"))
                .map(c -> obj("channel_id", n(c, "channel_id"), "channel_name", s(c, "channel_name"), "bg_pic", s(c, "bg_pic")))));
        on("v3/picked_pic", r -> page(r, pics(pictures.stream(), r.viewer())));
        on("v2/image_mark", r -> page(r, marks));

        // Topics, banners, exhibitions, galleries
        on("api/subject", r -> page(r, subjects.stream().map(this::subj).collect(Collectors.toList())));
        on("api/recommend_subject/getItems", r -> arr(Stream.of(obj("items", arr(subjects.stream().filter(s -> n(s, "hot") == 1).map(this::subj))))));
        on("api/subject/*", r -> {
            JsonObject sj = need(subject(r.id(0)), "专题不存在");
            sj.addProperty("read_count", n(sj, "read_count") + 1);
            return subj(sj);
        });
        on("api/subject/*/gallery_list", r -> arr(storiesOf(need(subject(r.id(0)), "专题不存在")).map(st -> obj("item_ref_id", n(st, "story_id"),
                "item_ref_name", s(member(n(st, "user_id")), "user_nickname"), "item_ref_cover", s(st, "cover"), "activity_url", s(st, "activity_url"),
                "story_title", s(st, "story_title"), "story_id", n(st, "story_id")))));
        on("api/banner/index", r -> arr(banners("index")));
        on("api/banner/discovery", r -> arr(banners("discovery")));
        on("api/picture/pick", r -> arr(pics(pictures.stream().filter(p -> n(p, "pick") == 1), r.viewer()).stream()));
        on("api/exhibition", r -> page(r, exhibitions.stream().map(x -> {
            JsonObject o = x.deepCopy(), g = gallery(n(x, "gallery_id"));
            o.addProperty("image_ave", ave(s(x, "exhibition_cover")));
            o.addProperty("gallery_name", s(g, "name"));
            o.addProperty("gallery_cover", s(g, "cover"));
            return o;
        }).collect(Collectors.toList())));
        on("v2/gallery/hot_list", r -> obj("ranking_info", obj("ranking_name", s(seed, "gallery_ranking_name"), "ranking_type", 2),
                "gallery_list", arr(galleries.stream().sorted(desc("read_count")).map(g -> obj("item_id", n(g, "id"), "item_name", s(g, "name"),
                        "description", s(g, "description"), "cover", s(g, "cover"), "read_count", n(g, "read_count"))))));
        on("v2/gallery/*", this::galleryList);
        on("v2/gallery", this::galleryList);

        // Story detail, counts, comments, inspire list
        on("api/story/*", r -> {
            JsonObject st = need(story(r.id(0)), "故事不存在"), v = r.viewer();
            st.addProperty("read_count", n(st, "read_count") + 1);
            JsonObject o = storyView(st, v);
            o.addProperty("story_ref_info", s(st, "story_ref_info"));
            o.addProperty("client_version", s(st, "client_version"));
            o.addProperty("story_resource", GSON.toJson(abs(seed.getAsJsonObject("contents").get(s(st, "content")))));
            o.add("recommend_story_list", arr(stories.stream().filter(x -> x != st && n(x, "channel_id") == n(st, "channel_id")).limit(3).map(x -> storyView(x, v))));
            return o;
        });
        on("api/story/*/story_count_info", r -> {
            int id = n(need(story(r.id(0)), "故事不存在"), "story_id");
            JsonObject v = r.viewer();
            return obj("story_id", id, "story_inspired", has(v, "inspired", id), "story_inspired_count", count("inspired", id),
                    "is_collected", has(v, "collected_stories", id), "story_collected_count", count("collected_stories", id),
                    "comment_count", comments.stream().filter(c -> n(c, "story_id") == id).count());
        });
        on("api/story/*/new_comment", r -> {
            int id = r.id(0);
            JsonObject v = r.viewer();
            List<JsonObject> l = comments.stream().filter(c -> n(c, "story_id") == id && n(c, "reply_to") == 0)
                    .sorted(desc("create_time")).map(c -> comment(c, v)).collect(Collectors.toList());
            r.top.addProperty("total", l.size());
            return page(r, l);
        });
        on("api/story/*/comment", r -> {
            JsonObject me = r.me(), st = need(story(r.id(0)), "故事不存在");
            String text = r.p("comment_text");
            if (text.isEmpty()) throw new Fail("评论内容不能为空");
            JsonObject parent = comment(num(r.p("reply_comment_id"), 0));
            if (parent != null && n(parent, "reply_to") != 0) parent = comment(n(parent, "reply_to"));
            if (parent != null && n(parent, "story_id") != n(st, "story_id")) throw new Fail("评论不存在");
            JsonObject c = obj("id", nextId(comments, "id"), "story_id", n(st, "story_id"), "user_id", n(me, "user_id"), "comment_text", text,
                    "create_time", now(), "reply_to", parent == null ? 0 : n(parent, "id"));
            comments.add(c);
            if (parent == null) notify(n(st, "user_id"), 7, me, st, c);
            else notify(n(parent, "user_id"), 8, me, st, c);
            return comment(c, me);
        });
        on("api/comment/*/inspire", r -> {
            JsonObject me = r.me(), c = need(comment(r.id(0)), "评论不存在");
            int id = n(c, "id");
            if (has(me, "inspired_comments", id)) throw new Fail("已经点亮过了");
            toggle(me, "inspired_comments", id, "1");
            notify(n(c, "user_id"), 9, me, story(n(c, "story_id")), c);
            return obj("id", id, "inspired_count", count("inspired_comments", id), "is_inspired_comment", true);
        });
        on("api/comment/*/bad_report", r -> {
            JsonObject c = need(comment(r.id(0)), "评论不存在"), v = r.viewer();
            reports.add(obj("comment_id", n(c, "id"), "user_id", n(v, "user_id"), "reason", r.p("reason"), "create_time", now()));
            return obj("comment_id", n(c, "id"));
        });
        on("api/story/*/delete", r -> {
            JsonObject me = r.me(), st = need(story(r.id(0)), "故事不存在");
            if (n(st, "user_id") != n(me, "user_id")) throw new Fail("只能删除自己的故事");
            stories.remove(st);
            return obj("story_id", n(st, "story_id"));
        });
        on("api/story/*/inspire", r -> {
            JsonObject me = r.me(), st = need(story(r.id(0)), "故事不存在");
            int id = n(st, "story_id");
            boolean on = toggle(me, "inspired", id, r.p("status"));
            if (on) notify(n(st, "user_id"), 1, me, st, null);
            return obj("status", on, "total", count("inspired", id));
        });
        on("api/story/*/collect", r -> {
            JsonObject me = r.me();
            int id = n(need(story(r.id(0)), "故事不存在"), "story_id");
            return obj("status", toggle(me, "collected_stories", id, r.p("status")), "total", count("collected_stories", id));
        });
        on("api/inspired/*/refresh", this::inspiredUsers);
        on("api/inspired/*/more", this::inspiredUsers);

        // Members, "my" lists, pictures, tags, search
        on("api/profile", r -> {
            JsonObject me = r.me();
            int id = n(me, "user_id");
            JsonObject o = account(me, r.p("session_key"));
            o.addProperty("inspired_count", stories.stream().filter(st -> n(st, "user_id") == id).mapToInt(st -> count("inspired", n(st, "story_id"))).sum());
            o.addProperty("new_message_count", messages.stream().filter(g -> n(g, "to") == id && n(g, "is_new") == 1).count());
            o.addProperty("my_subscribe_count", ints(me, "follows").stream().filter(u -> member(u) != null).count());
            o.addProperty("my_collect_story", ints(me, "collected_stories").stream().filter(s -> story(s) != null).count());
            o.addProperty("my_collect_picture", ints(me, "collected_pictures").stream().filter(p -> picture(p) != null).count());
            o.add("my_post_story", obj("post_story_count", stories.stream().filter(st -> n(st, "user_id") == id).count()));
            return o;
        });
        on("api/profile/*", r -> user(need(member(r.id(0)), "用户不存在"), r.viewer()));
        on("api/member/*/story", r -> {
            JsonObject v = r.viewer();
            List<JsonObject> l = storiesBy(r.id(0)).map(st -> storyView(st, v)).collect(Collectors.toList());
            r.top.addProperty("total", l.size());
            return page(r, l);
        });
        on("api/member/*/image_list", r -> page(r, pics(pictures.stream().filter(p -> n(p, "user_id") == r.id(0)), r.viewer())));
        on("api/member/*/subscribe_info", r -> {
            JsonObject m = need(member(r.id(0)), "用户不存在"), v = r.viewer();
            List<JsonObject> l = new ArrayList<>();
            for (int uid : reversed(ints(m, "follows"))) {
                JsonObject u = member(uid);
                if (u == null) continue;
                JsonObject o = user(u, v), last = storiesBy(uid).findFirst().orElse(null);
                o.addProperty("story_title", s(last, "story_title"));
                o.addProperty("story_create_time", s(last, "story_create_time"));
                l.add(o);
            }
            return page(r, l);
        });
        on("api/member/*/picture_tags", r -> {
            JsonObject m = need(member(r.id(0)), "用户不存在"), v = r.viewer();
            return page(r, tags.stream().filter(t -> has(m, "tag_subs", n(t, "picture_tag_id"))).map(t -> tag(t, v)).collect(Collectors.toList()));
        });
        on("api/picture/tag_list", r -> page(r, tags.stream().map(t -> tag(t, r.viewer())).collect(Collectors.toList())));
        on("api/picture/tag/*/subscribe", r -> {
            JsonObject me = r.me();
            int id = n(need(byKey(tags, "picture_tag_id", r.id(0)), "标签不存在"), "picture_tag_id");
            return obj("status", toggle(me, "tag_subs", id, r.p("status")), "total", count("tag_subs", id));
        });
        on("api/member/*/subscribe", r -> {
            JsonObject me = r.me();
            int id = n(need(member(r.id(0)), "用户不存在"), "user_id");
            if (id == n(me, "user_id")) throw new Fail("不能关注自己");
            boolean on = toggle(me, "follows", id, r.p("status"));
            if (on) notify(id, 3, me, null, null);
            return obj("status", on, "total", count("follows", id));
        });
        on("api/member/story", r -> {
            JsonObject me = r.me();
            return page(r, storiesBy(n(me, "user_id")).map(st -> storyView(st, me)).collect(Collectors.toList()));
        });
        on("api/member/story/collected", r -> {
            JsonObject me = r.me();
            List<JsonObject> l = new ArrayList<>();
            for (int id : reversed(ints(me, "collected_stories"))) {
                JsonObject st = story(id);
                if (st == null) continue;
                JsonObject o = storyView(st, me);
                o.addProperty("item_type", 1);
                o.addProperty("is_collected", true);
                l.add(o);
            }
            return page(r, l);
        });
        on("api/member/picture/collected", r -> {
            JsonObject me = r.me();
            return page(r, pics(reversed(ints(me, "collected_pictures")).stream().map(this::picture).filter(p -> p != null), me));
        });
        on("api/picture/*/collect", r -> {
            JsonObject me = r.me();
            int id = n(need(picture(r.id(0)), "图片不存在"), "picture_id");
            return obj("status", toggle(me, "collected_pictures", id, r.p("status")), "total", count("collected_pictures", id));
        });
        on("api/member/message", r -> {
            JsonObject me = r.me();
            List<JsonObject> mine = messages.stream().filter(g -> n(g, "to") == n(me, "user_id")).sorted(desc("update_time")).collect(Collectors.toList());
            JsonArray out = new JsonArray();
            for (JsonElement e : page(r, mine)) {
                out.add(message(e.getAsJsonObject()));
                e.getAsJsonObject().addProperty("is_new", 0);
            }
            return out;
        });
        on("api/picture/refresh", r -> page(r, pics(pictures.stream(), r.viewer())));
        on("api/picture", r -> page(r, pics(pictures.stream(), r.viewer())));
        on("api/search/image/*", r -> page(r, pics(pictures.stream().filter(p -> match(r.kw(0), p, "picture_intro", "pro_tag_list")), r.viewer())));
        on("api/search/story/*", r -> page(r, stories.stream().filter(st -> match(r.kw(0), st, "story_title", "description", "story_tag"))
                .sorted(desc("story_create_time")).map(st -> storyView(st, r.viewer())).collect(Collectors.toList())));
        on("api/search/user/*", r -> page(r, members.stream().filter(m -> match(r.kw(0), m, "user_nickname"))
                .map(m -> user(m, r.viewer())).collect(Collectors.toList())));

        // Account: sign-up, sign-in, checks, settings, password reset
        on("api/member/phone_check", r -> check(r, byKey(members, "phone", phone(r.p("phone"))), r.viewer()));
        on("api/member/nickname", r -> check(r, byKey(members, "user_nickname", dec(r.p("nickname"))), r.viewer()));
        on("api/member/email", r -> check(r, byKey(members, "user_email", r.p("email").toLowerCase()), r.viewer()));
        on("api/signphonein", r -> {
            JsonObject m = need(byKey(members, "phone", phone(r.p("phone"))), "该手机号尚未注册");
            if (r.p("code").isEmpty()) throw new Fail("验证码错误");
            return login(m);
        });
        on("api/signphoneup", r -> {
            String phone = phone(r.p("phone")), nick = dec(r.p("nickname")), pw = r.p("password");
            if (phone.isEmpty() || r.p("code").isEmpty() || pw.isEmpty() || nick.isEmpty()) throw new Fail("注册信息不完整");
            if (byKey(members, "phone", phone) != null) throw new Fail("该手机号已注册");
            if (byKey(members, "user_nickname", nick) != null) throw new Fail("昵称已存在");
            return login(newMember(nick, phone, "", pw, ""));
        });
        on("api/signin", r -> {
            String pw = r.p("password");
            JsonObject m = r.p("phone").isEmpty() ? byKey(members, "user_email", r.p("email").toLowerCase()) : byKey(members, "phone", phone(r.p("phone")));
            if (m == null || pw.isEmpty() || !pw.equals(s(m, "password"))) throw new Fail("账号或密码错误");
            return login(m);
        });
        on("api/other_login", r -> {
            String platform = r.p("platform"), uid = r.p("uid"), name = dec(r.p("user_name"));
            if (platform.isEmpty() || uid.isEmpty()) throw new Fail("授权信息不完整");
            JsonObject m = boundTo(platform, uid);
            if (m != null) return login(m);
            if (name.isEmpty() || byKey(members, "user_nickname", name) != null) throw new Fail("昵称已存在");
            m = newMember(name, "", "", "", r.p("avatar"));
            JsonArray band = new JsonArray();
            band.add(obj("band_info_platformname", platform, "band_info_username", name, "uid", uid));
            m.add("band_info", band);
            return login(m);
        });
        on("api/member/update_email", r -> {
            JsonObject me = r.me();
            String email = r.p("email").toLowerCase();
            if (email.isEmpty()) throw new Fail("邮箱不能为空");
            JsonObject other = byKey(members, "user_email", email);
            if (other != null && other != me) throw new Fail("该邮箱已被使用");
            password(me, r.p("password"));
            me.addProperty("user_email", email);
            return account(me, r.p("session_key"));
        });
        on("api/member/update_phone", r -> {
            JsonObject me = r.me();
            String phone = phone(r.p("phone"));
            if (phone.isEmpty() || r.p("code").isEmpty()) throw new Fail("手机号或验证码为空");
            JsonObject other = byKey(members, "phone", phone);
            if (other != null && other != me) throw new Fail("该手机号已被使用");
            password(me, r.p("password"));
            me.addProperty("phone", phone);
            return account(me, r.p("session_key"));
        });
        on("api/setting", r -> {
            JsonObject me = r.me();
            String nick = dec(r.p("nickname"));
            JsonObject other = byKey(members, "user_nickname", nick);
            if (other != null && other != me) throw new Fail("昵称已存在");
            if (!nick.isEmpty()) me.addProperty("user_nickname", nick);
            if (r.params.containsKey("intro")) me.addProperty("user_intro", dec(r.p("intro")));
            return account(me, r.p("session_key"));
        });
        on("api/setting/avatar", r -> {
            JsonObject me = r.me();
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw new Fail("没有收到图片");
            String path = "upload/avatar-" + n(me, "user_id") + "-" + (uploads.size() + 1) + ".jpg";
            uploads.put(path, file);
            me.addProperty("user_avatar", path);
            return obj("user_avatar", path);
        });
        on("api/setting/password", r -> {
            JsonObject me = r.me();
            String old = r.p("old_password"), pw = r.p("new_password");
            if (!s(me, "password").isEmpty() && !s(me, "password").equals(old)) throw new Fail("原密码错误");
            if (pw.isEmpty()) throw new Fail("新密码不能为空");
            if (!pw.equals(r.p("confirm_password"))) throw new Fail("两次输入的密码不一致");
            me.addProperty("password", pw);
            return obj("user_id", n(me, "user_id"));
        });
        on("api/setting/band", r -> {
            JsonObject me = r.me();
            String platform = r.p("platform"), uid = r.p("uid");
            if (platform.isEmpty() || uid.isEmpty()) throw new Fail("授权信息不完整");
            JsonObject other = boundTo(platform, uid);
            if (other != null && other != me) throw new Fail("该账号已绑定其他用户");
            JsonArray band = new JsonArray();
            for (JsonElement e : arrayOf(me, "band_info")) if (!s(e.getAsJsonObject(), "band_info_platformname").equals(platform)) band.add(e);
            JsonObject entry = obj("band_info_platformname", platform, "band_info_username", dec(r.p("user_name")), "uid", uid);
            band.add(entry);
            me.add("band_info", band);
            return obj("band_info_platformname", platform, "band_info_username", s(entry, "band_info_username"));
        });
        on("api/setting/post_email", r -> {
            String email = r.p("email").toLowerCase();
            need(byKey(members, "user_email", email), "该邮箱尚未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            mailCodes.put(email, code);
            System.out.println("[stubserver] mail code for " + email + ": " + code);
            return obj("email", email);
        });
        on("api/setting/check_code", r -> {
            String email = r.p("email").toLowerCase();
            JsonObject m = need(byKey(members, "user_email", email), "该邮箱尚未注册");
            if (r.p("code").isEmpty() || !r.p("code").equals(mailCodes.get(email))) throw new Fail("验证码错误");
            resetAllowed.add(n(m, "user_id"));
            return obj("email", email);
        });
        on("api/setting/check_phone_code", r -> {
            JsonObject m = need(byKey(members, "phone", phone(r.p("phone"))), "该手机号尚未注册");
            if (r.p("code").isEmpty()) throw new Fail("验证码错误");
            resetAllowed.add(n(m, "user_id"));
            return obj("phone", s(m, "phone"));
        });
        on("api/setting/reset_password", r -> reset(byKey(members, "user_email", r.p("email").toLowerCase()), r.p("password")));
        on("api/setting/reset_phone_password", r -> reset(byKey(members, "phone", phone(r.p("phone"))), r.p("password")));
    }

    // ---- endpoint helpers

    private JsonElement hot(Req r) {
        JsonObject v = r.viewer();
        return obj("picture_pick", arr(pics(pictures.stream().filter(p -> n(p, "pick") == 1), v).stream()),
                "hot_story", obj("ranking_info", obj("ranking_name", s(seed, "ranking_name"), "ranking_type", 1),
                        "story_list", arr(stories.stream().sorted(desc("read_count")).limit(10).map(st -> storyView(st, v)))));
    }

    private List<JsonObject> feed(int ch, JsonObject v) {
        Predicate<JsonObject> in = st -> ch == 1 || ch == 2 || (ch == 3 ? n(st, "item_type") == 4 : n(st, "channel_id") == ch);
        List<JsonObject> l = stories.stream().filter(in).sorted(desc(ch == 2 ? "read_count" : "story_create_time"))
                .map(st -> storyView(st, v)).collect(Collectors.toList());
        for (JsonObject c : cards) {
            if (n(c, "channel_id") != ch) continue;
            JsonObject card;
            if (n(c, "item_type") == 6) card = topic(subject(n(c, "subject")));
            else card = obj("item_type", 7, "item_title", s(c, "item_title"),
                    "subject_items", arr(ints(c, "subjects").stream().map(id -> topic(subject(id)))));
            l.add(Math.min(n(c, "pos"), l.size()), card);
        }
        return l;
    }

    private JsonElement galleryList(Req r) {
        String kw = r.kw(0);
        return page(r, galleries.stream().filter(g -> match(kw, g, "name", "en_name", "description")).map(g -> obj("id", n(g, "id"), "name", s(g, "name"),
                "en_name", s(g, "en_name"), "description", s(g, "description"), "gallery_read_count", n(g, "read_count"), "cover", s(g, "cover"),
                "story_list", arr(storiesOf(g).map(st -> obj("story_id", n(st, "story_id"), "story_cover", s(st, "cover"))))))
                .collect(Collectors.toList()));
    }

    private JsonElement inspiredUsers(Req r) {
        int id = n(need(story(r.id(0)), "故事不存在"), "story_id");
        List<JsonObject> l = members.stream().filter(m -> has(m, "inspired", id)).map(m -> user(m, r.viewer())).collect(Collectors.toList());
        r.top.addProperty("total", l.size());
        return page(r, l);
    }

    private Stream<JsonObject> banners(String kind) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonObject("banners").getAsJsonArray(kind)) {
            JsonObject b = e.getAsJsonObject().deepCopy(), st = story(n(b, "story_id")), g = gallery(n(b, "gallery_id"));
            if (st != null) b.addProperty("story_title", s(st, "story_title"));
            if (g != null) {
                b.addProperty("gallery_name", s(g, "name"));
                b.addProperty("gallery_en_name", s(g, "en_name"));
            }
            for (String k : new String[]{"story_id", "gallery_id"}) if (!b.has(k)) b.addProperty(k, 0);
            for (String k : new String[]{"story_title", "gallery_name", "gallery_en_name", "intro", "ref_url"}) if (!b.has(k)) b.addProperty(k, "");
            l.add(b);
        }
        return l.stream();
    }

    private JsonElement check(Req r, JsonObject found, JsonObject viewer) {
        JsonObject result = obj("exist", found != null && found != viewer ? 1 : 0);
        r.top.add("result", result);
        return result;
    }

    private JsonObject login(JsonObject m) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, n(m, "user_id"));
        return account(m, key);
    }

    private JsonObject newMember(String nick, String phone, String email, String pw, String avatar) {
        JsonObject m = obj("user_id", nextId(members, "user_id"), "user_nickname", nick, "phone", phone, "user_email", email, "password", pw,
                "user_avatar", avatar.isEmpty() ? "img/9e9e9e/200x200.png" : avatar, "user_intro", "", "owner_intro", "", "has_artwork", 0);
        members.add(m);
        return m;
    }

    private JsonObject boundTo(String platform, String uid) {
        for (JsonObject m : members)
            for (JsonElement e : arrayOf(m, "band_info"))
                if (s(e.getAsJsonObject(), "band_info_platformname").equals(platform) && s(e.getAsJsonObject(), "uid").equals(uid)) return m;
        return null;
    }

    /** Binding a phone or email: sets the password of a member who has none, else checks it when one is given. */
    private static void password(JsonObject m, String pw) {
        if (s(m, "password").isEmpty()) {
            if (!pw.isEmpty()) m.addProperty("password", pw);
        } else if (!pw.isEmpty() && !pw.equals(s(m, "password"))) throw new Fail("密码错误");
    }

    private JsonElement reset(JsonObject m, String pw) {
        if (m == null) throw new Fail("账号不存在");
        if (!resetAllowed.contains(n(m, "user_id"))) throw new Fail("请先完成验证");
        if (pw.isEmpty()) throw new Fail("密码不能为空");
        m.addProperty("password", pw);
        resetAllowed.remove(n(m, "user_id"));
        return obj("user_id", n(m, "user_id"));
    }

    private void notify(int to, int type, JsonObject from, JsonObject st, JsonObject c) {
        if (to == n(from, "user_id") || member(to) == null) return;
        JsonArray who = new JsonArray();
        who.add(n(from, "user_id"));
        JsonObject g = obj("id", nextId(messages, "id"), "to", to, "message_type", type, "is_new", 1, "update_time", now(),
                "story_id", n(st, "story_id"), "comment_id", n(c, "id"), "comment_text", s(c, "comment_text"));
        g.add("from", who);
        messages.add(g);
    }

    // ---- views

    private JsonObject storyView(JsonObject st, JsonObject v) {
        int id = n(st, "story_id");
        JsonObject u = member(n(st, "user_id"));
        String cover = s(st, "cover"), title = s(st, "story_title"), desc = s(st, "description"), time = s(st, "story_create_time");
        return obj("item_type", n(st, "item_type"), "story_id", id, "item_id", id, "story_title", title, "item_name", title,
                "description", desc, "story_desc", desc, "user_id", n(u, "user_id"), "user_nickname", s(u, "user_nickname"), "user_avatar", s(u, "user_avatar"),
                "channel_name", s(byKey(channels, "channel_id", n(st, "channel_id")), "channel_name"), "story_create_time", time, "create_time", time,
                "story_tag", s(st, "story_tag"), "item_cover_url", cover, "cover", cover, "story_cover", cover, "story_cover_url", cover,
                "gif_image", cover.endsWith(".gif") ? cover : "", "gallery_cover_ave", ave(cover),
                "story_image_list", arr(pics(ints(st, "images").stream().map(this::picture).filter(p -> p != null), v).stream()),
                "video_url", s(st, "video_url"), "video_total_time", n(st, "video_total_time"), "activity_url", s(st, "activity_url"),
                "read_count", n(st, "read_count"), "is_collected", has(v, "collected_stories", id));
    }

    private List<JsonObject> pics(Stream<JsonObject> l, JsonObject v) {
        return l.map(p -> {
            JsonObject o = p.deepCopy();
            int id = n(p, "picture_id");
            Matcher m = AVE.matcher(s(p, "image_url"));
            boolean sized = m.find();
            o.addProperty("image_id", id);
            o.addProperty("image_width", sized ? num(m.group(2), 0) : 0);
            o.addProperty("image_height", sized ? num(m.group(3), 0) : 0);
            o.addProperty("image_ave", ave(s(p, "image_url")));
            o.addProperty("is_collected", has(v, "collected_pictures", id));
            for (String k : new String[]{"picture_intro", "pro_tag_list", "picture_ref_info", "db_ref_info", "artwork_name_ch", "artwork_name_en",
                    "artist_name_ch", "artist_name_en", "artwork_date"}) if (!o.has(k)) o.addProperty(k, "");
            return o;
        }).collect(Collectors.toList());
    }

    private JsonObject subj(JsonObject sj) {
        int id = n(sj, "id");
        String name = s(sj, "subject_name"), cover = s(sj, "cover"), desc = s(sj, "description"), url = sj.has("url") ? s(sj, "url") : "page/subject/" + id;
        return obj("id", id, "subject_name", name, "cover", cover, "description", desc, "update_time", s(sj, "update_time"), "url", url,
                "activity_url", s(sj, "activity_url"), "read_count", n(sj, "read_count"), "item_id", id, "item_title", name,
                "item_cover_url", cover, "item_description", desc, "subject_url", url);
    }

    private JsonObject topic(JsonObject sj) {
        JsonObject o = subj(sj);
        o.addProperty("item_type", 6);
        return o;
    }

    private JsonObject user(JsonObject m, JsonObject v) {
        int id = n(m, "user_id");
        return obj("user_id", id, "user_nickname", s(m, "user_nickname"), "user_avatar", s(m, "user_avatar"), "user_intro", s(m, "user_intro"),
                "owner_intro", s(m, "owner_intro"), "has_artwork", n(m, "has_artwork"), "is_subscribed_user", has(v, "follows", id));
    }

    private JsonObject account(JsonObject m, String key) {
        JsonObject o = user(m, null);
        o.remove("is_subscribed_user");
        JsonArray band = new JsonArray();
        for (JsonElement e : arrayOf(m, "band_info")) band.add(obj("band_info_platformname", s(e.getAsJsonObject(), "band_info_platformname"),
                "band_info_username", s(e.getAsJsonObject(), "band_info_username")));
        o.addProperty("session_key", key);
        o.addProperty("user_email", s(m, "user_email"));
        o.addProperty("phone", s(m, "phone"));
        o.addProperty("is_password_none", s(m, "password").isEmpty() ? "1" : "0");
        o.addProperty("is_band", band.size() > 0 ? "1" : "0");
        o.add("band_info", band);
        return o;
    }

    private JsonObject tag(JsonObject t, JsonObject v) {
        JsonObject o = t.deepCopy();
        o.addProperty("is_subscribed", has(v, "tag_subs", n(t, "picture_tag_id")));
        return o;
    }

    private JsonObject comment(JsonObject c, JsonObject v) {
        int id = n(c, "id");
        JsonObject u = member(n(c, "user_id"));
        JsonArray replies = arr(comments.stream().filter(x -> n(x, "reply_to") == id).sorted(Comparator.comparing(x -> s(x, "create_time")))
                .map(x -> obj("id", n(x, "id"), "user_id", n(x, "user_id"), "user_nickname", s(member(n(x, "user_id")), "user_nickname"),
                        "comment_text", s(x, "comment_text"), "create_time", s(x, "create_time"))));
        return obj("id", id, "story_id", n(c, "story_id"), "user_id", n(u, "user_id"), "user_nickname", s(u, "user_nickname"),
                "user_avatar", s(u, "user_avatar"), "comment_text", s(c, "comment_text"), "create_time", s(c, "create_time"),
                "inspired_count", count("inspired_comments", id), "is_inspired_comment", has(v, "inspired_comments", id), "reply_comment_list", replies);
    }

    private JsonObject message(JsonObject g) {
        JsonObject o = g.deepCopy();
        List<Integer> from = ints(g, "from");
        JsonObject u = from.isEmpty() ? null : member(from.get(0));
        o.remove("from");
        o.remove("to");
        o.addProperty("user_id", n(u, "user_id"));
        o.addProperty("user_nickname", s(u, "user_nickname"));
        o.addProperty("user_avatar", s(u, "user_avatar"));
        o.add("user_array", arr(from.stream().map(this::member).filter(m -> m != null)
                .map(m -> obj("user_avatar", s(m, "user_avatar"), "user_nickname", s(m, "user_nickname")))));
        o.addProperty("user_count", from.size());
        o.addProperty("story_title", s(story(n(g, "story_id")), "story_title"));
        o.addProperty("gallery_title", s(gallery(n(g, "gallery_id")), "name"));
        for (String k : new String[]{"story_id", "comment_id", "gallery_id"}) if (!o.has(k)) o.addProperty(k, 0);
        if (!o.has("comment_text")) o.addProperty("comment_text", "");
        return o;
    }

    // ---- store access

    private JsonObject member(int id) { return byKey(members, "user_id", id); }
    private JsonObject story(int id) { return byKey(stories, "story_id", id); }
    private JsonObject picture(int id) { return byKey(pictures, "picture_id", id); }
    private JsonObject subject(int id) { return byKey(subjects, "id", id); }
    private JsonObject gallery(int id) { return byKey(galleries, "id", id); }
    private JsonObject comment(int id) { return byKey(comments, "id", id); }

    private Stream<JsonObject> storiesBy(int userId) {
        return stories.stream().filter(st -> n(st, "user_id") == userId).sorted(desc("story_create_time"));
    }

    private Stream<JsonObject> storiesOf(JsonObject holder) {
        return ints(holder, "stories").stream().map(this::story).filter(st -> st != null);
    }

    private int count(String set, int id) {
        return (int) members.stream().filter(m -> has(m, set, id)).count();
    }

    private static JsonObject byKey(List<JsonObject> l, String key, Object value) {
        if (value instanceof String && ((String) value).isEmpty()) return null;
        for (JsonObject o : l) if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equalsIgnoreCase(String.valueOf(value))) return o;
        return null;
    }

    private static <T> T need(T o, String message) {
        if (o == null) throw new Fail(message);
        return o;
    }

    private static boolean has(JsonObject m, String set, int id) {
        return m != null && ints(m, set).contains(id);
    }

    /** Sets (status "1"/"true"), clears (other status) or flips (no status) membership of id in the member's set; returns the new state. */
    private static boolean toggle(JsonObject m, String set, int id, String status) {
        boolean on = status.isEmpty() ? !has(m, set, id) : status.equals("1") || status.equalsIgnoreCase("true");
        JsonArray a = new JsonArray();
        for (int x : ints(m, set)) if (x != id) a.add(x);
        if (on) a.add(id);
        m.add(set, a);
        return on;
    }

    // ---- small helpers

    private JsonArray page(Req r, List<JsonObject> l) {
        int off = Math.max(0, num(r.p("offset"), 0)), lim = num(r.p("limit"), Integer.MAX_VALUE);
        JsonArray a = new JsonArray();
        for (int i = off; i < l.size() && i - off < lim; i++) a.add(l.get(i));
        return a;
    }

    private JsonElement abs(JsonElement e) {
        if (e == null) return null;
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && REL.matcher(e.getAsString()).lookingAt()) return new JsonPrimitive(base + e.getAsString());
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), abs(x.getValue()));
            return o;
        }
        return e;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arrayOf(o, key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonArray arrayOf(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<Integer> ints(JsonObject o, String key) {
        List<Integer> l = new ArrayList<>();
        for (JsonElement e : arrayOf(o, key)) l.add(e.getAsInt());
        return l;
    }

    private static <T> List<T> reversed(List<T> l) {
        Collections.reverse(l);
        return l;
    }

    private static JsonArray arr(Stream<? extends JsonElement> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int n(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static int num(String v, int d) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return d;
        }
    }

    private static int nextId(List<JsonObject> l, String key) {
        return l.stream().mapToInt(o -> n(o, key)).max().orElse(0) + 1;
    }

    private static Comparator<JsonObject> desc(String key) {
        return (x, y) -> {
            JsonElement a = x.get(key), b = y.get(key);
            if (a != null && b != null && a.getAsJsonPrimitive().isNumber()) return Integer.compare(b.getAsInt(), a.getAsInt());
            return s(y, key).compareTo(s(x, key));
        };
    }

    private static boolean match(String kw, JsonObject o, String... keys) {
        for (String k : keys) if (s(o, k).toLowerCase().contains(kw)) return true;
        return false;
    }

    /** Placeholder colour "#rrggbb" of an img/ URL. */
    private static String ave(String url) {
        Matcher m = AVE.matcher(url);
        return m.find() ? "#" + m.group(1).toLowerCase() : "";
    }

    /** Phone numbers are stored without the "+86" / "+852" prefix the login screen may add. */
    private static String phone(String p) {
        return p.replaceFirst("^\\+(86|852)", "").trim();
    }

    /** Nickname and intro arrive URL-encoded by the app (StringUtils.encode) on top of the form encoding. */
    private static String dec(String v) {
        if (!v.matches("(?s).*%[0-9A-Fa-f]{2}.*")) return v;
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
