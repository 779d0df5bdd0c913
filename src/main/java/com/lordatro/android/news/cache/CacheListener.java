/*
 * Receives the result of a resource load: either the refreshed content or one of two
 * connection-failure notices.
 */
package com.lordatro.android.news.cache;

import com.lordatro.android.news.Resource;

import java.util.List;

import org.json.JSONObject;

public interface CacheListener {
    void refreshed(final Resource pResource, final List<JSONObject> pContent);

    void noConnectionToServer();

    void noInternetConnection();
}
