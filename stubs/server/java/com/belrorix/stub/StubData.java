// Stand-in for the app's backend (not available here): the read-only content of the stand-in,
// loaded from stub-data.json on the classpath, and the JSON views built from it.
package com.belrorix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StubData {

    /** One difficulty version of an article. */
    static final class Version {
        int id, level;
        Group group;
        JsonObject src;
        int wordCount;
        List<Map<String, Object>> paragraphs = new ArrayList<>();
    }

    /** An article in its three difficulties. */
    static final class Group {
        int id;
        JsonObject src;
        List<Version> versions = new ArrayList<>();
        List<String> tags = new ArrayList<>();
    }

    final JsonObject root;
    final List<String> difficultyLabels = new ArrayList<>();
    final List<String> vocabLevels = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();
    final Map<Integer, Version> versions = new LinkedHashMap<>();
    final Map<Integer, JsonObject> words = new LinkedHashMap<>();
    final Map<String, JsonObject> wordForms = new LinkedHashMap<>();
    final Map<Integer, JsonObject> phrases = new LinkedHashMap<>();
    /** reading quiz question id -> [group id, question] */
    final Map<Integer, Object[]> readingQuestions = new LinkedHashMap<>();

    StubData(String resource) {
        InputStream in = StubData.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) throw new IllegalStateException("missing classpath resource " + resource);
        root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("difficulty_labels")) difficultyLabels.add(e.getAsString());
        for (JsonElement e : root.getAsJsonArray("vocab_levels")) vocabLevels.add(e.getAsString());
        for (JsonElement e : root.getAsJsonArray("words")) {
            JsonObject w = e.getAsJsonObject();
            words.put(w.get("id").getAsInt(), w);
            wordForms.put(w.get("word").getAsString().toLowerCase(Locale.ROOT), w);
            for (String f : strings(w.getAsJsonArray("forms"))) wordForms.putIfAbsent(f.toLowerCase(Locale.ROOT), w);
        }
        for (JsonElement e : root.getAsJsonArray("phrases")) phrases.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement ge : root.getAsJsonArray("articles")) {
            Group g = new Group();
            g.src = ge.getAsJsonObject();
            g.id = g.src.get("group").getAsInt();
            g.tags.addAll(strings(g.src.getAsJsonArray("tags")));
            int level = 0;
            for (JsonElement ve : g.src.getAsJsonArray("versions")) {
                Version v = new Version();
                v.src = ve.getAsJsonObject();
                v.id = v.src.get("id").getAsInt();
                v.level = ++level;
                v.group = g;
                buildParagraphs(v);
                g.versions.add(v);
                versions.put(v.id, v);
            }
            groups.add(g);
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("reading_quiz").entrySet()) {
            for (JsonElement q : e.getValue().getAsJsonArray()) {
                readingQuestions.put(q.getAsJsonObject().get("id").getAsInt(), new Object[]{Integer.parseInt(e.getKey()), q.getAsJsonObject()});
            }
        }
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    /** Runs of letters or digits, the same rule the app uses to number the words of a paragraph. */
    static List<int[]> tokens(String text) {
        List<int[]> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            while (i < text.length() && !Character.isLetterOrDigit(text.charAt(i))) i++;
            if (i >= text.length()) break;
            int start = i;
            while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) i++;
            out.add(new int[]{start, i});
        }
        return out;
    }

    /** Paragraph text is the sentences joined; offsets, word counts and phrase maps are computed. */
    private void buildParagraphs(Version v) {
        int index = 0;
        for (JsonElement pe : v.src.getAsJsonArray("paragraphs")) {
            JsonObject p = pe.getAsJsonObject();
            int pid = v.id * 100 + index + 1;
            Map<String, Object> out = StubServer.m("id", pid, "order_index", index);
            if (p.has("image")) {
                out.put("block_type", "image");
                out.put("content_zh", "");
                out.put("image", p.get("image").getAsString());
                out.put("media_caption", p.get("caption").getAsString());
            } else {
                StringBuilder en = new StringBuilder(), zh = new StringBuilder();
                List<Map<String, Object>> sentences = new ArrayList<>();
                int si = 0;
                for (JsonElement se : p.getAsJsonArray("s")) {
                    JsonArray s = se.getAsJsonArray();
                    if (en.length() > 0) en.append(' ');
                    int start = en.length();
                    en.append(s.get(0).getAsString());
                    zh.append(s.get(1).getAsString());
                    sentences.add(StubServer.m("id", pid * 10 + si + 1, "order_index", si, "content_en", s.get(0).getAsString(),
                            "content_zh", s.get(1).getAsString(), "char_start", start, "char_end", en.length()));
                    si++;
                }
                String text = en.toString();
                List<int[]> toks = tokens(text);
                v.wordCount += toks.size();
                out.put("block_type", "text");
                out.put("content_en", text);
                out.put("content_zh", zh.toString());
                out.put("sentences", sentences);
                out.put("word_maps", phraseMaps(pid, text, toks));
            }
            v.paragraphs.add(out);
            index++;
        }
    }

    private List<Map<String, Object>> phraseMaps(int pid, String text, List<int[]> toks) {
        List<Map<String, Object>> maps = new ArrayList<>();
        List<String> lower = new ArrayList<>();
        for (int[] t : toks) lower.add(text.substring(t[0], t[1]).toLowerCase(Locale.ROOT));
        for (JsonObject ph : phrases.values()) {
            List<String> forms = new ArrayList<>();
            forms.add(ph.get("text").getAsString());
            forms.addAll(strings(ph.getAsJsonArray("forms")));
            for (String form : forms) {
                List<String> ft = new ArrayList<>();
                for (int[] t : tokens(form)) ft.add(form.substring(t[0], t[1]).toLowerCase(Locale.ROOT));
                for (int i = 0; i + ft.size() <= lower.size(); i++) {
                    if (!lower.subList(i, i + ft.size()).equals(ft)) continue;
                    List<Integer> idx = new ArrayList<>();
                    for (int k = 0; k < ft.size(); k++) idx.add(i + k);
                    maps.add(StubServer.m("id", pid * 10 + maps.size() + 1, "dictionary_entry_id", ph.get("id").getAsInt(),
                            "word_text", ph.get("text").getAsString(), "type", "phrases", "word_indices", idx, "definition_index", 0));
                }
            }
        }
        return maps;
    }

    Version version(int id) {
        return versions.get(id);
    }

    String label(int level) {
        return difficultyLabels.get(level - 1);
    }

    /** A word looked up by itself or one of its listed forms, case-insensitively. */
    JsonObject lookupWord(String word) {
        return word == null ? null : wordForms.get(word.trim().toLowerCase(Locale.ROOT));
    }

    /** A dictionary word or a phrase, by id. */
    JsonObject entry(int id) {
        JsonObject w = words.get(id);
        return w != null ? w : phrases.get(id);
    }

    List<String> levelsOf(JsonObject entry) {
        return strings(entry.getAsJsonArray("levels"));
    }

    private static List<Map<String, Object>> partsOfSpeech(JsonObject entry) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : entry.getAsJsonArray("pos")) {
            List<String> a = strings(e.getAsJsonArray());
            out.add(StubServer.m("pos", a.get(0), "senses", new ArrayList<>(a.subList(1, a.size()))));
        }
        return out;
    }

    /** DictionaryEntry shape; WordDetail adds "grades". Audio points at this server. */
    Map<String, Object> dictionaryEntry(JsonObject e, String base) {
        String word = (e.has("word") ? e.get("word") : e.get("text")).getAsString();
        String file = word.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        JsonArray ex = e.getAsJsonArray("ex");
        return StubServer.m("id", e.get("id").getAsInt(), "word", word, "parts_of_speech", partsOfSpeech(e),
                "gloss", e.get("gloss").getAsString(), "levels", levelsOf(e),
                "phonetic_us", e.get("us").getAsString(), "phonetic_uk", e.get("uk").getAsString(),
                "example_en", ex.get(0).getAsString(), "example_cn", ex.get(1).getAsString(),
                "audio_us_url", base + "audio/" + file + "_us.wav", "audio_uk_url", base + "audio/" + file + "_uk.wav");
    }

    Map<String, Object> wordDetail(JsonObject e, String base) {
        Map<String, Object> m = dictionaryEntry(e, base);
        m.put("grades", levelsOf(e));
        return m;
    }

    /** Paragraphs with image names turned into URLs of this server. */
    List<Map<String, Object>> paragraphs(Version v, String base) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : v.paragraphs) {
            Map<String, Object> c = new LinkedHashMap<>(p);
            Object image = c.remove("image");
            if (image != null) c.put("media_url", base + "images/" + image + ".png");
            out.add(c);
        }
        return out;
    }

    List<Map<String, Object>> readingQuiz(int groupId) {
        List<Map<String, Object>> out = new ArrayList<>();
        int order = 0;
        for (Object[] q : readingQuestions.values()) {
            if ((Integer) q[0] != groupId) continue;
            JsonObject src = (JsonObject) q[1];
            int qid = src.get("id").getAsInt();
            int answer = src.get("answer").getAsInt();
            List<Map<String, Object>> options = new ArrayList<>();
            List<String> texts = strings(src.getAsJsonArray("options"));
            for (int i = 0; i < texts.size(); i++) {
                options.add(StubServer.m("id", optionId(qid, i), "text", texts.get(i), "order_index", i, "is_correct", i == answer));
            }
            out.add(StubServer.m("id", qid, "text", src.get("text").getAsString(), "type", "single",
                    "difficulty", 1, "order_index", src.has("order") ? src.get("order").getAsInt() : order++, "options", options));
        }
        return out;
    }

    static int optionId(int questionId, int index) {
        return questionId * 10 + index + 1;
    }

    JsonArray list(String key) {
        return root.getAsJsonArray(key);
    }

    JsonObject find(String key, int id) {
        for (JsonElement e : list(key)) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }
}
