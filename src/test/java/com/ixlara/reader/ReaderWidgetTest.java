/*
 * Tests ReaderWidget under Robolectric with native graphics, so drawing yields real pixels. Each
 * test starts from a 480×800 widget with one long generated chapter opened and laid out. It then
 * turns pages, changes the text size or theme, builds a TextLayout directly, or drives page-turn
 * animations by touch. A recording callback turns the widget's reports into strings, and helpers
 * poll that list while idling the main looper, because the layout thread's result only arrives
 * through tasks posted to it.
 */
package com.ixlara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.reader.animation.PageAnimation.AnimationType;
import com.ixlara.reader.exception.ReaderException;
import com.ixlara.reader.layout.TextLayout;
import com.ixlara.reader.listener.ReaderCallback;
import com.ixlara.reader.model.book.BookInfo;
import com.ixlara.reader.model.book.StorageConfig;
import com.ixlara.reader.model.element.ElementGroup;
import com.ixlara.reader.model.element.PageColumn;
import com.ixlara.reader.model.element.ReaderElement;
import com.ixlara.reader.view.ReaderEvent;
import com.ixlara.reader.widget.ReaderWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader engine as the reader screen uses it: a chapter laid out into pages, drawn, turned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderWidgetTest {

    /**
     * The widget is measured exactly to W by H, and drawn() renders into a bitmap of the same
     * size, so pixel coordinates match the view.
     */
    private static final int W = 480;
    private static final int H = 800;

    private Context context;
    private ReaderWidget widget;
    /**
     * JUnit builds a new test instance per test, so the event list and the recorded pages start
     * empty each time.
     */
    private final Callback callback = new Callback();

    /** Records what the widget reports to the reader screen. */
    static class Callback implements ReaderCallback {
        /**
         * The tests read this list for order and for counts since a given index, which is why
         * every report is appended rather than kept as a flag.
         */
        final List<String> events = new ArrayList<>();
        int totalPages;
        int page;

        @Override public void onProgressSaved(String bookId, String lastChapter) { events.add("saved"); }
        @Override public void onSourceChanged(String bookId, String lastChapter, int position) { events.add("next:" + position); }
        @Override public void onChapterDownloaded(String bookId, String lastChapter, int partIndex, String content) { events.add("entered:" + partIndex); }
        @Override public void onElementsTouched(String bookId, String content, List<ReaderElement> elements, ReaderEvent event) { events.add("menu:" + event.getType()); }
        @Override public void onPageReady(String bookId, int chapterIndex, int offset, int arg2, int arg3, int arg4, boolean arg5, String arg6) {
            // The tests read totalPages and page only from this method, so any page count they
            // check comes from the last onPageReady call.
            totalPages = chapterIndex;
            page = offset;
        }
        @Override public void onPageChanged(String bookId, int chapterIndex, int offset, String arg3) { }
        @Override public void onLoadingChanged(boolean loadingStart) { events.add("loading:" + loadingStart); }
        @Override public void onReaderError(ReaderException error) { events.add("error"); }
        @Override public void onChapterSwitched(String bookId, String userId, int position) { events.add("previous:" + position); }
    }

    @Before
    public void setUp() throws Exception {
        // Each test reopens the book on a fresh widget, because setUp runs before every test.
        context = RuntimeEnvironment.getApplication();
        widget = new ReaderWidget(context);
        widget.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, W, H);

        BookInfo book = new BookInfo();
        book.setAuthor("Book Title");
        book.setFileName("book-1");
        book.setStatus(10);
        // long enough that its layout still runs when a second change follows
        StringBuilder text = new StringBuilder();
        // Three thousand paragraphs give many pages at the default size, so totalPages() can grow
        // when the text is scaled and a relayout takes long enough to be interrupted.
        for (int i = 0; i < 3000; i++) {
            text.append("<p>第").append(i).append("段，阅读器把章节文字排成页面。</p>");
        }
        StorageConfig chapter = new StorageConfig();
        chapter.setSuffix("c2");
        chapter.setPrefix("Chapter Two");
        chapter.setTempDir(text.toString());
        chapter.setMode(2);
        chapter.setMaxFileSize(1);
        chapter.setBufferSize(3);
        widget.openBook(book, chapter, ReaderSettings.getTextSize(context), callback);
        // Index 0 is passed because no events exist yet; the wait ends once the first layout has
        // hidden its loading view.
        awaitLayout(0);
    }

    /** Runs the main looper until the widget has reported that event since the given one, or 6 s have passed. */
    private void awaitEvent(int from, String event) throws Exception {
        // Only events from index from onward count, so a "loading:false" left by an earlier layout
        // cannot end the wait. The loop stops silently at its limit; a timeout surfaces through
        // the caller's assertions.
        for (int i = 0; i < 300 && !callback.events.subList(from, callback.events.size()).contains(event); i++) {
            // Sleeping gives the layout thread time to finish before idle() runs whatever it has
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the layout thread's result has been handled and the loading view hidden. */
    private void awaitLayout(int from) throws Exception {
        awaitEvent(from, "loading:false");
        // A timed-out wait fails here or on the error check, which scans the whole list rather
        // than only the events since from.
        assertTrue(widget.getIsInitAready());
        assertFalse(callback.events.contains("error"));
    }

    private Bitmap drawn() {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int colours(Bitmap bitmap) {
        java.util.HashSet<Integer> seen = new java.util.HashSet<>();
        // Sampling every third pixel checks about 160 × 267 points instead of all 384,000.
        for (int x = 0; x < bitmap.getWidth(); x += 3) {
            for (int y = 0; y < bitmap.getHeight(); y += 3) {
                seen.add(bitmap.getPixel(x, y));
            }
        }
        // A plain page gives one or two colours; more than two means something, such as
        // anti-aliased text, was drawn over the background.
        return seen.size();
    }

    private int totalPages() {
        // Turning forward makes the widget call onPageReady, whose recorded count is read before
        // turning back, so the page shown is unchanged. This assumes the current page has a next
        // page in the chapter.
        widget.turnToNextPage();
        int total = callback.totalPages;
        widget.turnToPreviousPage();
        return total;
    }

    @Test
    public void chapterIsLaidOutIntoPagesAndDrawn() {
        // Pages are counted from 1, so the first page after opening is 1.
        assertEquals(1, widget.getPage());
        Bitmap page = drawn();
        // Column 2 at mid-height is taken as margin, where only the theme's background should
        // show.
        assertEquals(context.getResources().getColor(R.color.reader_bg_gray), page.getPixel(2, H / 2));
        assertTrue("page has text on its background", colours(page) > 2);
        assertTrue(totalPages() > 1);
    }

    @Test
    public void pagesTurnAndChapterBoundariesAreReported() {
        assertTrue(widget.turnToNextPage());
        assertEquals(2, widget.getPage());
        assertEquals(2, callback.page);
        // The count is taken here, after a forward turn has refreshed it through onPageReady.
        int total = callback.totalPages;
        assertTrue(widget.turnToPreviousPage());
        assertEquals(1, widget.getPage());

        // Before the first page: the screen is asked for the previous chapter (order 1).
        assertFalse(widget.turnToPreviousPage());
        assertTrue(callback.events.contains("previous:1"));
        // After the last page: the screen is asked for the next chapter (order 3).
        widget.setChapterPage(total);
        // On the last page the widget stays put and reports the next chapter instead, so the page
        // still equals total afterwards.
        assertFalse(widget.turnToNextPage());
        assertTrue(callback.events.contains("next:3"));
        assertEquals(total, widget.getPage());
    }

    @Test
    public void fontSizeChangeLaysTheChapterOutAgain() throws Exception {
        // The count at the default size, before any scaling, is the baseline for both checks
        // below.
        int before = totalPages();
        int from = callback.events.size();
        widget.setTextScale(ReaderSettings.getTextSize(context) * 2);
        awaitLayout(from);
        // Doubling the text size fits less text on each page, so the chapter needs more pages.
        assertTrue(totalPages() > before);

        // changed again once the loading shows: the running layout is cancelled and reports nothing,
        // and the pages of the last size stay
        from = callback.events.size();
        widget.setTextScale(ReaderSettings.getTextSize(context) * 3);
        // Waiting for "loading:true" makes sure the 3× layout is running before the next change
        // arrives.
        awaitEvent(from, "loading:true");
        widget.setTextScale(ReaderSettings.getTextSize(context));
        awaitLayout(from);
        // The extra sleep and idle give the cancelled layout time to post anything late, so a
        // second "loading:false" would be counted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(callback.events.subList(from, callback.events.size()), "loading:false"));
        // The size was set back to the default, so the page count must equal the first baseline.
        assertEquals(before, totalPages());
    }

    @Test
    public void noLineRunsPastTheTextAreaBottom() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            text.append("<p>第").append(i).append("段。</p>");
        }
        // The layout is built directly with forty short paragraphs at size 24, using the widget's
        // layout and line height, and without opening a book.
        TextLayout layout = new TextLayout("Chapter Two", text.toString(), 24, widget.getReaderLayout(),
                widget.getReaderTheme().getLineHeight(), 0, null, null, null, 1);
        // The text area's bottom edge is its top plus its height, and each element's top is
        // checked against it.
        float bottom = layout.getTop() + layout.getHeight();
        for (PageColumn page : layout.getPages()) {
            for (ElementGroup line : page.getGroups()) {
                for (ReaderElement element : line.getElements()) {
                    assertTrue(element.getTop() + " past " + bottom, element.getTop() <= bottom);
                }
            }
        }
    }

    @Test
    public void nightThemeChangesThePageBackground() {
        // Both samples are taken at the same margin point, before and after the theme switch, so
        // only the background colour is compared.
        int day = drawn().getPixel(2, H / 2);
        widget.setTheme(R.style.ReaderNightTheme);
        int night = drawn().getPixel(2, H / 2);
        assertNotEquals(day, night);
        assertEquals(context.getResources().getColor(R.color.reader_night_bg), night);
    }

    @Test
    public void shiftAndCurlAnimationsFinishAPageTurn() {
        int expected = 1;
        // SHIFT runs first and ends on page 2, then CURL continues from there and ends on page 3,
        // so the expected value grows by one each pass.
        for (AnimationType type : new AnimationType[]{AnimationType.SHIFT, AnimationType.CURL}) {
            widget.setAnimationType(type);
            // The tap lands 20 px from the right edge at mid-height, which starts a forward turn.
            tap(W - 20, H / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            // computeScroll advances the animation to the time the looper has reached, so the
            // frame drawn next shows the page halfway through the turn.
            widget.computeScroll();
            Bitmap midway = drawn();
            assertEquals("still turning", expected, widget.getPage());
            assertTrue(colours(midway) > 2);
            // The extra second of looper time goes well past the animation, and the draw that
            // follows the last computeScroll lets the turn complete before the page is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            widget.computeScroll();
            drawn();
            expected++;
            assertEquals(type + " turn finished", expected, widget.getPage());
            assertEquals(expected, callback.page);
        }
    }

    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The down and up events share the same point and are 50 ms apart, so the widget sees a
        // tap rather than a drag.
        widget.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        widget.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
