/*
 * Runs background work and delivers either its result or its exception to subclass hooks on the
 * main thread, so neither phase throws out of the task.
 */
package com.lordatro.android.common;

import android.os.AsyncTask;
import android.util.Log;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Throwable mException;

    @Override
    protected final Result doInBackground(final Params... pParams) {
        try {
            return safeDoInBackground(pParams);
        } catch (Throwable t) {
            // The exception is kept so that onPostExecute calls handleError instead of
            // safeOnPostExecute, and the null result returned below is then ignored.
            mException = t;
            Log.e("DoInBackground", "Do in background threw an exception", t);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(final Result result) {
        try {
            super.onPostExecute(result);

            if (mException == null) {
                safeOnPostExecute(result);
            } else {
                handleError(mException);
            }
        } catch (Throwable t) {
            // Failures in the subclass hooks are logged and dropped.
            Log.e("onPostExecute", "onPostExecute threw an exception", t);
        }
    }

    protected Result safeDoInBackground(final Params[] pParams) throws Exception {return null;}

    protected void safeOnPostExecute(final Result pResult) {}

    protected void handleError(final Throwable pException) {}

}
