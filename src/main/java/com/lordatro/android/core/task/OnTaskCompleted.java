/*
 * Callback that receives the value a task produces when it completes.
 */
package com.lordatro.android.core.task;

public interface OnTaskCompleted<V> {

    void onTaskCompleted(final V pValue);
}
