/*
 * Drives BookContentActivity under Robolectric with native graphics against the shared ApiStandIn,
 * whose JSON state each test edits before opening a book and reads back afterwards to check what
 * the reader sent. A book reaches the reader by one of two routes: open fetches chapterDetail and
 * hands a BookDetailEntity to BookOpener, while fromShelf taps a grid row of a real
 * BookShelfFragment. Both pass the started intent to show, which builds the reader and blocks in
 * awaitChapter until the requested order is laid out. Every controller built on the way is kept in
 * opened, so tearDown can destroy it. The field and pause helpers let tests reach private menu
 * views and get past click guards.
 */
package com.brarelix.novel.activity;

import static com.brarelix.novel.Phone.deviceId;
import static com.brarelix.novel.Phone.row;
import static com.brarelix.novel.Phone.tap;
import static com.brarelix.novel.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.app.Dialog;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.Phone;
import com.brarelix.novel.fragment.BookShelfFragment;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.ixlara.reader.animation.PageAnimation;
import com.ixlara.reader.settings.ReaderManager;
import org.greenrobot.eventbus.EventBus;

import com.brarelix.novel.R;
import com.brarelix.novel.model.BookDetailEntity;
import com.brarelix.novel.model.ChapterDetailModel;
import com.brarelix.novel.module.bookcontent.activity.RecommendNovelActivity;
import com.brarelix.novel.presenter.CustomApiClient;
import com.brarelix.novel.stub.ApiStandIn;
import com.brarelix.novel.util.BookOpener;
import com.brarelix.novel.widget.bookmenu.BookMenuWidget;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlara.corelibrary.db.entity.ReedRecord;
import com.ixlara.corelibrary.utils.DbHelper;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.ixlara.corelibrary.utils.storage.UserCache;
import com.ixlara.reader.ReaderSettings;
import com.ixlara.reader.guard.ReaderThemes;
import com.ixlara.reader.model.book.StorageConfig;
import com.ixlara.reader.widget.ReaderWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reader screen (jobs 48-61): a book opened as the shelf opens it, read chapter by chapter
 * against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderScreenTest {

    private ApiStandIn standIn;
    private Activity host;
    /**
     * Holds the controllers of every shelf host and reader a test builds, in build order, for
     * tearDown to destroy; a step that closes a reader itself must remove its entry first, or
     * tearDown would destroy it a second time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    @Rule
    public final Phone.RequestsAtOnce requestsAtOnce = new Phone.RequestsAtOnce();

    @Before
    public void setUp() {
        // The instance is shared across tests, so reset() has to run before any test edits its
        // state.
        standIn = ApiStandIn.shared();
        standIn.reset();
        // Advancing the main looper a whole day runs any delayed messages still queued from an
        // earlier test before this one starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        // a device id for the request headers
        deviceId();
        // Storing the ApiStandIn token counts as logged in for the reader's requests; the seek bar
        // test overwrites it with an empty string to be logged out.
        UserCache.getInstance().putString("token", standIn.token());
        // A plain activity that serves only as the context BookOpener starts from, so open() can
        // take the started intent off its shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // a reader left open would still answer the EventBus posts of the next test
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /**
     * Returns the live chapters array of the matching novel, so elements added or changed through
     * it alter what ApiStandIn serves; an unknown id throws instead of returning null.
     */
    private JsonArray chapters(int novelId) {
        for (JsonElement e : standIn.state("novels").getAsJsonArray("novels")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("id").getAsInt() == novelId) {
                return n.getAsJsonArray("chapters");
            }
        }
        throw new IllegalArgumentException("no novel " + novelId);
    }

    private JsonObject chapter(int novelId, int order) {
        // Orders are 1-based: order 2 reads index 1 of the array.
        return chapters(novelId).get(order - 1).getAsJsonObject();
    }

    /** The server's read position of a book on the stand-in user's shelf. */
    private int readOrder(int novelId) {
        // Reads the shelf of the user JSON at call time, so it reflects whatever the reader's
        // requests have written back; the first entry with that novel_id wins.
        for (JsonElement e : standIn.user().getAsJsonArray("shelf")) {
            if (e.getAsJsonObject().get("novel_id").getAsInt() == novelId) return e.getAsJsonObject().get("read_order").getAsInt();
        }
        throw new IllegalArgumentException("not on the shelf: " + novelId);
    }

    /** Opens the book the way the shelf does: chapterDetail, the local record, BookOpener. */
    private BookContentActivity open(String novelId, int order) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("novel_id", novelId);
        map.put("order", String.valueOf(order));
        map.put("is_preloading", "0");
        // blockingFirst waits for the first emission, so the chapter detail is in hand before the
        // entity is filled; a failed request throws here and fails the test.
        ChapterDetailModel detail = CustomApiClient.getInstance().getCustomApi().chapterDetail(map).blockingFirst();
        BookDetailEntity book = new BookDetailEntity();
        book.setBook_id(novelId);
        book.setChapter_count(detail.data.novel.chapter_count);
        book.setCurrent_chapter_id(detail.data.chapter.id);
        book.setBook_name(detail.data.novel.title);
        book.setContent(detail.data.chapter.content.content);
        book.setCurrent_chapter_name(detail.data.chapter.name);
        book.setCurrent_chapter_index(detail.data.chapter.order);
        book.setCurrent_chapter_offest(1);
        book.setIs_star(detail.data.is_star);
        book.setIs_long(detail.data.novel.is_long);
        // ReaderManager is given the same order before BookOpener runs, and show() then waits for
        // exactly that order to appear.
        ReaderManager.getInstance().setChapterIndex(order);
        // openBook starts the reader from host; the intent is taken from host's shadow on the next
        // line rather than run automatically.
        new BookOpener(host, book).openBook(null, false, null);
        return show(shadowOf(host).getNextStartedActivity(), order);
    }

    /** The user taps 山海小记 (103) on the shelf, in grid mode; the reader opens at that order. */
    private BookContentActivity fromShelf(int order) throws Exception {
        // Both preferences are written before the fragment is created, so it reads them on its
        // first layout; with mode 0 the list is the grid the tap below expects.
        PreferenceStore.getInstance().putInt("last_shelf_list_mode", 0);
        PreferenceStore.getInstance().putInt("last_shelf_list_sort", 0);
        ActivityController<FragmentActivity> shelfHost = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Added to opened so tearDown destroys the shelf host as well as the reader.
        opened.add(shelfHost);
        BookShelfFragment shelf = new BookShelfFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        shelfHost.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, shelf).commitNow();
        RecyclerView rv = shelf.getView().findViewById(R.id.recyclerview);
        // The shelf is filled from the ApiStandIn user's shelf; two items must be bound before row
        // 1, the second one, exists to tap.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        tap(row(rv, 1).itemView);
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitFor(() -> shadowOf(shelfHost.get()).peekNextStartedActivity() != null);
        return show(shadowOf(shelfHost.get()).getNextStartedActivity(), order);
    }

    private BookContentActivity show(Intent intent, int order) throws Exception {
        // Fails on the intent's target before building anything, so a wrong screen shows up as a
        // clear mismatch instead of a cast error.
        assertEquals(BookContentActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through create, start and resume and makes the activity
        // visible, which the widget needs before it can lay out pages.
        ActivityController<BookContentActivity> controller = Robolectric.buildActivity(BookContentActivity.class, intent).setup();
        opened.add(controller);
        BookContentActivity reader = controller.get();
        awaitChapter(reader, order);
        return reader;
    }

    private static ReaderWidget widget(BookContentActivity reader) {
        return reader.findViewById(R.id.read_content_view);
    }

    /** Lets the delayed dispatch and the layout thread run until the chapter of that order is shown. */
    private static void awaitChapter(BookContentActivity reader, int order) throws Exception {
        ReaderWidget w = widget(reader);
        // Each of up to 300 rounds advances looper time by 100 ms and sleeps 20 ms of real time,
        // so a chapter gets about 30 s of looper time and at least 6 s of wall time before the
        // AssertionError; both clocks must move because the two kinds of work wait on different
        // ones.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // All four conditions must hold in the same round; waiting for order 3, for example,
            // keeps looping while the entity's getMode() still reports 2, even if a page is
            // already laid out.
            if (w.getIsInitAready() && w.getChapterEntity() != null && w.getChapterEntity().getMode() == order
                    && w.getPage() > 0 && reader.findViewById(R.id.book_fly_page).getVisibility() == View.GONE) {
                // A short real sleep and a last idle let work posted right after the final state
                // change finish before the caller asserts.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        // The message reports every condition plus the widget size, so a timeout shows which one
        // never held; a 0x0 size points at layout rather than loading.
        throw new AssertionError("chapter " + order + " not shown: init=" + w.getIsInitAready() + " entity=" + (w.getChapterEntity() == null ? null : w.getChapterEntity().getMode()) + " page=" + w.getPage() + " size=" + w.getWidth() + "x" + w.getHeight() + " mask=" + reader.findViewById(R.id.book_fly_page).getVisibility());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class of o, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Lets both click guards (real-time and looper-time) pass before the next tap. */
    private static void pause() throws InterruptedException {
        // 1.5 s of looper time followed by 0.85 s of wall time; idleFor does not move the wall
        // clock, hence the real sleep as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(850);
    }

    private static void turnPastLastPage(ReaderWidget w) {
        // Turns while turnToNextPage reports success, idling after each turn so chapter loads and
        // end-of-book steps posted to the main looper run; the loop ends on the first turn that
        // returns false, made from the last page.
        while (w.turnToNextPage()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chapterOpensNextChapterLoadsAndProgressIsKept() throws Exception {
        // 103 with four long chapters, on the shelf at the server's read order 2
        StringBuilder text = new StringBuilder();
        // Ten repeated paragraphs make each chapter long enough to span several pages, which the
        // page record and half-way preload checks below need.
        for (int i = 0; i < 10; i++) text.append("<p>第").append(i).append("段，雨后的山路很长，读者一页一页往下读。</p>");
        // Two deep copies of chapter 2 with ids 10303 and 10304 are appended, giving four chapters
        // in all.
        for (int id = 10303; id <= 10304; id++) {
            JsonObject more = chapter(103, 2).deepCopy();
            more.addProperty("id", id);
            chapters(103).add(more);
        }
        // Every chapter gets the same text, so comparing getTempDir() with it holds whichever
        // chapter is shown.
        for (JsonElement c : chapters(103)) c.getAsJsonObject().addProperty("content", text.toString());

        BookContentActivity reader = fromShelf(2);
        ReaderWidget w = widget(reader);
        assertEquals(text.toString(), w.getChapterEntity().getTempDir());
        // the previous chapter's prefetch leaves the server's read position alone
        assertEquals(2, readOrder(103));

        // a settled page is kept in Room, and the next open from the shelf starts from it
        assertTrue(w.turnToNextPage());
        shadowOf(Looper.getMainLooper()).idle();
        // One turn from the opening page, so the record must read chapter 2, page 2.
        ReedRecord record = DbHelper.loadRecord(reader, "103");
        assertEquals(2, record.chapter);
        assertEquals(2, record.page);
        // the user leaves the reader and taps the book on the shelf again
        opened.remove(opened.size() - 1).pause().stop().destroy();
        BookContentActivity again = fromShelf(2);
        w = widget(again);
        // Opened at order 2 once more, the reader resumes on page 2 from the record rather than
        // page 1.
        assertEquals(2, w.getPage());

        // past half of each chapter the next one is preloaded, before the last page is turned
        for (int order = 2; order <= 3; order++) {
            while (!w.isLastPage()) {
                // Asserting each turn proves that no page before the last fails to turn.
                assertTrue(w.turnToNextPage());
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Read while still on the last page, so a non-null nextChapter of order + 1 proves the
            // preload happened before the chapter was left.
            StorageConfig next = (StorageConfig) field(w, "nextChapter");
            assertTrue("chapter " + (order + 1) + " not preloaded", next != null && next.getMode() == order + 1);
            // The result is not asserted: this turn leaves the chapter, and awaitChapter checks
            // where it landed.
            w.turnToNextPage();
            awaitChapter(again, order + 1);
            // The local record follows the newly shown chapter, e.g. 3 after the first pass and 4
            // after the second.
            assertEquals(order + 1, DbHelper.loadRecord(again, "103").chapter);
        }

        // past the last chapter the recommendations open
        turnPastLastPage(w);
        Intent end = shadowOf(again).getNextStartedActivity();
        assertEquals(RecommendNovelActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("103", end.getStringExtra("novel_id"));
    }

    @Test
    public void lockedChapterOfShortNovelIsBoughtThenShown() throws Exception {
        BookContentActivity reader = open("102", 1);
        // Chapter 1 of 102 is readable; turning past its last page runs into the locked chapter 2.
        turnPastLastPage(widget(reader));
        // A second of looper time lets the lock check answer before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent buy = shadowOf(reader).getNextStartedActivity();
        assertEquals(BuyShortStoryActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(2, buy.getIntExtra("lock_order", 0));

        // no balance: the recharge page opens
        BuyShortStoryActivity screen = Robolectric.buildActivity(BuyShortStoryActivity.class, buy).setup().get();
        screen.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent recharge = shadowOf(screen).getNextStartedActivity();
        // The user starts with too little gold, so buying opens the recharge page with novelId 102
        // rather than paying.
        assertTrue(recharge.getStringExtra("JUMP_URL").contains("/Recharge?backStr=Read&novelId=102"));

        // credited, the purchase goes through and the reader shows the chapter
        standIn.user().addProperty("gold_amount", 100);
        screen = Robolectric.buildActivity(BuyShortStoryActivity.class, buy).setup().get();
        screen.findViewById(R.id.btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // 100 before and 50 after, so the purchase took 50.
        assertEquals(50, standIn.user().get("gold_amount").getAsInt());
        // The reader that was already open moves to order 2 by itself; no new reader is built.
        awaitChapter(reader, 2);
        assertEquals(chapter(102, 2).get("content").getAsString(), widget(reader).getChapterEntity().getTempDir());
    }

    @Test
    public void catalogueJumpShelfAndNightMode() throws Exception {
        BookContentActivity reader = open("104", 1);
        // Opened at order 1; book 104 has three chapters, and only the third is paid, as the lock
        // icons below show.
        BookMenuWidget menu = reader.findViewById(R.id.book_menu_widget);

        // the catalogue marks the paid chapter only; a picked chapter opens in place of the current one
        ((View) field(menu, "catalogItem")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((PopupWindow) field(menu, "popupDialog")).getContentView().findViewById(R.id.recycle_view);
        // The list sits in a popup that is never laid out here, so it is measured and laid out by
        // hand at 500x1500 so its rows exist as children to inspect.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1500);
        assertEquals(3, list.getChildCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_chapter_lock).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_chapter_lock).getVisibility());
        // Row index 1 is order 2, which awaitChapter then waits for.
        list.getChildAt(1).findViewById(R.id.btn_chapter).performClick();
        awaitChapter(reader, 2);
        assertEquals(chapter(104, 2).get("content").getAsString(), widget(reader).getChapterEntity().getTempDir());

        // add to shelf from the top bar
        reader.findViewById(R.id.right_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean onShelf = false;
        // OR-ing over all entries accepts book 104 at any position on the shelf.
        for (JsonElement e : standIn.user().getAsJsonArray("shelf")) {
            onShelf |= e.getAsJsonObject().get("novel_id").getAsInt() == 104;
        }
        assertTrue(onShelf);

        // day/night switch from the menu's middle item, and back
        ((View) field(menu, "themeItem")).performClick();
        // Theme values are compared as plain numbers: the first click gives 1 and the night style,
        // the second 22.
        assertEquals(1, ReaderThemes.getTheme());
        assertEquals(R.style.ReaderNightTheme, widget(reader).getResTheme());
        ((View) field(menu, "themeItem")).performClick();
        assertEquals(22, ReaderThemes.getTheme());
        // The chapter must still be loaded after switching the theme back.
        assertNotNull(widget(reader).getChapterEntity());

        // the battery level shows as a bucket, charging as 5
        reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ReaderWidget.getBatteryStatus());
        // This broadcast carries no level at all, yet the charging status alone gives 5.
        reader.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, ReaderWidget.getBatteryStatus());

        // after a login the reader moves to the server's read order
        for (JsonElement e : standIn.user().getAsJsonArray("shelf")) {
            // The reader sits on order 2 after the catalogue jump; moving the server's read_order
            // to 1 lets the login step be seen as a change of chapter.
            if (e.getAsJsonObject().get("novel_id").getAsInt() == 104) e.getAsJsonObject().addProperty("read_order", 1);
        }
        // Posted on the default bus, which the open reader is subscribed to; awaitChapter then
        // waits for order 1.
        EventBus.getDefault().post(new LoginSuccessNotify(standIn.token()));
        awaitChapter(reader, 1);
    }

    @Test
    public void seekBarJumpIsGatedByLoginAndGoldAndLongNovelGoesToRecharge() throws Exception {
        BookContentActivity reader = open("104", 1);
        // The seek bar is private to BookMenuWidget, and its listener comes from the shadow
        // because setProgress alone calls neither tracking callback.
        SeekBar bar = (SeekBar) field(reader.findViewById(R.id.book_menu_widget), "chapterSeekBar");
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        // logged out: the paid chapter is refused, the bar goes back and the login page opens
        UserCache.getInstance().putString("token", "");
        drag.onStartTrackingTouch(bar);
        // Progress 3 aims at chapter 3, the paid one.
        bar.setProgress(3);
        drag.onStopTrackingTouch(bar);
        // Refused, the bar is set back to the current order, 1.
        assertEquals(1, bar.getProgress());
        assertEquals(WebLoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // logged in with less gold than the price: the bar goes back, the server still decides
        UserCache.getInstance().putString("token", standIn.token());
        drag.onStartTrackingTouch(bar);
        bar.setProgress(3);
        drag.onStopTrackingTouch(bar);
        assertEquals(1, bar.getProgress());
        // A second of looper time lets the server's answer come back before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent recharge = shadowOf(reader).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), recharge.getComponent().getClassName());
        // The URL carries order=1, the current chapter, not the chapter 3 the bar aimed at.
        assertTrue(recharge.getStringExtra("JUMP_URL").endsWith("/Recharge?backStr=Read&novelId=104&order=1"));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void settingsPanelKeepsSpacingFlipColourAndFontSize() throws Exception {
        BookContentActivity reader = open("104", 1);
        ReaderWidget w = widget(reader);
        ((View) field(reader.findViewById(R.id.book_menu_widget), "settingItem")).performClick();
        // The settings panel is a popup kept in the reader's private settingMenu field and is
        // shown by the settingItem click above.
        View panel = ((PopupWindow) field(reader, "settingMenu")).getContentView();

        // A pause before each click, since two clicks close together would be dropped by the
        // guards.
        pause();
        panel.findViewById(R.id.ll_line_spacing_mode).performClick();
        assertEquals(1, ReaderThemes.getSpacingSize());

        pause();
        panel.findViewById(R.id.ll_flip_mode).performClick();
        // Flip type 2 puts the widget on the CURL page animation.
        assertEquals(2, ReaderThemes.getFlipType());
        assertEquals(PageAnimation.AnimationType.CURL, w.getAnimationType());

        // a colour follows eye protection: off picks its light variant, on its deep one
        pause();
        panel.findViewById(R.id.btn_green).performClick();
        // With eye protection off, green gives 33; switching protection on turns it into 3, and
        // gray picked while protection is on gives 2.
        assertEquals(33, ReaderThemes.getTheme());
        assertFalse(panel.findViewById(R.id.ll_protect_eyes_mode).isSelected());
        pause();
        panel.findViewById(R.id.ll_protect_eyes_mode).performClick();
        assertEquals(3, ReaderThemes.getTheme());
        pause();
        panel.findViewById(R.id.btn_gray).performClick();
        assertEquals(2, ReaderThemes.getTheme());
        assertTrue(panel.findViewById(R.id.ll_protect_eyes_mode).isSelected());

        pause();
        float size = ReaderSettings.getTextSize(reader);
        panel.findViewById(R.id.tv_font_size_higher).performClick();
        // Only the direction is checked: one click makes the stored text size larger than before.
        assertTrue(ReaderSettings.getTextSize(reader) > size);
        // The larger text lays the chapter out again, so the test waits for order 1 to settle once
        // more.
        awaitChapter(reader, 1);
    }

    @Test
    public void readTimeIsReportedEveryFiveMinutesAndOnExit() throws Exception {
        BookContentActivity reader = open("104", 1);
        // the menu's next chapter counts as reading; a tick without it reports nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The view argument is not read here, so null is enough to move on to chapter 2.
        reader.onNextChapterClick(null);
        awaitChapter(reader, 2);
        // Five minutes of looper time after reading give exactly one report; another five minutes
        // with no reading add none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1, standIn.recorded("readTime").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(1, standIn.recorded("readTime").size());

        // back on a book not on the shelf asks first; cancel reports, opens the jump page and closes
        ReaderManager.getInstance().setBackUrl("https://h/Recharge?x=1");
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The question is shown in the dialog the reader keeps in its private loadingDialog field.
        Dialog ask = (Dialog) field(reader, "loadingDialog");
        ask.findViewById(R.id.btn_common_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling adds a second report, for novel 104.
        assertEquals(2, standIn.recorded("readTime").size());
        assertEquals("104", standIn.recorded("readTime").get(1).get("novel_id").getAsString());
        assertTrue(shadowOf(reader).getNextStartedActivity().getStringExtra("JUMP_URL").contains("/StoryDetails?novelId=104"));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void leavingOfflineStillClosesTheReader() throws Exception {
        BookContentActivity reader = open("104", 1);
        // With the server stopped every request fails; the finally block starts it again, since
        // the instance is shared by later tests.
        standIn.stop();
        try {
            // back on a book not on the shelf, confirm adding it: both requests fail
            reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Dialog ask = (Dialog) field(reader, "loadingDialog");
            ask.findViewById(R.id.btn_common_positive).performClick();
            // Waits in real time until the reader finishes, even though neither request succeeded.
            waitFor(reader::isFinishing);
        } finally {
            standIn.start();
        }
    }
}
