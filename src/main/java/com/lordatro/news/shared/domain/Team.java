/*
 * Wraps one team's JSON object and reads its fields on each call. The resources array is parsed up
 * front into a map that cannot be changed. Each resource name is upper-cased with the root locale
 * and maps to its uri, or to uri then alternate when an alternate is present. Equality and hashing
 * use only the package name. asJson returns the wrapped JSON as text for storing and comparing.
 */
package com.lordatro.news.shared.domain;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Team {

    private final JSONObject mObject;

    private final Map<String, List<String>> mResources;

    /**
     * A later resource whose upper-cased name repeats an earlier one replaces its value but keeps
     * the earlier position. For example, {name:"news", uri:"a", alternate:"b"} gives NEWS -> [a,
     * b].
     */
    public Team(final JSONObject pObject) {
        mObject = pObject;

        Map<String, List<String>> resources = new LinkedHashMap<>();
        JSONArray rs = pObject.optJSONArray("resources");
        for (int i = 0; i < rs.length(); i++) {
            JSONObject rObject = rs.optJSONObject(i);
            resources.put(rObject.optString("name").toUpperCase(Locale.ROOT), rObject.has("alternate") ? Collections.unmodifiableList(Arrays.asList(rObject.optString("uri"), rObject.optString("alternate"))) :
                Collections.singletonList(rObject.optString("uri")));
        }

        mResources = Collections.unmodifiableMap(resources);
    }

    /**
     * optString returns a default instead of throwing when the key is absent.
     */
    public String getName() {
        return mObject.optString("name");
    }

    public String getCountry() {
        return mObject.optString("country");
    }

    public String getIcon() {
        return mObject.optString("icon");
    }

    public String getPackageName() {
        return mObject.optString("package");
    }

    public String getCompetition() {
        return mObject.optString("competition");
    }

    public Map<String, List<String>> getResources() {
        return mResources;
    }

    /**
     * Teams are known by their package, so a stored favorite equals the server's team.
     */
    @Override
    public boolean equals(final Object pObject) {
        return pObject instanceof Team && getPackageName().equals(((Team) pObject).getPackageName());
    }

    @Override
    public int hashCode() {
        return getPackageName().hashCode();
    }

    /**
     * Package-private. TeamProvider stores this text in preferences and compares it to detect a
     * changed configuration.
     */
    String asJson() {
        return mObject.toString();
    }
}
