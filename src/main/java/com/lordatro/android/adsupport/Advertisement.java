/*
 * Gives an ad's view, plus resume, pause and release calls that follow the lifecycle of the screen
 * showing it.
 */
package com.lordatro.android.adsupport;

import android.view.View;

/**
 * One advertisement as shown in a banner container or a list.
 */
public interface Advertisement {

    View view();

    void resume();

    void pause();

    void release();
}
