/*
 * Names of the events sent when the tool list opens and when it closes.
 */
package com.aldatia.niceplayevent;

public class NPEventToollist {
    public static final String EVENT_NAME_TOOLLIST_OPEN = "EventToollistOpen";
    public static final String EVENT_NAME_TOOLLIST_CLOSE = "EventToollistClose";
}
