/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ixlara.corelibrary.debounce;

public class DebounceHolder {
}
