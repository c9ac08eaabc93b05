// Stand-in for the app's backend (not available here): the mutable state of the stand-in, all in
// memory: users by phone, SMS codes it issued, sessions, and per user the reading progress,
// collections, quiz answers, vocabulary book and orders. Callers hold the lock on this object.
package com.belrorix.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StubState {

    static final class User {
        long id;
        String phone, password, nickname, avatar = "", bio = "", email;
        List<String> interests = new ArrayList<>();
        Integer eduStage, dailyReadGoal, dailyWordGoal;
        int vocabLevel, vocabSize;
        String levelTag;
        /** article id -> reading progress */
        final Map<Integer, Progress> progress = new LinkedHashMap<>();
        /** article id -> time collected */
        final Map<Integer, Long> collections = new LinkedHashMap<>();
        /** reading quiz question id -> {option id, 1 if correct} */
        final Map<Integer, int[]> answers = new LinkedHashMap<>();
        final List<Vocab> vocab = new ArrayList<>();
        /** "level/status" -> id of the last vocabulary entry walked by first/next */
        final Map<String, Integer> cursors = new HashMap<>();
    }

    static final class Progress {
        int articleId, clicks, seconds;
        String status;
        float scroll;
        long last;
        final Set<String> days = new HashSet<>();
    }

    static final class Vocab {
        int id, entryId, articleId;
        String word, context, note, status = "learning";
        long created, updated;
    }

    static final class Order {
        int id;
        long userId;
        String orderNo, payMethod, status = "pending";
        JsonObject plan;
        long created, paid, refunded, start, end;
    }

    static final class Quiz {
        String id;
        int stage;
        List<JsonObject> questions = new ArrayList<>();
    }

    final StubData data;
    final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Quiz> quizzes = new HashMap<>();
    /** avatar file name -> {bytes, content type} */
    final Map<String, Object[]> avatars = new HashMap<>();
    long nextUserId = 1;
    int nextVocabId = 1, nextOrderId = 1;

    String version = "1.0.0", minVersion = "1.0.0", downloadUrl;

    StubState(StubData data) {
        this.data = data;
        for (JsonElement e : data.list("users")) {
            JsonObject s = e.getAsJsonObject();
            User u = userByPhone(s.get("phone").getAsString(), true);
            u.password = s.get("password").getAsString();
            u.nickname = s.get("nickname").getAsString();
            u.bio = s.get("bio").getAsString();
            u.interests.addAll(StubData.strings(s.getAsJsonArray("interests")));
            u.eduStage = s.get("edu_stage").getAsInt();
            u.vocabLevel = s.get("vocab_level").getAsInt();
            u.vocabSize = s.get("vocab_size").getAsInt();
        }
    }

    static String time(long ms) {
        return ms <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static boolean validPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    User userByPhone(String phone, boolean create) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        if (!create) return null;
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        users.put(u.id, u);
        return u;
    }

    User userByKey(String key) {
        Long id = key == null ? null : sessions.get(key);
        return id == null ? null : users.get(id);
    }

    String newSession(User u) {
        String key = hex(20);
        sessions.put(key, u.id);
        return key;
    }

    /** Issues a 6-digit code for this phone and "sends" it (printed to stdout). */
    String issueSms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** Checks and uses up the last code sent to this phone. */
    boolean useSms(String phone, String code) {
        String sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || !sent.equals(code == null ? null : code.trim())) return false;
        smsCodes.remove(phone);
        return true;
    }

    void deleteUser(User u) {
        users.remove(u.id);
        sessions.values().removeIf(id -> id == u.id);
        orders.removeIf(o -> o.userId == u.id);
    }

    // ---------------- views ----------------

    Map<String, Object> profile(User u) {
        Set<String> days = new HashSet<>();
        for (Progress p : u.progress.values()) days.addAll(p.days);
        return StubServer.m("interests", new ArrayList<>(u.interests), "edu_stage", u.eduStage, "vocab_level", u.vocabLevel,
                "vocab_size", u.vocabSize, "article_count", u.progress.size(), "read_days", days.size(),
                "source_level_tag", u.levelTag, "level_tag", u.levelTag, "daily_read_goal", u.dailyReadGoal, "daily_word_goal", u.dailyWordGoal);
    }

    /** UserResponseModel with a new session key. */
    Map<String, Object> login(User u) {
        return StubServer.m("user_id", u.id, "username", Long.parseLong(u.phone), "expires_at", System.currentTimeMillis() / 1000 + 30L * 86400,
                "key", newSession(u), "refresh_key", hex(20), "profile", profile(u));
    }

    int seconds(User u) {
        int s = 0;
        for (Progress p : u.progress.values()) s += p.seconds;
        return s;
    }

    int clicks(User u) {
        int c = 0;
        for (Progress p : u.progress.values()) c += p.clicks;
        return c;
    }

    /** UserInfoModel. total_min carries the summed duration_min values the app posts (it sends seconds there). */
    Map<String, Object> userInfo(User u) {
        return StubServer.m("id", u.id, "username", u.phone, "email", u.email, "phone", u.phone, "nickname", u.nickname,
                "avatar", u.avatar, "bio", u.bio, "profile", profile(u), "is_staff", false,
                "article_sum", u.progress.size(), "look_count", clicks(u), "total_min", seconds(u));
    }

    // ---------------- orders ----------------

    Order order(String orderNoOrId) {
        for (Order o : orders) if (o.orderNo.equals(orderNoOrId) || String.valueOf(o.id).equals(orderNoOrId)) return o;
        return null;
    }

    void markPaid(String orderNoOrId) {
        Order o = order(orderNoOrId);
        if (o == null) throw new IllegalArgumentException("no order " + orderNoOrId);
        if (!o.status.equals("pending")) throw new IllegalStateException("order " + orderNoOrId + " is " + o.status);
        long now = System.currentTimeMillis();
        long start = now;
        for (Order p : orders) if (p.userId == o.userId && p.status.equals("paid")) start = Math.max(start, p.end);
        o.status = "paid";
        o.paid = now;
        o.start = start;
        o.end = start + o.plan.get("duration_days").getAsLong() * 86400_000L;
    }

    /** After a refund, paid periods that have not begun yet move up to close the gap. */
    void rechain(long userId) {
        long now = System.currentTimeMillis(), prevEnd = now;
        for (Order o : orders) {
            if (o.userId != userId || !o.status.equals("paid")) continue;
            if (o.start > now) {
                long length = o.end - o.start;
                o.start = prevEnd;
                o.end = o.start + length;
            }
            prevEnd = Math.max(prevEnd, o.end);
        }
    }

    String lastOrderId(String phone) {
        User u = userByPhone(phone, false);
        String id = null;
        for (Order o : orders) if (u != null && o.userId == u.id) id = String.valueOf(o.id);
        return id;
    }

    /** The paid, not refunded order whose period runs now, or null. */
    Order activeOrder(User u) {
        long now = System.currentTimeMillis();
        for (Order o : orders) {
            if (o.userId == u.id && o.status.equals("paid") && o.start <= now && now < o.end) return o;
        }
        return null;
    }

    List<Order> ordersOf(User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders) if (o.userId == u.id) out.add(0, o);
        return out;
    }

    // ---------------- vocabulary ----------------

    Vocab vocab(User u, int id) {
        for (Vocab v : u.vocab) if (v.id == id) return v;
        return null;
    }

    /** Level 0 is every word; 1-4 are the levels named in stub-data.json (vocab_levels). */
    boolean inLevel(Vocab v, int level) {
        if (level <= 0) return true;
        if (level > data.vocabLevels.size()) return false;
        JsonObject e = data.entry(v.entryId);
        return e != null && e.has("levels") && data.levelsOf(e).contains(data.vocabLevels.get(level - 1));
    }

    List<Vocab> vocabList(User u, int level, String status) {
        List<Vocab> out = new ArrayList<>();
        for (Vocab v : u.vocab) {
            if (inLevel(v, level) && (status == null || status.isEmpty() || status.equals(v.status))) out.add(v);
        }
        return out;
    }

    /** How many words of the list the first/next walk has passed. */
    int walked(User u, int level, String status) {
        int cursor = u.cursors.getOrDefault(level + "/" + status, 0);
        int n = 0;
        for (Vocab v : vocabList(u, level, status)) if (v.id <= cursor) n++;
        return n;
    }

    void removeVocab(User u, int id) {
        for (Iterator<Vocab> it = u.vocab.iterator(); it.hasNext(); ) if (it.next().id == id) it.remove();
    }
}
