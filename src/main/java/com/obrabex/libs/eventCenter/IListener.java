/*
 * Single-method callback through which an Event is delivered for handling.
 */
package com.obrabex.libs.eventCenter;

public interface IListener {
    public void handle(Event event);
}
