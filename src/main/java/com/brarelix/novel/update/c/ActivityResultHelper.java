/*
 * Lets code start an activity for a result and get a callback instead of overriding
 * onActivityResult. It finds, or adds, a headless fragment under a fixed tag in the activity's
 * fragment manager and passes every launch to it. Construct it on the activity before calling
 * startForResult.
 */
package com.brarelix.novel.update.c;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

public class ActivityResultHelper {
    private ResultDispatcherFragment dispatcher;

    public ActivityResultHelper(Activity act) {
        this.dispatcher = this.findOrAddDispatcher(act);
    }

    private ResultDispatcherFragment findOrAddDispatcher(Activity act) {
        FragmentManager fm = act.getFragmentManager();
        ResultDispatcherFragment dispatcher = this.findDispatcher(fm);
        if (dispatcher == null) {
            dispatcher = new ResultDispatcherFragment();
            fm.beginTransaction().add(dispatcher, ResultDispatcherFragment.TAG).commitAllowingStateLoss();
            // Running the add at once attaches the fragment before any launch, because a fragment
            // can only start activities while attached. It also lets a later helper on the same
            // activity find it by tag instead of adding a second one.
            fm.executePendingTransactions();
        }
        return dispatcher;
    }

    private ResultDispatcherFragment findDispatcher(FragmentManager fm) {
        return (ResultDispatcherFragment) fm.findFragmentByTag(ResultDispatcherFragment.TAG);
    }

    public void startForResult(Intent intent, ActivityResultListener listener) {
        dispatcher.startForResult(intent, listener);
    }
}
