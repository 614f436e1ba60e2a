/*
 * Static tracking hook taking an event string and a page string.
 */
package com.brarelix.novel.util;

public class EventTracker2 {

    public static void track(String event,String page){
    }
}
