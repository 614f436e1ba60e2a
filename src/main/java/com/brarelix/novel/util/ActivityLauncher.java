/*
 * Starts another activity for a result, copying the optional bundle into the intent's extras and,
 * on Lollipop and later, animating the given shared views across as a scene transition.
 */
package com.brarelix.novel.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

public class ActivityLauncher {

    public static void startActivityWithTransition(Activity context, Class<?> activity,
                                                   int requestCode, Bundle bundle, Pair<View, String>[] sharedViews) {
        Intent intent = new Intent(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Shared-element transitions need API 21, so below that the activity starts without
        // options and sharedViews is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, sharedViews);
            context.startActivityForResult(intent, requestCode, options.toBundle());
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }
}
