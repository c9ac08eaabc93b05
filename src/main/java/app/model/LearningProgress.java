/*
 * A final pair of learned and total counts that Gson maps to the JSON keys learned and total. It
 * compares, hashes and prints by value, and copy or copyDefaults build new instances instead of
 * changing one.
 */
package app.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class LearningProgress {
    @SerializedName("learned")
    public final int learned;
    @SerializedName("total")
    public final int total;

    public LearningProgress(int learned, int total) {
        this.learned = learned;
        this.total = total;
    }

    /**
     * Bit 0 of mask keeps learned and bit 1 keeps total. For example, mask = 2 gives copy(learned,
     * this.total), and mask = 3 gives an equal copy.
     */
    public static LearningProgress copyDefaults(LearningProgress learningProgress, int learned, int total, int mask, Object marker) {
        // Reassigning the parameters changes only local copies, and the result is always a new
        // object, even for mask 3.
        if ((mask & 1) != 0) {
            learned = learningProgress.learned;
        }
        if ((mask & 2) != 0) {
            total = learningProgress.total;
        }
        return learningProgress.copy(learned, total);
    }

    /**
     * component1 and component2 return learned and total, in constructor order.
     */
    public final int component1() {
        return this.learned;
    }

    public final int component2() {
        return this.total;
    }

    @NotNull
    public final LearningProgress copy(int learned, int total) {
        return new LearningProgress(learned, total);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false before any field is
        // compared.
        if (!(obj instanceof LearningProgress)) {
            return false;
        }
        LearningProgress learningProgress = (LearningProgress) obj;
        return this.learned == learningProgress.learned && this.total == learningProgress.total;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns its argument, so this is learned*31 + total. For learned 3 and
        // total 10 it gives 103, and equal objects hash alike.
        return Integer.hashCode(this.total) + (Integer.hashCode(this.learned) * 31);
    }

    @Override
    @NotNull
    public String toString() {
        // For learned 3 and total 10 this yields LearningProgress(learned=3, total=10).
        StringBuilder sb = new StringBuilder();
        sb.append("LearningProgress(learned=");
        sb.append(this.learned);
        sb.append(", total=");
        return sb.append(this.total).append(")").toString();
    }

    public final int getLearned() {
        return this.learned;
    }

    public final int getTotal() {
        return this.total;
    }
}
