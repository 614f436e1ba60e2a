/*
 * Callbacks a book menu reports to its host: setting menu and item clicks, seek bar changes, back
 * and chapter navigation, night-mode switches and chapter picks.
 */
package com.brarelix.novel.widget.bookmenu;

import android.view.View;
import android.widget.SeekBar;

public interface BookMenuListener {
    void openSettingMenu();

    void onSettingItemClick(View view, int position);

    void onSeekBarChanged(SeekBar seekBar, int progress, boolean fromUser, int seekUsage);

    void onBackClick(View view);

    void onPreChapterClick(View view);

    void onNextChapterClick(View view);

    void onModeChanged(int nightMode);

    void onChapterClick(View view, String chapterId, int position, boolean isVip);
}
