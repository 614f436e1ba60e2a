/*
 * Hosts IndexFragment in a bare AppCompatActivity and checks its two feed tabs, pull-to-refresh,
 * taps on banners, books, book lists and navigation buttons, the login guide and search. Replies
 * come from the shared ApiStandIn, which the tests sometimes change mid-test and whose recorded
 * click reports they read. Every tap goes through tap, which clicks and then idles the main looper
 * for 1.5 s, so requests, replies and delayed posts finish before the asserts. Feeds are measured
 * to a tall fixed size so every row has a bound holder that row can read.
 */
package com.brarelix.novel.fragment;

import static com.brarelix.novel.Phone.deviceId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.Phone;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.CommonWebActivity;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.brarelix.novel.stub.ApiStandIn;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixlara.corelibrary.utils.storage.UserCache;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The bookstore tab (jobs 11-18): IndexFragment and its two feed tabs against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookstoreTest {
    private ApiStandIn standIn;
    private ActivityController<AppCompatActivity> host;
    private AppCompatActivity activity;
    private IndexFragment index;
    /**
     * Adds one day per test to the 10-day jump, so every test starts with its clock further on
     * than the previous one.
     */
    private static int run;
    @Rule
    public final Phone.RequestsAtOnce requestsAtOnce = new Phone.RequestsAtOnce();

    @Before
    public void setUp() {
        standIn = ApiStandIn.shared();
        standIn.reset();
        // a clock long past boot and past the last test's clicks: the app's double-tap guard counts from it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(10 + run++));
        // the phone's part: a device id (sent in the request headers) the user let the app read
        deviceId();
        // setup() takes the host through create, start and resume before the fragment is added, so
        // the fragment's views and first requests run at once.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = host.get();
        index = new IndexFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, index).commitNow();
        // Lets the first feed requests finish, so each test starts with the left tab loaded.
        idle();
    }

    @After
    public void tearDown() {
        // a screen left open would still answer the EventBus posts of the next test
        host.pause().stop().destroy();
    }

    private static void idle() {
        // Five 300 ms steps give 1.5 s of main-looper time; that covers the half-second delay the
        // login-guide test waits out.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** The feed of a tab, laid out tall enough that every row is bound. */
    private RecyclerView feed(int tab) {
        // The child fragments are the two tabs in order: 0 is the left (sex 0) feed and 1 is the
        // right (sex 1) feed.
        RecyclerView list = index.getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recyclerview);
        layOut(list);
        return list;
    }

    private static void layOut(RecyclerView list) {
        // An exact 1080 x 20000 size makes the RecyclerView bind every row, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    private static View row(RecyclerView feed, int position) {
        // Throws a NullPointerException if the position was not bound, so the list must be laid
        // out first.
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String styleName(RecyclerView feed, int position) {
        return ((TextView) row(feed, position).findViewById(R.id.tv_style_name)).getText().toString();
    }

    private String nextWebUrl() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null means no activity was started, which the search test relies on.
        if (next == null) return null;
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("JUMP_URL");
    }

    private void tap(View view) {
        // performClick goes through the view's click listener and its double-tap guard, just as a
        // real tap would.
        view.performClick();
        idle();
    }

    @Test
    public void leftTabShowsSexZeroFeedAndRightTabLoadsSexOneOnFirstShow() {
        RecyclerView left = feed(0);
        // banner row, the three recommendation rows, the book-list grid, the bottom tip
        assertEquals(6, left.getAdapter().getItemCount());
        assertEquals("主编力荐", styleName(left, 1));
        assertEquals("热门榜单", styleName(left, 2));
        RecyclerView books = row(left, 2).findViewById(R.id.rv_book_list);
        assertEquals(3, books.getAdapter().getItemCount());
        RecyclerView libraries = row(left, 4).findViewById(R.id.rv_book_list);
        // The book-list grid in row 4 shows one library.
        assertEquals(1, libraries.getAdapter().getItemCount());

        // the right tab has not asked yet: only the empty banner row and the bottom tip
        assertEquals(2, feed(1).getAdapter().getItemCount());
        TabLayout tabs = index.getView().findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        idle();
        RecyclerView right = feed(1);
        assertEquals(6, right.getAdapter().getItemCount());
        RecyclerView rightBooks = row(right, 2).findViewById(R.id.rv_book_list);
        assertEquals(2, rightBooks.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReloadsTheVisibleTab() {
        RecyclerView left = feed(0);
        assertEquals(6, left.getAdapter().getItemCount());
        JsonArray recmds = standIn.state("app").getAsJsonObject("index").getAsJsonObject("0").getAsJsonArray("recmds");
        recmds.remove(2);

        ViewGroup refresh = index.getView().findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // Presses at y 10, drags down in 60 px steps to 900 over one second, then lifts, which is
        // far enough to pull the layout into a refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        idle();

        assertEquals(5, feed(0).getAdapter().getItemCount());
    }

    @Test
    public void booksAndBookListsOpenTheirDetailPages() {
        RecyclerView left = feed(0);
        RecyclerView books = row(left, 2).findViewById(R.id.rv_book_list);
        // The inner list needs its own layout pass before its holders exist.
        layOut(books);
        tap(books.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=103&click_source=index_recmd_3_0&backStr=app&sex=0", nextWebUrl());

        // past the double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView libraries = row(feed(0), 4).findViewById(R.id.rv_book_list);
        layOut(libraries);
        tap(libraries.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(ApiUrls.apiBaseUrl + "/BookDetails?backStr=app&libraryId=1&click_source=index", nextWebUrl());
    }

    @Test
    public void bannerTapReportsTheClickThenOpensTheRedirect() {
        RecyclerView left = feed(0);
        ViewGroup banner = row(left, 0).findViewById(R.id.convenientBanner);
        ViewGroup pager = (ViewGroup) banner.getChildAt(0);
        tap(pager.getChildAt(0));

        // The banner tap first sends a click report, and its fields are checked here, then it
        // opens the redirect page.
        JsonObject click = standIn.recorded("click").get(0);
        assertEquals("7417", click.get("event_id").getAsString());
        assertEquals("1", click.get("position").getAsString());
        assertEquals("0", click.get("sex").getAsString());
        assertEquals(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=101&click_source=index_recmd_1_0&backStr=app&sex=0", nextWebUrl());

        // the one banner of position 9 makes the floating button; logged out, the login guide shows
        View floatButton = index.getView().findViewById(R.id.iv_float_button);
        assertEquals(View.VISIBLE, floatButton.getVisibility());
        tap(floatButton);
        assertEquals(ApiUrls.apiBaseUrl + "/Welfare?backStr=app", nextWebUrl());
    }

    @Test
    public void navigationButtonsOpenTheirPages() {
        int[] buttons = {R.id.ll_classification, R.id.ll_leaderboard, R.id.ll_label, R.id.ll_end_book, R.id.ll_become_a_author};
        String[] pages = {"/RankingList?backStr=app&sort=0", "/RankingList?backStr=app&sort=1", "/Tags?backStr=app",
                "/RecmdsList?pageName=over&backStr=app", "/AuthorPost?backStr=app"};
        for (int i = 0; i < buttons.length; i++) {
            // Each tap waits two seconds first, so the guard does not drop it; the feed is laid
            // out again before every tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            tap(row(feed(0), 0).findViewById(buttons[i]));
            assertEquals(ApiUrls.apiBaseUrl + pages[i], nextWebUrl());
        }
    }

    @Test
    public void loginGuideOpensTheLoginPageAndGoesHalfASecondAfterLogin() {
        View guide = row(feed(0), 0).findViewById(R.id.iv_login_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        tap(guide);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ApiUrls.apiBaseUrl + ApiUrls.loginPath, login.getStringExtra("JUMP_URL"));

        UserCache.getInstance().putString("token", standIn.token());
        EventBus.getDefault().post(new LoginSuccessNotify(standIn.token()));
        // Straight after the post, the guide still shows; only the idle that follows hides it, so
        // the hiding is delayed, not immediate.
        assertEquals(View.VISIBLE, row(feed(0), 0).findViewById(R.id.iv_login_guide).getVisibility());
        idle();
        assertEquals(View.GONE, row(feed(0), 0).findViewById(R.id.iv_login_guide).getVisibility());
    }

    @Test
    public void searchOpensOnlyWhenTheClickReportAnswersZero() {
        View search = index.getView().findViewById(R.id.iv_search);
        tap(search);
        assertEquals("7410", standIn.recorded("click").get(0).get("event_id").getAsString());
        assertEquals(ApiUrls.apiBaseUrl + "/Search?backStr=app", nextWebUrl());

        standIn.state("app").getAsJsonArray("click_events").remove(0);
        tap(search);
        // The second tap opens no page, and the recorded click count stays at one.
        assertNull(nextWebUrl());
        assertEquals(1, standIn.recorded("click").size());
    }
}
