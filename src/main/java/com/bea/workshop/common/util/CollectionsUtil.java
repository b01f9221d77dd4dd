package com.bea.workshop.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Various utility methods for dealing with common tasks related to collections
 */
public final class CollectionsUtil {

    /**
     * Prevents instantiation
     */
    private CollectionsUtil() {
    }

    /** The comparator used in getInvertingComparator() */
    private static final Comparator<Comparable<? super Comparable>> INVERTING_COMPARATOR =
        new Comparator<Comparable<? super Comparable>>() {
            // Arguments are swapped so that larger values sort first.
            public int compare(Comparable<? super Comparable> obj1, Comparable<? super Comparable> obj2) {
                return obj2.compareTo(obj1);
            }
        };

    /**
     * Get a Comparator object that flips the sense of comparison.
     * Inverting the comparator can be useful when sorting a collection
     * largest-first instead of the normal smallest-first.
     *
     * @param T    The type of class that this comparator compares
     * @return  A comparator that compares the opposite of normal
     */
    @SuppressWarnings("unchecked")
    public static <T extends Comparable> Comparator<T> getInvertingComparator() {
        // One shared stateless instance serves every element type; the raw cast changes only the
        // static type.
        return (Comparator) INVERTING_COMPARATOR;
    }

    /**
     * Convenience method to create a new set without having to explicitly
     * specify the type parameter.
     */
    public static <T> Set<T> set(T... entries) {
        // Zero or one entry yields an immutable set from Collections; two or more yield a new
        // mutable HashSet in which duplicates collapse. Callers cannot count on being able to
        // modify the result.
        switch (entries.length) {
        case 0:  return Collections.emptySet();
        case 1:  return Collections.singleton(entries[0]);
        default: {
            Set<T> result = new HashSet<T>();
            for (T entry : entries) {
                result.add(entry);
            }
            return result;
            }
        }
    }

    /**
     * Convenience method to create a new list without having to explicitly
     * specify the type parameter.
     */
    public static <T> List<T> list(T... entries) {
        // Same split as set(): immutable for zero or one entry, otherwise a new mutable ArrayList
        // that keeps order and duplicates.
        switch (entries.length) {
        case 0:  return Collections.emptyList();
        case 1:  return Collections.singletonList(entries[0]);
        default: {
            List<T> result = new ArrayList<T>();
            for (T entry : entries) {
                result.add(entry);
            }
            return result;
            }
        }
    }
}
