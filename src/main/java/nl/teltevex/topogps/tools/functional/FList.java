package nl.teltevex.topogps.tools.functional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import androidx.core.util.Pair;

/**
 * An ArrayList with functional helpers (map, filter, sort) that return new lists.
 */
public class FList<T> extends ArrayList<T> {

    public FList() {
        super();
    }

    public FList(int initialCapacity) {
        super(initialCapacity);
    }

    public FList(Collection<? extends T> collection) {
        super(collection);
    }

    public FList(T[] array) {
        super(array.length);
        Collections.addAll(this, array);
    }

    /** Returns a new list with mapper applied to each element. */
    public <B> FList<B> map(Mapper<? super T, ? extends B> mapper) {
        FList<B> ret = new FList<>(size());
        for (T t : this) {
            ret.add(mapper.map(t));
        }
        return ret;
    }

    /** Returns a new list with the elements that match the predicate, in order. */
    public FList<T> filter(Predicate<? super T> predicate) {
        FList<T> ret = new FList<>();
        for (T t : this) {
            if (predicate.test(t)) ret.add(t);
        }
        return ret;
    }

    /** Sorts this list in place. */
    public void fsort(Comparator<? super T> comparator) {
        sort(comparator);
    }

    /** Returns a new list with the elements in reverse order. */
    public FList<T> reversed() {
        FList<T> ret = new FList<>(this);
        Collections.reverse(ret);
        return ret;
    }

    /** Whether an element matches the predicate. */
    public boolean containsWith(Predicate<? super T> predicate) {
        for (T t : this) {
            if (predicate.test(t)) return true;
        }
        return false;
    }

    /** Adds t unless it is null; returns whether it was added. */
    public boolean addIfNotNull(T t) {
        if (t == null) return false;
        return add(t);
    }

    /** The element at index, or null when index is out of range. */
    public T getSafe(int index) {
        if (index < 0 || index >= size()) return null;
        return get(index);
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < size();
    }

    /** Moves the first element equal to t to the front; does nothing when there is none. */
    public void moveToFrontIfExists(T t) {
        int index = indexOf(t);
        if (index < 0) return;
        remove(index);
        add(0, t);
    }

    /** Moves every element that matches the predicate to the front, keeping their order. */
    public void moveToFrontIfExists(Predicate<? super T> predicate) {
        FList<T> matches = filter(predicate);
        removeAll(matches);
        addAll(0, matches);
    }

    /** Returns a new list with mapper applied to each element, leaving out the null results. */
    public <B> FList<B> compactMap(Mapper<? super T, ? extends B> mapper) {
        FList<B> ret = new FList<>(size());
        for (T t : this) {
            B b = mapper.map(t);
            if (b != null) ret.add(b);
        }
        return ret;
    }

    /** Returns a new list without the null elements. */
    public FList<T> filterOutNullables() {
        return filter(Objects::nonNull);
    }

    /** Returns a new list in which each run of equal consecutive elements is one element: [a, a, b, a] gives [a, b, a]. */
    public FList<T> removeConsecutiveSames() {
        FList<T> ret = new FList<>(size());
        for (T t : this) {
            if (ret.isEmpty() || !Objects.equals(ret.get(ret.size() - 1), t)) ret.add(t);
        }
        return ret;
    }

    /** The elements as text, joined with separator: [3, 17] with "," gives "3,17". */
    public String collapse(String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) builder.append(separator);
            builder.append(get(i));
        }
        return builder.toString();
    }

    public void performEach(Performer<? super T> performer) {
        for (T t : this) {
            performer.perform(t);
        }
    }

    /** The smallest value that mapper gives for an element, or Double.MAX_VALUE for an empty list. */
    public double minimizeDouble(Mapper<? super T, Double> mapper) {
        double min = Double.MAX_VALUE;
        for (T t : this) {
            double value = mapper.map(t);
            if (value < min) min = value;
        }
        return min;
    }

    /** The smallest value that mapper gives and the first element that gives it, or null for an empty list. */
    public Pair<Double, T> minimizeDoubleWithElement(Mapper<? super T, Double> mapper) {
        Pair<Double, T> min = null;
        for (T t : this) {
            double value = mapper.map(t);
            if (min == null || value < min.first) min = new Pair<>(value, t);
        }
        return min;
    }

    public FList<T> shallowCopy() {
        return new FList<>(this);
    }

    public FList<T> reversedShallowCopy() {
        return reversed();
    }

    /** The number of elements in the list itself (the elements' own contents not counted). */
    public int getCoreCount() {
        return size();
    }

    /** The first element, or null for an empty list. */
    public T getFirst() {
        return isEmpty() ? null : get(0);
    }

    /** The last element, or null for an empty list. */
    public T getLast() {
        return isEmpty() ? null : get(size() - 1);
    }

    /** Removes and returns the last element, or returns null for an empty list. */
    public T removeLast() {
        return isEmpty() ? null : remove(size() - 1);
    }
}
