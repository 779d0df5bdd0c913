/*
 * Orders teams by name using String.compareTo, which is case-sensitive. Callers share the single
 * instance.
 */
package com.lordatro.news.shared.domain;

import java.util.Comparator;

public class TeamComparator implements Comparator<Team> {

    private static final TeamComparator instance = new TeamComparator();

    public static TeamComparator instance() {
        return instance;
    }

    private TeamComparator() {

    }

    @Override
    public int compare(final Team pOne, final Team pTwo) {
        return pOne.getName().compareTo(pTwo.getName());
    }
}
