/*
 * Results tab: the fixtures list fed with the result resources, keeping the fixtures' no-content
 * text as well.
 */
package com.lordatro.android.news.fragment.root;

import com.lordatro.android.news.Resource;

/**
 * Result list, built like the fixture list.
 */
public class LatestResultFragment
        extends LatestFixturesFragment {
    public LatestResultFragment() {
        super(Resource.RESULT,
              Resource.RESULT_ITEM);
    }
}
