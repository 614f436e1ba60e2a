package com.brarelix.novel.widget.indicatorseekbar;

/**
 * Callbacks of IndicatorSeekBar; all of them come from the user's touch, none from setProgress.
 */
public interface OnSeekChangeListener {

    /**
     * Called on each change of progress during a touch.
     */
    void onSeeking(SeekState seekState);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);

    /**
     * The thumb moved onto another tick; progress is that tick's progress.
     */
    void onTickChanged(int tickPosition, int progress);
}
