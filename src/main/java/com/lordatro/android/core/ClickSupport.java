/*
 * Two-step click handling: link turns a JSON element into a typed target, and open acts on it.
 */
package com.lordatro.android.core;

import org.json.JSONObject;

/**
 * Resolves the link of a JSON element, or null when it has none, and opens a resolved link.
 */
public interface ClickSupport<T> {

    T link(final JSONObject pObject);

    void open(final T pLink);
}
