/*
 * Single test applied to a value of type T, returning a boolean.
 */
package com.brarelix.novel.module.album;

public interface Filter<T> {

    boolean filter(T attributes);
}
