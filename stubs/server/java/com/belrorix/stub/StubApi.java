// Stand-in for the app's backend (not available here): one handler per path of the app's
// ApiService that the app calls. Results come from StubState and stub-data.json; a handler's
// return value becomes "result" of the envelope, a thrown StubServer.Fail an answer with
// success:false (code 401 when a user is needed and the Bearer key is not a live session).
package com.belrorix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.belrorix.stub.StubData.Group;
import com.belrorix.stub.StubData.Version;
import com.belrorix.stub.StubServer.Fail;
import com.belrorix.stub.StubServer.Req;
import com.belrorix.stub.StubState.Order;
import com.belrorix.stub.StubState.Progress;
import com.belrorix.stub.StubState.Quiz;
import com.belrorix.stub.StubState.User;
import com.belrorix.stub.StubState.Vocab;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import static com.belrorix.stub.StubServer.m;

/**
 * register builds one StubApi per StubServer and binds every path to a lambda through
 * server.route. Each handler reads its request through Req and works on the shared StubState and
 * the loaded StubData. Handlers call r.me() where a user is required and r.user() where one is
 * optional. Article lists all go through page and article, which count collections and reads by
 * scanning every user. nextWord keeps a cursor per user for each level and status, so the first
 * and next routes walk the words in id order.
 */
final class StubApi {
    private final StubServer server;
    private final StubData data;
    private final StubState st;

    private StubApi(StubServer server) {
        this.server = server;
        this.data = server.data;
        this.st = server.state;
    }

    static void register(StubServer s) {
        new StubApi(s).routes();
    }

    private static Fail fail(String message) {
        return new Fail(400, message);
    }

    private void routes() {
        StubServer s = server;
        // ---- auth ----
        s.route("POST", "api/auth/send_sms_verify_code", r -> {
            String phone = r.str("phone_number");
            if (!StubState.validPhone(phone)) throw fail("手机号格式不正确");
            st.issueSms(phone);
            return null;
        });
        s.route("POST", "api/auth/check_sms_verify_code", r -> {
            String phone = r.str("phone_number");
            if (!st.useSms(phone, r.str("verify_code"))) throw fail("验证码错误或已失效");
            return st.login(st.userByPhone(phone, true));
        });
        s.route("POST", "api/auth/password_login", r -> {
            User u = st.userByPhone(String.valueOf(r.str("phone_number")), false);
            if (u == null || u.password == null || !u.password.equals(r.str("password"))) throw fail("手机号或密码错误");
            return st.login(u);
        });
        s.route("POST", "api/auth/reset_password", r -> {
            String phone = r.str("phone_number"), password = r.str("password");
            User u = st.userByPhone(String.valueOf(phone), false);
            if (u == null) throw fail("用户不存在");
            if (password == null || password.length() < 6 || password.length() > 20) throw fail("密码长度应为6-20位");
            if (!st.useSms(phone, r.str("verify_code"))) throw fail("验证码错误或已失效");
            u.password = password;
            return null;
        });
        s.route("POST", "api/auth/get_mobile", r -> {
            String token = r.str("token");
            String phone = token != null && token.startsWith("onekey:") ? token.substring(7) : null;
            if (!StubState.validPhone(phone)) throw fail("一键登录失败，请使用其他方式登录");
            return st.login(st.userByPhone(phone, true));
        });
        s.route("POST", "api/auth/refresh", r -> {
            String key = r.bearer();
            if (st.userByKey(key) == null) key = r.str("token");
            User u = st.userByKey(key);
            if (u == null) throw new Fail(401, "登录已失效，请重新登录");
            st.sessions.remove(key);
            return st.login(u);
        });
        s.route("POST", "api/auth/logout", r -> {
            String key = r.bearer();
            if (key != null) st.sessions.remove(key);
            return null;
        });
        s.route("POST", "api/auth/delete_account", r -> {
            st.deleteUser(r.me());
            return null;
        });
        // ---- system ----
        s.route("GET", "api/system/config", r -> m("id", 1, "paymentEnabled", true,
                "created_at", "2025-01-01 00:00:00", "updated_at", "2025-01-01 00:00:00", "checkApp", 0));
        s.route("GET", "api/system/roles", r -> named("roles"));
        s.route("GET", "api/system/interests", r -> named("interests"));
        s.route("GET", "api/system/version/info", r -> m("id", 1, "title", "发现新版本 " + st.version, "platform", "android",
                "version", st.version, "minVersion", st.minVersion, "platformType", "android", "packageSize", "12.6MB",
                "url", st.downloadUrl != null ? st.downloadUrl : r.base + "download/app-release.apk",
                "updateContent", "1. 优化阅读体验\n2. 修复已知问题", "forceUpdate", false));
        // ---- user ----
        s.route("GET", "api/users/me", r -> st.userInfo(r.me()));
        s.route("POST", "api/users/me", this::updateMe);
        s.route("GET", "api/users/reading-stats", r -> {
            User u = r.me();
            return m("user_id", u.id, "article_sum", u.progress.size(), "look_count", st.clicks(u), "total_min", st.seconds(u));
        });
        // ---- assessment ----
        s.route("GET", "api/assessment/questions", this::assessment);
        s.route("POST", "api/assessment/submit", this::assessmentSubmit);
        // ---- articles ----
        s.route("GET", "api/recommend", r -> {
            User u = r.user();
            List<Group> list = new ArrayList<>(data.groups);
            if (u != null) list.sort(Comparator.comparing(g -> Collections.disjoint(g.tags, u.interests)));
            List<Version> out = new ArrayList<>();
            for (Group g : list) out.add(preferred(g, u));
            return page(out, r.qint("page", 1), r.qint("size", 10), u, r.base);
        });
        s.route("GET", "api/articles/hot-tags", r -> {
            Map<String, Integer> count = new LinkedHashMap<>();
            for (Group g : data.groups) {
                int reads = 1;
                for (Version v : g.versions) for (User u : st.users.values()) if (u.progress.containsKey(v.id)) reads++;
                for (String t : g.tags) count.merge(t, reads, Integer::sum);
            }
            List<String> tags = new ArrayList<>(count.keySet());
            tags.sort((a, b) -> count.get(b) - count.get(a));
            return tags;
        });
        s.route("GET", "api/articles/search", r -> {
            String kw = r.q("keyword") == null ? "" : r.q("keyword").trim().toLowerCase(Locale.ROOT);
            User u = r.user();
            List<Version> out = new ArrayList<>();
            for (Group g : data.groups) {
                if (kw.isEmpty()) continue;
                if (r.qint("type", 1) == 2) {
                    for (String t : g.tags) if (t.equalsIgnoreCase(kw)) { out.add(preferred(g, u)); break; }
                    continue;
                }
                for (Version v : g.versions) if (text(v).toLowerCase(Locale.ROOT).contains(kw)) { out.add(v); break; }
            }
            return page(out, r.qint("page", 1), 10, u, r.base);
        });
        s.route("GET", "api/articles/(\\d+)", r -> article(version(r.group(1)), r.user(), r.base, true));
        s.route("POST", "api/articles/(\\d+)/progress", r -> {
            User u = r.me();
            Version v = version(r.group(1));
            Progress p = u.progress.remove(v.id);
            if (p == null) p = new Progress();
            u.progress.put(v.id, p);
            p.articleId = v.id;
            p.status = r.str("status") == null ? "reading" : r.str("status");
            p.clicks += r.intOrNull("look_count") == null ? 0 : r.intOrNull("look_count");
            p.seconds += r.intOrNull("duration_min") == null ? 0 : r.intOrNull("duration_min");
            p.scroll = r.json().has("scroll_position") ? r.json().get("scroll_position").getAsFloat() : p.scroll;
            p.last = System.currentTimeMillis();
            p.days.add(LocalDate.now().toString());
            return null;
        });
        s.route("GET", "api/reading/history", r -> {
            User u = r.me();
            List<Version> out = new ArrayList<>();
            List<Progress> ps = new ArrayList<>(u.progress.values());
            ps.sort(Comparator.comparingLong((Progress p) -> p.last).reversed());
            for (Progress p : ps) out.add(data.version(p.articleId));
            return page(out, r.qint("page", 1), r.qint("page_size", 20), u, r.base);
        });
        s.route("GET", "api/collections", r -> {
            User u = r.me();
            List<Map.Entry<Integer, Long>> es = new ArrayList<>(u.collections.entrySet());
            es.sort(Map.Entry.<Integer, Long>comparingByValue().reversed());
            List<Version> out = new ArrayList<>();
            for (Map.Entry<Integer, Long> e : es) out.add(data.version(e.getKey()));
            return page(out, r.qint("page", 1), r.qint("page_size", 20), u, r.base);
        });
        s.route("POST", "api/collections/toggle", r -> {
            User u = r.me();
            Integer id = r.intOrNull("article_id");
            Version v = version(String.valueOf(id));
            JsonElement want = r.json().get("is_collect");
            boolean collect = want == null || want.isJsonNull() ? !u.collections.containsKey(v.id) : want.getAsBoolean();
            if (collect) u.collections.putIfAbsent(v.id, System.currentTimeMillis());
            else u.collections.remove(v.id);
            return null;
        });
        // ---- reading quiz ----
        s.route("GET", "api/reading/questions", r -> data.readingQuiz(version(r.q("article_id")).group.id));
        s.route("POST", "api/reading/answers", r -> {
            User u = r.me();
            JsonArray answers = r.json().has("answers") ? r.json().getAsJsonArray("answers") : new JsonArray();
            if (answers.isEmpty()) throw fail("没有答案");
            Object[] q = null;
            for (JsonElement e : answers) {
                JsonObject a = e.getAsJsonObject();
                q = data.readingQuestions.get(a.has("question_id") ? a.get("question_id").getAsInt() : null);
                if (q == null) throw fail("题目不存在");
                JsonObject src = (JsonObject) q[1];
                int qid = src.get("id").getAsInt();
                Integer option = a.has("option_id") && !a.get("option_id").isJsonNull() ? a.get("option_id").getAsInt() : null;
                int index = option == null ? -1 : option - StubData.optionId(qid, 0);
                if (index < 0 || index >= src.getAsJsonArray("options").size()) throw fail("选项不存在");
                u.answers.put(qid, new int[]{option, index == src.get("answer").getAsInt() ? 1 : 0});
            }
            return quizResult(u, (Integer) q[0]);
        });
        // ---- rankings ----
        s.route("GET", "api/ranking/time", r -> ranking(r, u -> st.seconds(u), u -> st.seconds(u) > 0));
        s.route("GET", "api/ranking/article", r -> ranking(r, u -> u.progress.size(), u -> !u.progress.isEmpty()));
        s.route("GET", "api/ranking/answer", r -> ranking(r, u -> accuracy(u) * 1e6 + u.answers.size(), u -> !u.answers.isEmpty()));
        // ---- dictionary ----
        s.route("GET", "api/dictionary/words/(.+)", r -> {
            JsonObject e = data.lookupWord(r.group(1));
            if (e == null) throw fail("未找到单词: " + r.group(1));
            return data.wordDetail(e, r.base);
        });
        s.route("GET", "api/dictionary/phrases/(\\d+)", r -> {
            JsonObject e = data.phrases.get(Integer.parseInt(r.group(1)));
            if (e == null) throw fail("未找到词组");
            return data.wordDetail(e, r.base);
        });
        // ---- vocabulary ----
        s.route("GET", "api/vocabulary/check", r -> {
            User u = r.me();
            for (Vocab v : u.vocab) {
                if (v.word.equalsIgnoreCase(String.valueOf(r.q("word")).trim())) return m("in_vocabulary", true, "entry", vocabView(v, r.base));
            }
            return m("in_vocabulary", false);
        });
        s.route("POST", "api/vocabulary", r -> {
            User u = r.me();
            Integer entryId = r.intOrNull("dictionary_entry_id");
            JsonObject e = entryId == null ? null : data.entry(entryId);
            if (e == null) throw fail("词条不存在");
            for (Vocab v : u.vocab) if (v.entryId == entryId) throw fail("该单词已在生词本中");
            Vocab v = new Vocab();
            v.id = st.nextVocabId++;
            v.entryId = entryId;
            v.word = (e.has("word") ? e.get("word") : e.get("text")).getAsString();
            v.articleId = r.intOrNull("article_id") == null ? 0 : r.intOrNull("article_id");
            v.context = r.str("context_sentence") == null ? "" : r.str("context_sentence");
            v.note = r.str("note") == null ? "" : r.str("note");
            v.created = v.updated = System.currentTimeMillis();
            u.vocab.add(v);
            return null;
        });
        s.route("GET", "api/vocabulary", r -> {
            List<Object> out = new ArrayList<>();
            for (Vocab v : r.me().vocab) out.add(vocabView(v, r.base));
            return out;
        });
        s.route("POST", "api/vocabulary/del/(\\d+)", r -> {
            User u = r.me();
            if (st.vocab(u, Integer.parseInt(r.group(1))) == null) throw fail("单词不存在");
            st.removeVocab(u, Integer.parseInt(r.group(1)));
            return null;
        });
        s.route("GET", "api/vocabulary/summary", r -> {
            User u = r.me();
            int level = r.qint("level", 0);
            Map<String, Object> out = m("learning_total", st.vocabList(u, level, "learning").size(),
                    "learning_current", st.walked(u, level, "learning"),
                    "mastered_total", st.vocabList(u, level, "mastered").size(),
                    "mastered_current", st.walked(u, level, "mastered"), "total_count", u.vocab.size());
            String[] keys = {"zhongkao_count", "gaokao_count", "cet4_count", "cet6_count"};
            for (int i = 0; i < keys.length; i++) out.put(keys[i], st.vocabList(u, i + 1, null).size());
            return out;
        });
        s.route("GET", "api/vocabulary/fulllist/v2", r -> {
            User u = r.me();
            int level = r.qint("level", 0);
            String status = r.q("status");
            List<Object> words = new ArrayList<>();
            for (Vocab v : st.vocabList(u, level, status)) words.add(vocabView(v, r.base));
            return m("progress", m("learned", st.walked(u, level, status), "total", words.size()), "words", words);
        });
        s.route("GET", "api/vocabulary/first", r -> {
            r.me().cursors.remove(r.qint("level", 0) + "/" + r.q("status"));
            return nextWord(r);
        });
        s.route("GET", "api/vocabulary/next", this::nextWord);
        s.route("POST", "api/vocabulary/update-status", r -> {
            User u = r.me();
            String status = r.str("status");
            Vocab v = r.intOrNull("id") == null ? null : st.vocab(u, r.intOrNull("id"));
            if (v == null) throw fail("单词不存在");
            if (!"learning".equals(status) && !"mastered".equals(status)) throw fail("状态无效");
            v.status = status;
            v.updated = System.currentTimeMillis();
            return null;
        });
        s.route("POST", "api/vocabulary/submit-quiz", r -> {
            User u = r.me();
            Integer id = r.intOrNull("vocabulary_id");
            if (id == null || st.vocab(u, id) == null) throw fail("单词不存在");
            return null;
        });
        // ---- membership ----
        s.route("GET", "api/membership/types", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : data.list("plans")) out.add(e);
            return out;
        });
        s.route("POST", "api/membership/create-order", r -> {
            User u = r.me();
            Integer planId = r.intOrNull("membership_type_id");
            JsonObject plan = planId == null ? null : data.find("plans", planId);
            if (plan == null) throw fail("会员类型不存在");
            Order o = new Order();
            o.id = st.nextOrderId++;
            o.userId = u.id;
            o.plan = plan;
            o.payMethod = r.str("payment_method") == null ? "wechat" : r.str("payment_method");
            o.created = System.currentTimeMillis();
            o.orderNo = "M" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(o.created)) + String.format("%04d", o.id);
            st.orders.add(o);
            return m("order_id", String.valueOf(o.id), "order_no", o.orderNo, "wx_pay_params", payParams(o));
        });
        s.route("GET", "api/membership/user-status", r -> {
            User u = r.me();
            Order o = st.activeOrder(u);
            if (o == null) return m("id", 0, "is_member", 0, "membership_type", 0, "membership_type_name", "", "membership_type_price", 0,
                    "status", "inactive", "start_time", "", "end_time", "", "auto_renew", false, "is_valid", false);
            long end = o.end;
            for (Order p : st.orders) if (p.userId == u.id && p.status.equals("paid")) end = Math.max(end, p.end);
            return m("id", o.id, "is_member", 1, "membership_type", o.plan.get("id").getAsInt(),
                    "membership_type_name", o.plan.get("name").getAsString(), "membership_type_price", o.plan.get("price").getAsDouble(),
                    "status", "active", "start_time", StubState.time(o.start), "end_time", StubState.time(end), "auto_renew", false, "is_valid", true);
        });
        s.route("GET", "api/membership/orders", r -> {
            List<Object> out = new ArrayList<>();
            for (Order o : st.ordersOf(r.me())) out.add(orderView(o));
            return out;
        });
        s.route("GET", "api/membership/history", r -> {
            List<Object> out = new ArrayList<>();
            for (Order o : st.ordersOf(r.me())) {
                if (!o.status.equals("paid")) continue;
                int days = o.plan.get("duration_days").getAsInt();
                out.add(m("id", o.id, "membership_type_name", o.plan.get("name").getAsString(), "duration_days", days,
                        "duration_display", days + "天", "start_time", StubState.time(o.start), "end_time", StubState.time(o.end),
                        "created_at", StubState.time(o.paid), "source", "微信支付", "order_no", o.orderNo));
            }
            return out;
        });
        s.route("POST", "api/membership/refund/(\\d+)", r -> {
            User u = r.me();
            Order o = st.order(r.group(1));
            if (o == null || o.userId != u.id) throw fail("订单不存在");
            if (o.status.equals("pending")) throw fail("订单未支付，无法退款");
            if (o.status.equals("refunded")) throw fail("订单已退款");
            o.status = "refunded";
            o.refunded = System.currentTimeMillis();
            st.rechain(u.id);
            return null;
        });
    }

    // ---------------- user ----------------

    private Object updateMe(Req r) {
        User u = r.me();
        String type = r.headers.getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            Map<String, Object[]> parts = StubServer.multipart(type, r.body);
            Object[] avatar = parts.get("avatar");
            if (avatar != null && ((byte[]) avatar[0]).length > 0) {
                String name = u.id + "-" + st.hex(4) + ".png";
                st.avatars.put(name, new Object[]{avatar[0], avatar[2] != null && avatar[2].toString().startsWith("image/") && !avatar[2].equals("image/*") ? avatar[2] : "image/png"});
                u.avatar = r.base + "avatars/" + name;
            }
            String nickname = text(parts.get("nickname"));
            if (nickname != null && !nickname.isBlank()) u.nickname = nickname.trim();
            String profile = text(parts.get("profile"));
            if (profile != null) {
                JsonElement e = profile.trim().startsWith("{") ? JsonParser.parseString(profile) : null;
                if (e != null && e.isJsonObject()) applyProfile(u, e.getAsJsonObject());
                else u.bio = profile;
            }
            return st.userInfo(u);
        }
        JsonObject j = r.json();
        if (r.str("nickname") != null) u.nickname = r.str("nickname");
        if (r.str("bio") != null) u.bio = r.str("bio");
        if (r.str("email") != null) u.email = r.str("email");
        if (r.str("avatar") != null) u.avatar = r.str("avatar");
        if (j.has("profile") && j.get("profile").isJsonObject()) applyProfile(u, j.getAsJsonObject("profile"));
        return null;
    }

    private static String text(Object[] part) {
        return part == null ? null : new String((byte[]) part[0], StandardCharsets.UTF_8);
    }

    /** Only what a user chooses is taken from a profile; counts and levels are the server's own. */
    private void applyProfile(User u, JsonObject p) {
        if (p.has("interests") && p.get("interests").isJsonArray()) {
            u.interests = StubData.strings(p.getAsJsonArray("interests"));
        }
        if (p.has("edu_stage") && !p.get("edu_stage").isJsonNull()) {
            int stage = p.get("edu_stage").getAsInt();
            if (data.find("roles", stage) == null) throw fail("教育阶段不存在");
            u.eduStage = stage;
        }
        if (p.has("daily_read_goal") && !p.get("daily_read_goal").isJsonNull()) u.dailyReadGoal = p.get("daily_read_goal").getAsInt();
        if (p.has("daily_word_goal") && !p.get("daily_word_goal").isJsonNull()) u.dailyWordGoal = p.get("daily_word_goal").getAsInt();
    }

    private List<Object> named(String key) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.list(key)) {
            JsonObject o = e.getAsJsonObject();
            out.add(m("id", o.get("id").getAsInt(), "subid", o.get("subid").getAsString(), "name", o.get("name").getAsString()));
        }
        return out;
    }

    // ---------------- assessment ----------------

    private Object assessment(Req r) {
        int stage = r.qint("stage", 0);
        JsonArray qs = data.root.getAsJsonObject("assessment").getAsJsonArray(String.valueOf(stage));
        if (qs == null) throw fail("暂无该阶段的测试题");
        Quiz quiz = new Quiz();
        quiz.id = st.hex(12);
        quiz.stage = stage;
        List<Object> questions = new ArrayList<>();
        for (JsonElement e : qs) {
            JsonObject q = e.getAsJsonObject();
            quiz.questions.add(q);
            List<Object> options = new ArrayList<>();
            List<String> texts = StubData.strings(q.getAsJsonArray("options"));
            for (int i = 0; i < texts.size(); i++) options.add(m("text", texts.get(i), "is_correct", i == q.get("answer").getAsInt()));
            questions.add(m("word_id", q.get("id").getAsInt(), "word", q.get("word").getAsString(), "phonetic", q.get("phonetic").getAsString(),
                    "word_type", q.get("type").getAsString(), "options", options));
        }
        st.quizzes.put(quiz.id, quiz);
        return m("session_id", quiz.id, "questions", questions, "total", questions.size());
    }

    /** Scores the last answer given per word and sets the vocabulary level and size. */
    private Object assessmentSubmit(Req r) {
        User u = r.me();
        Quiz quiz = st.quizzes.get(String.valueOf(r.str("session_id")));
        if (quiz == null) throw fail("测试已失效，请重新开始");
        Map<Integer, String> given = new LinkedHashMap<>();
        JsonElement answers = r.json().get("answers");
        if (answers != null && answers.isJsonArray()) {
            for (JsonElement e : answers.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                given.put(a.get("word_id").getAsInt(), a.has("answer") && !a.get("answer").isJsonNull() ? a.get("answer").getAsString() : "");
            }
        }
        int correct = 0, total = quiz.questions.size();
        for (JsonObject q : quiz.questions) {
            String right = q.getAsJsonArray("options").get(q.get("answer").getAsInt()).getAsString();
            if (right.equals(given.get(q.get("id").getAsInt()))) correct++;
        }
        JsonObject role = data.find("roles", quiz.stage);
        u.vocabLevel = 1 + Math.round(4f * correct / Math.max(1, total));
        u.vocabSize = role.get("max_vocab").getAsInt() * correct / Math.max(1, total);
        u.levelTag = role.get("name").getAsString();
        st.quizzes.remove(quiz.id);
        return null;
    }

    // ---------------- articles ----------------

    private Version version(String id) {
        Version v = null;
        try {
            v = data.version(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (v == null) throw new Fail(404, "文章不存在");
        return v;
    }

    /** The version matching the user's vocabulary level: 1-2 easy, 3 middle, 4+ hard. */
    private Version preferred(Group g, User u) {
        int level = u == null ? 1 : u.vocabLevel <= 2 ? 1 : u.vocabLevel == 3 ? 2 : 3;
        return g.versions.get(Math.min(level, g.versions.size()) - 1);
    }

    private static String text(Version v) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"title", "title_cn", "summary", "summary_cn"}) sb.append(v.src.get(k).getAsString()).append('\n');
        for (Map<String, Object> p : v.paragraphs) sb.append(p.getOrDefault("content_en", "")).append('\n').append(p.get("content_zh")).append('\n');
        return sb.toString();
    }

    private Map<String, Object> page(List<Version> all, int page, int size, User u, String base) {
        page = Math.max(1, page);
        size = size <= 0 ? 10 : size;
        int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
        List<Object> articles = new ArrayList<>();
        for (Version v : all.subList(from, to)) articles.add(article(v, u, base, false));
        return m("articles", articles, "page", page, "has_more", to < all.size());
    }

    private Map<String, Object> article(Version v, User u, String base, boolean detail) {
        JsonObject src = v.src, g = v.group.src;
        int collected = 0, reads = 0;
        for (User x : st.users.values()) {
            if (x.collections.containsKey(v.id)) collected++;
            if (x.progress.containsKey(v.id)) reads++;
        }
        List<Object> related = new ArrayList<>();
        for (Version o : v.group.versions) related.add(m("article_id", o.id, "is_self", o.id == v.id, "difficulty_label", data.label(o.level)));
        Progress p = u == null ? null : u.progress.get(v.id);
        return m("id", v.id, "parent", v.group.versions.get(0).id, "title", src.get("title").getAsString(),
                "title_cn", src.get("title_cn").getAsString(), "difficulty_label", data.label(v.level),
                "summary", src.get("summary").getAsString(), "summary_cn", src.get("summary_cn").getAsString(),
                "cover_image_url", base + "images/" + g.get("cover").getAsString() + ".png", "source", g.get("source").getAsString(),
                "level", v.level, "word_count", v.wordCount, "estimated_read_minutes", Math.max(1, v.wordCount / 100),
                "tags", v.group.tags, "is_premium", g.get("premium").getAsBoolean(), "published_at", g.get("published_at").getAsString(),
                "paragraphs", detail ? data.paragraphs(v, base) : null,
                "user_progress", p == null ? null : m("status", p.status, "scroll_position", p.scroll, "last_read_time", StubState.time(p.last)),
                "is_collected", u != null && u.collections.containsKey(v.id), "collection_count", collected, "reading_count", reads,
                "related_articles", related);
    }

    // ---------------- reading quiz and rankings ----------------

    private Map<String, Object> quizResult(User u, int groupId) {
        List<Object> details = new ArrayList<>();
        int correct = 0;
        for (Map<String, Object> q : data.readingQuiz(groupId)) {
            int qid = (Integer) q.get("id");
            int[] a = u.answers.get(qid);
            if (a == null) continue;
            int right = StubData.optionId(qid, ((JsonObject) data.readingQuestions.get(qid)[1]).get("answer").getAsInt());
            correct += a[1];
            details.add(m("question_id", qid, "is_correct", a[1] == 1, "correct_option_id", right, "selected_option_id", a[0]));
        }
        return m("correct_count", correct, "total_count", details.size(),
                "score", details.isEmpty() ? 0f : 100f * correct / details.size(), "details", details);
    }

    private static float accuracy(User u) {
        if (u.answers.isEmpty()) return 0f;
        int c = 0;
        for (int[] a : u.answers.values()) c += a[1];
        return (float) c / u.answers.size();
    }

    /** Users who did something for this measure, plus the caller (is_self), best first. */
    private List<Object> ranking(Req r, ToDoubleFunction<User> score, java.util.function.Predicate<User> active) {
        User me = r.user();
        List<User> list = new ArrayList<>();
        for (User u : st.users.values()) if (active.test(u) || u == me) list.add(u);
        list.sort(Comparator.comparingDouble(score).reversed().thenComparingLong(u -> u.id));
        List<Object> out = new ArrayList<>();
        for (User u : list) {
            out.add(m("rank", out.size() + 1,
                    "user", m("id", u.id, "username", u.phone, "nickname", u.nickname == null ? "" : u.nickname,
                            "avatar", u.avatar == null ? "" : u.avatar, "is_self", u == me),
                    "total_min", st.seconds(u) / 60, "article_sum", u.progress.size(), "accuracy", accuracy(u)));
        }
        return out;
    }

    // ---------------- vocabulary ----------------

    private Map<String, Object> vocabView(Vocab v, String base) {
        JsonObject e = data.entry(v.entryId);
        Version a = data.version(v.articleId);
        return m("id", v.id, "word", v.word, "is_review", "mastered".equals(v.status), "dictionary_entry", data.dictionaryEntry(e, base),
                "article", a == null ? null : article(a, null, base, false), "context_sentence", v.context, "note", v.note,
                "status", v.status, "created_at", StubState.time(v.created), "updated_at", StubState.time(v.updated));
    }

    /** The next word of the walk over (level, status) after the last one handed out; null at the end. */
    private Object nextWord(Req r) {
        User u = r.me();
        int level = r.qint("level", 0);
        String status = r.q("status"), key = level + "/" + status;
        int cursor = u.cursors.getOrDefault(key, 0);
        List<Vocab> list = st.vocabList(u, level, status);
        list.sort(Comparator.comparingInt(v -> v.id));
        for (Vocab v : list) {
            if (v.id <= cursor) continue;
            u.cursors.put(key, v.id);
            JsonObject e = data.entry(v.entryId);
            return m("id", v.id, "word", v.word, "progress", m("learned", st.walked(u, level, status), "total", list.size()),
                    "dictionary_entry", data.dictionaryEntry(e, r.base),
                    "assessment", m("word_id", v.entryId, "word", v.word, "options", options(e), "level", level));
        }
        return null;
    }

    /** The entry's gloss and up to three glosses of other entries of its kind (words or phrases), shuffled. */
    private List<Object> options(JsonObject entry) {
        String right = entry.get("gloss").getAsString();
        List<String> others = new ArrayList<>();
        for (JsonObject w : (entry.has("word") ? data.words : data.phrases).values()) {
            String g = w.get("gloss").getAsString();
            if (!g.equals(right) && !others.contains(g)) others.add(g);
        }
        Collections.shuffle(others, st.random);
        List<Object> out = new ArrayList<>();
        out.add(m("text", right, "is_correct", true));
        for (String g : others.subList(0, Math.min(3, others.size()))) out.add(m("text", g, "is_correct", false));
        Collections.shuffle(out, st.random);
        return out;
    }

    // ---------------- membership ----------------

    /** WeChat-style pay parameters of the stand-in's own making (no real merchant behind them). */
    private Map<String, Object> payParams(Order o) throws Exception {
        String app = "wx-stand-in", ts = String.valueOf(o.created / 1000), nonce = st.hex(16), prepay = "wx" + o.orderNo;
        String signed = app + "\n" + ts + "\n" + nonce + "\n" + prepay + "\n";
        String sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8)));
        return m("appid", app, "partnerid", "1900000000", "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce,
                "timestamp", ts, "sign", sign, "paysign", sign, "signtype", "RSA");
    }

    private Map<String, Object> orderView(Order o) {
        return m("id", o.id, "order_no", o.orderNo, "membership_type_id", o.plan.get("id").getAsInt(),
                "membership_type_name", o.plan.get("name").getAsString(), "amount", o.plan.get("price").getAsDouble(),
                "payment_method", o.payMethod, "status", o.status, "duration_days", o.plan.get("duration_days").getAsInt(),
                "created_at", StubState.time(o.created), "paid_at", StubState.time(o.paid), "refunded_at", StubState.time(o.refunded),
                "start_time", StubState.time(o.start), "end_time", StubState.time(o.end));
    }
}
