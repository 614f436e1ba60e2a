/*
 * Holds a start and an end time in milliseconds as two mutable longs, with no check that the start
 * comes before the end.
 */
package com.ixlara.corelibrary.utils.range;

/**
 * 时间段
 */
public class TimeRange {
    /**
     * 开始时间
     */
    private long startMs;

    /**
     * 结束时间
     */
    private long endMs;

    /**
     * Both bounds stay 0 until the setters are called.
     */
    public TimeRange() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // getter and setter
    ///////////////////////////////////////////////////////////////////////////

    public long getEnd() {
        return endMs;
    }

    public long getStart() {
        return startMs;
    }

    public void setEnd(long mEnd) {
        this.endMs = mEnd;
    }

    public void setStart(long mStart) {
        this.startMs = mStart;
    }
}
