/*
 * Defines a single callback that receives an event as a map of string-keyed values.
 */
package com.bea.workshop.common.util;

import java.util.Map;

public interface IListener {
    public void handleEvent(Map<String, Object> map);
}
