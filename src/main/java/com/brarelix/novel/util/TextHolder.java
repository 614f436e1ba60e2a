/*
 * Contract for an object that stores and returns a single String value.
 */
package com.brarelix.novel.util;

public interface TextHolder {

    public abstract void setValue(String value);

    public abstract String  getValue();
}
