/*
 * A single-method test on one value, with default and, or and negate that return combined lambdas.
 * It also has static helpers that build predicates or apply them directly.
 */
package app.predicate;

import android.annotation.SuppressLint;

import java.util.Objects;

@SuppressLint("UnknownNullness")
public interface Predicate<T> {
    @SuppressLint("MissingNullability")
    static <T> Predicate<T> not(@SuppressLint("MissingNullability") Predicate<? super T> target) {
        // negate yields a Predicate<? super T>, and the unchecked cast returns it as Predicate<T>.
        Objects.requireNonNull(target);
        //noinspection unchecked
        return (Predicate<T>) target.negate();
    }

    static boolean isEqual(Object target, Object other) {
        // A null target throws NullPointerException here, while isEqualTo handles null separately.
        return target.equals(other);
    }

    @SuppressLint("MissingNullability")
    static <T> Predicate<T> isEqualTo(@SuppressLint("MissingNullability") Object target) {
        // A null target gets a NullPredicate instead of a lambda, so equals is never called on
        // null.
        if (target == null) return new NullPredicate(0);
        return o -> target.equals(o);
    }

    static boolean negateTest(Predicate predicate, Object object) {
        return !predicate.test(object);
    }

    boolean test(T value);

    static boolean isNull(Object obj) {
        return Objects.isNull(obj);
    }

    static boolean andTest(Predicate predicate1, Predicate predicate2, Object object) {
        // Short-circuits, so predicate2 runs only when predicate1 returns true. orTest runs
        // predicate2 only when predicate1 returns false.
        return predicate1.test(object) && predicate2.test(object);
    }

    static boolean orTest(Predicate predicate1, Predicate predicate2, Object object) {
        return predicate1.test(object) || predicate2.test(object);
    }

    @SuppressLint("MissingNullability")
    default Predicate<T> or(@SuppressLint("MissingNullability") Predicate<? super T> other) {
        Objects.requireNonNull(other);
        // other is checked for null when or is called, not at the first test, and it runs only
        // when test(elem) is false.
        return elem -> test(elem) || other.test(elem);
    }

    @SuppressLint("MissingNullability")
    default Predicate<T> negate() {
        return elem -> !test(elem);
    }

    @SuppressLint("MissingNullability")
    default Predicate<T> and(@SuppressLint("MissingNullability") Predicate<? super T> other) {
        Objects.requireNonNull(other);
        return elem -> test(elem) && other.test(elem);
    }
}
