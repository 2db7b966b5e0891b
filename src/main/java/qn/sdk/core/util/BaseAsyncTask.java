/*
 * Wraps AsyncTask so each step first reads the weak reference and hands the live target to a
 * three-method contract. The AsyncTask overrides are final, so subclasses implement only the
 * variants that take the target.
 */
package qn.sdk.core.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that works for a target it holds weakly: onPreExecute and onPostExecute run on the
 * main thread, doInBackground on a background thread, each with the target. Once the target is
 * gone the steps are skipped.
 */
@SuppressWarnings("deprecation")
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * Held weakly so a pending or running task does not keep its target from being collected.
     */
    private final WeakReference<Object> targetRef;

    protected BaseAsyncTask(Object target) {
        targetRef = new WeakReference<>(target);
    }

    protected abstract void onPreExecute(Object target);

    protected abstract Object doInBackground(Object target, Object[] params);

    protected abstract void onPostExecute(Object target, Object result);

    @Override
    protected final void onPreExecute() {
        Object target = targetRef.get();
        if (target != null) {
            onPreExecute(target);
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Object target = targetRef.get();
        // A collected target gives a null result; because a cleared weak reference stays cleared,
        // onPostExecute then skips as well.
        return target == null ? null : doInBackground(target, params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The target is read again on the main thread, since it may have been collected while the
        // background step ran.
        Object target = targetRef.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }
}
