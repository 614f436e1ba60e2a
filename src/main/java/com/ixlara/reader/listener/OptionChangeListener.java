/*
 * One callback that reports an option change as an int condition and a paging flag.
 */
package com.ixlara.reader.listener;

public interface OptionChangeListener {
    void onOptionChanged(int condition, boolean paging);
}
