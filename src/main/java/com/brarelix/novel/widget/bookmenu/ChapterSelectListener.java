/*
 * Callbacks the chapter adapter uses to report a pick or close the catalog.
 */
package com.brarelix.novel.widget.bookmenu;

import android.view.View;

public interface ChapterSelectListener {
    void onChapterSelected(View view, String chapterId, int position, boolean isVip);

    void onCatalogDismiss();
}
