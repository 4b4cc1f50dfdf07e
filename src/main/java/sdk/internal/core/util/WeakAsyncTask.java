/*
 * Adapts AsyncTask so subclasses receive a live target in each of the three steps: beforeLoad on
 * the main thread, loadFileInBackground on a worker, and afterLoad back on the main thread. Only a
 * weak reference is kept, so the task never keeps its target reachable.
 */
package sdk.internal.core.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target weakly: each step runs only while the target is alive.
 */
public abstract class WeakAsyncTask<Target, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final WeakReference<Target> targetReference;

    public WeakAsyncTask(Target target) {
        targetReference = new WeakReference<>(target);
    }

    protected abstract void beforeLoad(Target target);

    protected abstract Result loadFileInBackground(Target target, Params... params);

    protected abstract void afterLoad(Target target, Result result);

    @Override
    protected final void onPreExecute() {
        Target target = targetReference.get();
        if (target != null) {
            beforeLoad(target);
        }
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        Target target = targetReference.get();
        // Each step re-reads the reference, so the target can vanish between steps. In that case
        // the result is null and afterLoad is skipped.
        return target == null ? null : loadFileInBackground(target, params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        Target target = targetReference.get();
        if (target != null) {
            afterLoad(target, result);
        }
    }
}
