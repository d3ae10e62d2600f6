/*
 * Stand-in for the hidden platform interface that Fresco 0.9.0 uses and android-all 15 lacks.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
