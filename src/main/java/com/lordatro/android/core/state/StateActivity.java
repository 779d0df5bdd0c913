/*
 * Base activity that turns each forwarded lifecycle callback into a State value, records it as the
 * current state and passes it to the registered listeners. Each override calls the superclass
 * first and then notifies listeners in registration order, so listeners see a state only after the
 * framework has handled that callback.
 */
package com.lordatro.android.core.state;

import android.content.res.Configuration;
import android.os.Bundle;

import com.lordatro.android.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class StateActivity extends BaseActivity {

    private State mCurrentState;
    /**
     * Kept in registration order; registering the same object twice makes it receive each state
     * twice.
     */
    private List<StateListener> mListeners = new ArrayList<>();

    /**
     * Returns its argument so a caller can register and keep the listener in one assignment; a
     * listener registered late misses states already fired.
     */
    protected <T extends StateListener> T register(final T pListener) {
        if (pListener == null) {
            throw new IllegalArgumentException("The listener may not be null");
        }
        mListeners.add(pListener);
        return pListener;
    }

    /**
     * Null until onCreate has run.
     */
    protected State currentState() {
        return mCurrentState;
    }

    private void stateChanged(final State pState) {
        mCurrentState = pState;
        for (final StateListener l : mListeners) {
            l.stateChanged(pState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateChanged(State.create);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        stateChanged(State.postCreate);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stateChanged(State.start);
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateChanged(State.resume);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stateChanged(State.pause);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stateChanged(State.stop);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        stateChanged(State.configurationChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stateChanged(State.destroy);
    }
}
