/*
 * A snapshot of nine final word counts that Gson fills from the snake_case JSON keys in the
 * annotations. There are learning and mastered counts, each with a total and a current value, plus
 * totalCount and counts named zhongkao, gaokao, cet4 and cet6. New values come from copy or from
 * copyDefaults, whose mask picks which fields to keep from the existing instance. Equality,
 * hashing and toString all cover the nine fields in constructor order.
 */
package app.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class WordLearningSummary {
    /**
     * Each annotation sets the JSON key Gson reads and writes. Renaming a Java field keeps the
     * wire format, but changing an annotation's string breaks parsing of existing JSON.
     */
    @SerializedName("learning_total")
    public final int learningTotal;
    @SerializedName("learning_current")
    public final int learningCurrent;
    @SerializedName("mastered_total")
    public final int masteredTotal;
    @SerializedName("mastered_current")
    public final int masteredCurrent;
    /**
     * totalCount is stored with no link to the other counts, so nothing here makes it equal to or
     * greater than their sum.
     */
    @SerializedName("total_count")
    public final int totalCount;
    @SerializedName("zhongkao_count")
    public final int zhongkaoCount;
    @SerializedName("gaokao_count")
    public final int gaokaoCount;
    @SerializedName("cet4_count")
    public final int cet4Count;
    @SerializedName("cet6_count")
    public final int cet6Count;

    /**
     * The nine values are taken in field order without validation, so negative or inconsistent
     * counts are stored as given.
     */
    public WordLearningSummary(int learningTotal, int learningCurrent, int masteredTotal, int masteredCurrent, int totalCount, int zhongkaoCount, int gaokaoCount, int cet4Count, int cet6Count) {
        this.learningTotal = learningTotal;
        this.learningCurrent = learningCurrent;
        this.masteredTotal = masteredTotal;
        this.masteredCurrent = masteredCurrent;
        this.totalCount = totalCount;
        this.zhongkaoCount = zhongkaoCount;
        this.gaokaoCount = gaokaoCount;
        this.cet4Count = cet4Count;
        this.cet6Count = cet6Count;
    }

    /**
     * Bit k of mask (k = 0..8, in field order) keeps this instance's field instead of the matching
     * argument. For example, mask = 3 keeps learningTotal and learningCurrent and takes the other
     * seven from masteredTotal..cet6Count; mask = 511 returns an equal copy.
     */
    public static WordLearningSummary copyDefaults(WordLearningSummary wordLearningSummary, int learningTotal, int learningCurrent, int masteredTotal, int masteredCurrent, int totalCount, int zhongkaoCount, int gaokaoCount, int cet4Count, int cet6Count, int mask, Object marker) {
        // Each ternary tests one mask bit. For mask 16, only totalCount comes from
        // wordLearningSummary and the other eight come from the arguments. Bits above 8 have no
        // effect.
        return wordLearningSummary.copy((mask & 1) != 0 ? wordLearningSummary.learningTotal : learningTotal, (mask & 2) != 0 ? wordLearningSummary.learningCurrent : learningCurrent, (mask & 4) != 0 ? wordLearningSummary.masteredTotal : masteredTotal, (mask & 8) != 0 ? wordLearningSummary.masteredCurrent : masteredCurrent, (mask & 16) != 0 ? wordLearningSummary.totalCount : totalCount, (mask & 32) != 0 ? wordLearningSummary.zhongkaoCount : zhongkaoCount, (mask & 64) != 0 ? wordLearningSummary.gaokaoCount : gaokaoCount, (mask & 128) != 0 ? wordLearningSummary.cet4Count : cet4Count, (mask & 256) != 0 ? wordLearningSummary.cet6Count : cet6Count);
    }

    /**
     * component1 through component9 return the fields in constructor order, so positional reads
     * depend on that order staying fixed.
     */
    public final int component1() {
        return this.learningTotal;
    }

    public final int component2() {
        return this.learningCurrent;
    }

    public final int component3() {
        return this.masteredTotal;
    }

    public final int component4() {
        return this.masteredCurrent;
    }

    public final int component5() {
        return this.totalCount;
    }

    public final int component6() {
        return this.zhongkaoCount;
    }

    public final int component7() {
        return this.gaokaoCount;
    }

    public final int component8() {
        return this.cet4Count;
    }

    public final int component9() {
        return this.cet6Count;
    }

    @NotNull
    public final WordLearningSummary copy(int learningTotal, int learningCurrent, int masteredTotal, int masteredCurrent, int totalCount, int zhongkaoCount, int gaokaoCount, int cet4Count, int cet6Count) {
        // The result is always a new instance. The arguments must match the constructor's order:
        // all nine are ints, so a swap still compiles and silently moves counts between fields.
        return new WordLearningSummary(learningTotal, learningCurrent, masteredTotal, masteredCurrent, totalCount, zhongkaoCount, gaokaoCount, cet4Count, cet6Count);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rejects null, so equals(null) is false. The && chain below stops at the first
        // field that differs.
        if (!(obj instanceof WordLearningSummary)) {
            return false;
        }
        WordLearningSummary wordLearningSummary = (WordLearningSummary) obj;
        return this.learningTotal == wordLearningSummary.learningTotal && this.learningCurrent == wordLearningSummary.learningCurrent && this.masteredTotal == wordLearningSummary.masteredTotal && this.masteredCurrent == wordLearningSummary.masteredCurrent && this.totalCount == wordLearningSummary.totalCount && this.zhongkaoCount == wordLearningSummary.zhongkaoCount && this.gaokaoCount == wordLearningSummary.gaokaoCount && this.cet4Count == wordLearningSummary.cet4Count && this.cet6Count == wordLearningSummary.cet6Count;
    }

    @Override
    public int hashCode() {
        // Folds the fields as h = h*31 + field, starting from learningTotal, and int overflow
        // wraps. With totalCount 1 and all others 0 the result is 31^4 = 923521, and cet6Count 1
        // alone gives 1.
        return (((((((Integer.hashCode(this.learningTotal) * 31 + this.learningCurrent) * 31 + this.masteredTotal) * 31 + this.masteredCurrent) * 31 + this.totalCount) * 31 + this.zhongkaoCount) * 31 + this.gaokaoCount) * 31 + this.cet4Count) * 31 + this.cet6Count;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints every field in constructor order, for example
        // WordLearningSummary(learningTotal=0, ..., cet6Count=1), so equal summaries print
        // identical text.
        StringBuilder sb = new StringBuilder();
        sb.append("WordLearningSummary(learningTotal=");
        sb.append(this.learningTotal);
        sb.append(", learningCurrent=");
        sb.append(this.learningCurrent);
        sb.append(", masteredTotal=");
        sb.append(this.masteredTotal);
        sb.append(", masteredCurrent=");
        sb.append(this.masteredCurrent);
        sb.append(", totalCount=");
        sb.append(this.totalCount);
        sb.append(", zhongkaoCount=");
        sb.append(this.zhongkaoCount);
        sb.append(", gaokaoCount=");
        sb.append(this.gaokaoCount);
        sb.append(", cet4Count=");
        sb.append(this.cet4Count);
        sb.append(", cet6Count=");
        return sb.append(this.cet6Count).append(")").toString();
    }

    /**
     * The getters are in alphabetical order, not field order, and each returns its field
     * unchanged.
     */
    public final int getCet4Count() {
        return this.cet4Count;
    }

    public final int getCet6Count() {
        return this.cet6Count;
    }

    public final int getGaokaoCount() {
        return this.gaokaoCount;
    }

    public final int getLearningCurrent() {
        return this.learningCurrent;
    }

    public final int getLearningTotal() {
        return this.learningTotal;
    }

    public final int getMasteredCurrent() {
        return this.masteredCurrent;
    }

    public final int getMasteredTotal() {
        return this.masteredTotal;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final int getZhongkaoCount() {
        return this.zhongkaoCount;
    }
}
