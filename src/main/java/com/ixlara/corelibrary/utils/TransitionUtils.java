/*
 * Builds the array of view–name pairs for a shared-element activity transition. The system status
 * bar and navigation bar background views are paired with their transition names and added first,
 * followed by any pairs the caller supplies.
 */
package com.ixlara.corelibrary.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unchecked")
public class TransitionUtils {

    /**
     * The status bar is looked up only when isNavigationBarShow is true. A single null extra, as
     * produced by passing null, is ignored, while longer arrays are added as given. Null is
     * returned only when there is no decor view. For example, with the flag true, both bars
     * present and no extras, the result holds 2 pairs.
     */
    public static Pair<View, String>[] getTransitionPairs(@NonNull Activity context,boolean isNavigationBarShow,
                                                          @Nullable Pair... extraPairs) {
        final View decor = context.getWindow().getDecorView();
        if (null == decor) {
            return null;
        }
        final View statusBar = isNavigationBarShow ? decor.findViewById(android.R.id.statusBarBackground): null;
        final View navigationBar = decor.findViewById(android.R.id.navigationBarBackground);

        final List<Pair> pairs = new ArrayList<>(3);
        addTransitionPair(statusBar, pairs);
        addTransitionPair(navigationBar, pairs);
        if (null != extraPairs && !(extraPairs.length == 1 && extraPairs[0] == null)) {
            pairs.addAll(Arrays.asList(extraPairs));
        }

        return pairs.toArray(new Pair[pairs.size()]);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void addTransitionPair(View view, List<Pair> pairs) {
        // A bar view that is not found is skipped. Below Lollipop nothing is added, because
        // View.getTransitionName exists only from API 21.
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pairs.add(new Pair<>(view, view.getTransitionName()));
        }
    }
}
