/*
 * A stateless Predicate whose test looks at nothing but whether the value is null; the constructor
 * argument has no effect on the result.
 */
package app.predicate;

import java.util.Objects;

/**
 * Objects::isNull as a Predicate: true only for null.
 */
public final class NullPredicate<T> implements Predicate<T> {
    // The argument is ignored.
    public NullPredicate(int ignored) {
    }

    @Override
    public boolean test(T value) {
        return Objects.isNull(value);
    }
}
