/*
 * Callback that receives each lifecycle state a StateActivity fires.
 */
package com.lordatro.android.core.state;

public interface StateListener {

    void stateChanged(final State pNewState);
}
