package com.brarelix.novel.widget.indicatorseekbar;

/**
 * The seek bar's state while the user drags it.
 */
public class SeekState {

    /**
     * Rounded like getProgress().
     */
    public final int progress;
    /**
     * Tick index, 0..ticks-1.
     */
    public final int thumbPosOnTick;

    SeekState(int progress, int thumbPosOnTick) {
        this.progress = progress;
        this.thumbPosOnTick = thumbPosOnTick;
    }
}
