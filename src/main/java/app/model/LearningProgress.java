package app.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

import androidx.compose.runtime.internal.StabilityInferred;

/**
 * Neither value is range-checked: learned may exceed total, and either may be negative.
 */
@StabilityInferred(parameters = 1)
public final class LearningProgress {
    @SerializedName("learned")
    public final int learned;
    @SerializedName("total")
    public final int total;

    public LearningProgress(int i, int i2) {
        this.learned = i;
        this.total = i2;
    }

    /**
     * Bit 0 of i3 keeps learned and bit 1 keeps total. For example, i3 = 2 gives copy(i,
     * this.total), and i3 = 3 gives an equal copy.
     */
    public static LearningProgress copyDefaults(LearningProgress learningProgress, int i, int i2, int i3, Object obj) {
        if ((i3 & 1) != 0) {
            i = learningProgress.learned;
        }
        if ((i3 & 2) != 0) {
            i2 = learningProgress.total;
        }
        return learningProgress.copy(i, i2);
    }

    public final int component1() {
        return this.learned;
    }

    public final int component2() {
        return this.total;
    }

    @NotNull
    public final LearningProgress copy(int i, int i2) {
        return new LearningProgress(i, i2);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // A null obj fails instanceof, so the result is false.
        if (!(obj instanceof LearningProgress)) {
            return false;
        }
        LearningProgress learningProgress = (LearningProgress) obj;
        return this.learned == learningProgress.learned && this.total == learningProgress.total;
    }

    @Override
    public int hashCode() {
        // Equals 31 * learned + total. For example, learned = 3 and total = 10 give 103.
        return Integer.hashCode(this.total) + (Integer.hashCode(this.learned) * 31);
    }

    @Override
    @NotNull
    public String toString() {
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
