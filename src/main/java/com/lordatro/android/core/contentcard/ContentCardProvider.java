/*
 * Turns one JSON object into a card view; the providers here return null to decline an object.
 */
package com.lordatro.android.core.contentcard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONObject;

public interface ContentCardProvider {
    public View createContentCard(final JSONObject pObject, final LayoutInflater pLayoutInflater, final Activity pActivity);
}
