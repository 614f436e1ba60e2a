/*
 * Contract for objects that can be told to begin work through start().
 */
package com.brarelix.novel.presenter;

public interface Startable {

    void start();
}
