package com.brarelix.novel.fragment;

import static com.brarelix.novel.Phone.deviceId;
import static com.brarelix.novel.Phone.logIn;
import static com.brarelix.novel.Phone.row;
import static com.brarelix.novel.Phone.tap;
import static com.brarelix.novel.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.Phone;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.BookContentActivity;
import com.brarelix.novel.activity.NewMainActivity;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.model.BookDetailEntity;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.brarelix.novel.module.bookcontent.activity.ShelfDeleteTogetherActivity;
import com.brarelix.novel.module.bookcontent.activity.WelfareSocietyActivity;
import com.brarelix.novel.module.bookcontent.adapter.ShelfBookGridListAdapter;
import com.brarelix.novel.module.bookcontent.adapter.ShelfBookNormalListAdapter;
import com.brarelix.novel.stub.ApiStandIn;
import com.brarelix.novel.widget.BookDetailPopup;
import com.brarelix.novel.widget.dialog.NeedLoginDialog;
import com.brarelix.novel.widget.dialog.RecommendSignAwardDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlara.corelibrary.db.entity.ReedRecord;
import com.ixlara.corelibrary.utils.DbHelper;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.ixlara.corelibrary.utils.storage.UserCache;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The bookshelf tab (jobs 38-47) through the app's screens against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
    /**
     * One ApiStandIn instance is shared by all tests, so seed must reset it before the fragment
     * issues its first request.
     */
    private final ApiStandIn standIn = ApiStandIn.shared();
    @Rule
    public final Phone.Screens screens = new Phone.Screens();
    /**
     * Grows by one in each test, so each seed idles the main looper one day longer than the
     * previous test did.
     */
    private static int runs;

    @Before
    public void seed() {
        standIn.reset();
        // logged out, grid, sort 0: the preference singletons outlive a test
        UserCache.getInstance().putString("token", "");
        PreferenceStore.getInstance().putInt("last_shelf_list_mode", 0);
        PreferenceStore.getInstance().putInt("last_shelf_list_sort", 0);
        // the phone's part: a clock past the last test's (the double-tap guards keep their last
        // time across tests), a device id, and the phone-state permission allowed at the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(++runs));
        // Called after the clock moves, so the device id is in place before any screen opens and
        // sends a request.
        deviceId();
    }

    /** Adds a book to the stand-in user's shelf, read at the given time. */
    private void shelve(int novelId, long readTime) {
        // Each entry gets the same add_time and read_order 1, so readTime is the only field that
        // differs between entries added here.
        JsonObject s = new JsonObject();
        s.addProperty("novel_id", novelId);
        s.addProperty("add_time", 1617000000);
        s.addProperty("read_order", 1);
        s.addProperty("read_time", readTime);
        standIn.user().getAsJsonArray("shelf").add(s);
    }

    private String shelfIds() {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : standIn.user().getAsJsonArray("shelf")) b.append(e.getAsJsonObject().get("novel_id").getAsInt()).append(' ');
        return b.toString().trim();
    }

    /** A tap on the sign, "more" and welfare buttons, whose guard counts wall-clock time (800 ms). */
    private static void tapLater(View v) throws InterruptedException {
        // Sleeps 850 ms, which is 50 ms more than the guard's 800 ms window, so a tap that follows
        // a recent one is not swallowed; main-looper idling does not advance this clock.
        Thread.sleep(850);
        tap(v);
    }

    private static String title(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).itemView.findViewById(R.id.tv_book_name)).getText().toString();
    }

    /**
     * Reads the most recently shown popup window, so it must be called right after the tap that
     * opened the menu.
     */
    private static View popupView() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    private BookShelfFragment shelf(FragmentActivity host) {
        // commitNow attaches the fragment and creates its view at once, so getView is not null
        // when the caller reads it.
        BookShelfFragment fragment = new BookShelfFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Takes the next intent the source activity started, checks that it targets the given class,
     * and opens that class with the same intent so its extras reach the new screen.
     */
    private <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return screens.open(type, next);
    }

    @Test
    public void shelfShowsGridAndListKeepsTheChoiceSortsAndLoadsMore() throws Exception {
        logIn();
        shelve(102, 1616000000);
        shelve(104, 1615000000);
        FragmentActivity host = screens.open(FragmentActivity.class, null);
        BookShelfFragment fragment = shelf(host);
        final RecyclerView rv = fragment.getView().findViewById(R.id.recyclerview);
        // grid, sort 0 (newest chapter first), 3 a page
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertTrue(rv.getAdapter() instanceof ShelfBookGridListAdapter);
        assertEquals("星河旅店", title(rv, 0));
        assertEquals("雾港灯塔", title(rv, 2));
        // Calls the load-more listener directly with a null argument, instead of scrolling the
        // list to its end.
        fragment.new RefreshListener().onLoadMore(null);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("山海小记", title(rv, 3));

        // grid menu: to list
        tapLater(fragment.getView().findViewById(R.id.iv_shelf_more));
        tap(popupView().findViewById(R.id.rl_list_mode));
        assertEquals(1, PreferenceStore.getInstance().getInt("last_shelf_list_mode", 0));
        assertTrue(rv.getAdapter() instanceof ShelfBookNormalListAdapter);
        // Switching the mode rebuilds the list from the first page, so the count drops back to 3.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);

        // list menu: sort by read order (last read first)
        tapLater(fragment.getView().findViewById(R.id.iv_shelf_more));
        assertEquals(host.getString(R.string.update_time_sort), ((TextView) popupView().findViewById(R.id.tv_update_time_sort)).getText().toString());
        tap(popupView().findViewById(R.id.rl_update_time_sort));
        // Only the first three titles are checked, as a reload after the sort change again fetches
        // one page.
        assertEquals(1, PreferenceStore.getInstance().getInt("last_shelf_list_sort", 0));
        waitFor(() -> "山海小记".equals(title(rv, 0)));
        assertEquals("雾港灯塔", title(rv, 1));
        assertEquals("春日信笺", title(rv, 2));

        // the choices are kept for the next shelf
        FragmentActivity again = screens.open(FragmentActivity.class, null);
        BookShelfFragment next = shelf(again);
        final RecyclerView rv2 = next.getView().findViewById(R.id.recyclerview);
        waitFor(() -> rv2.getAdapter().getItemCount() == 3);
        assertTrue(rv2.getAdapter() instanceof ShelfBookNormalListAdapter);
        assertEquals("山海小记", title(rv2, 0));

        // the menu's reading record
        tapLater(next.getView().findViewById(R.id.iv_shelf_more));
        tap(popupView().findViewById(R.id.rl_read_record));
        // The reading-record item opens a web page whose JUMP_URL is built from apiBaseUrl.
        assertEquals(ApiUrls.apiBaseUrl + "/ReadRecord?backStr=app", shadowOf(again).getNextStartedActivity().getStringExtra("JUMP_URL"));
    }

    @Test
    public void aBookOpensInTheReaderAtTheKeptChapterElseTheServersReadOrder() throws Exception {
        logIn();
        // Saves a local reading record for book 101 before the shelf opens, so the reader intent
        // for that book takes its chapter and page from this record.
        ReedRecord kept = new ReedRecord();
        kept.bookId = "101";
        kept.chapter = 2;
        kept.page = 3;
        DbHelper.saveRecord(RuntimeEnvironment.getApplication(), kept);
        FragmentActivity host = screens.open(FragmentActivity.class, null);
        BookShelfFragment fragment = shelf(host);
        final RecyclerView rv = fragment.getView().findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("雾港灯塔", title(rv, 0));

        for (int i = 0; i < 2; i++) {
            tap(row(rv, i).itemView);
            // The reader starts only after the book's detail arrives, so the test waits for an
            // intent to appear before reading it.
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent reader = shadowOf(host).getNextStartedActivity();
            assertEquals(BookContentActivity.class.getName(), reader.getComponent().getClassName());
            BookDetailEntity book = reader.getParcelableExtra("intent_entity");
            // 101 resumes its record; 103 has none: the server's read order 2, from its start
            assertEquals(i == 0 ? "101" : "103", book.getBook_id());
            assertEquals(2, book.getCurrent_chapter_index());
            assertEquals(i == 0 ? 3 : 1, book.getCurrent_chapter_offest());
        }
    }

    @Test
    public void bookInfoPopupShowsTheDetailAndRemovesTheBook() throws Exception {
        logIn();
        // Starts in list mode (1), where each row has the iv_more button the popup is opened from.
        PreferenceStore.getInstance().putInt("last_shelf_list_mode", 1);
        FragmentActivity host = screens.open(FragmentActivity.class, null);
        BookShelfFragment fragment = shelf(host);
        final RecyclerView rv = fragment.getView().findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("雾港灯塔", title(rv, 0));

        tap(row(rv, 0).itemView.findViewById(R.id.iv_more));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof BookDetailPopup);
        final View content = popup.getContentView();
        // The popup fills in its title once the detail request has been answered, so the test
        // waits for it.
        waitFor(() -> "雾港灯塔".equals(((TextView) content.findViewById(R.id.tv_book_name)).getText().toString()));
        assertTrue(((TextView) content.findViewById(R.id.tv_novel_word)).getText().toString().endsWith("万字"));

        tap(content.findViewById(R.id.ll_delete));
        waitFor(() -> !popup.isShowing());
        assertEquals("103", shelfIds());
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("山海小记", title(rv, 0));
    }

    @Test
    public void batchDeleteRemovesTheCheckedBooksAndRefreshesTheShelf() throws Exception {
        logIn();
        shelve(102, 1616000000);
        FragmentActivity host = screens.open(FragmentActivity.class, null);
        BookShelfFragment fragment = shelf(host);
        final RecyclerView rv = fragment.getView().findViewById(R.id.recyclerview);
        // Two default books plus 102 make three rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);

        tapLater(fragment.getView().findViewById(R.id.iv_shelf_more));
        tap(popupView().findViewById(R.id.rl_shelf_delete_together));
        ShelfDeleteTogetherActivity batch = started(host, ShelfDeleteTogetherActivity.class);
        final RecyclerView list = batch.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // nothing checked: nothing is sent
        tap(batch.findViewById(R.id.tv_delete));
        assertEquals(3, standIn.user().getAsJsonArray("shelf").size());

        // Rows 0 and 2 of the batch list are the two books other than 101, as the remaining "101"
        // shows, so the row order here differs from the order the shelf is stored in.
        tap(row(list, 0).itemView.findViewById(R.id.ll_item_layout));
        tap(row(list, 2).itemView.findViewById(R.id.ll_item_layout));
        tap(batch.findViewById(R.id.tv_delete));
        // The batch screen finishes after the delete succeeds, and the shelf below then reloads
        // with one book.
        waitFor(batch::isFinishing);
        assertEquals("101", shelfIds());
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("雾港灯塔", title(rv, 0));
    }

    @Test
    public void signInAsksForLoginThenRecordsTheDayOnceAndShowsTheAward() throws Exception {
        FragmentActivity host = screens.open(FragmentActivity.class, null);
        BookShelfFragment fragment = shelf(host);
        final TextView sign = fragment.getView().findViewById(R.id.btn_day_sign);
        final View dayOneDone = fragment.getView().findViewById(R.id.iv_indicator_mark_ok_1);
        // Logged out, ncv turns visible once the shelf has loaded; after login it turns GONE, and
        // that change marks the reload.
        waitFor(() -> fragment.getView().findViewById(R.id.ncv).getVisibility() == View.VISIBLE);

        tapLater(sign);
        // A tap while logged out opens NeedLoginDialog instead of sending a sign request.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NeedLoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_positive));
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ApiUrls.apiBaseUrl + ApiUrls.loginPath, login.getStringExtra("JUMP_URL"));

        // the login page reports success: the shelf reloads half a second later
        logIn();
        EventBus.getDefault().post(new LoginSuccessNotify(standIn.token()));
        // Moves the clock past the 500 ms delay before the reload starts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        waitFor(() -> fragment.getView().findViewById(R.id.ncv).getVisibility() == View.GONE);
        assertEquals(host.getString(R.string.sign), sign.getText().toString());
        assertEquals(View.GONE, dayOneDone.getVisibility());

        tapLater(sign);
        waitFor(() -> host.getString(R.string.already_signed).equals(sign.getText().toString()));
        assertEquals(View.VISIBLE, dayOneDone.getVisibility());
        Dialog award = ShadowDialog.getLatestDialog();
        assertTrue(award instanceof RecommendSignAwardDialog);
        assertEquals("连续签到1天", ((TextView) award.findViewById(R.id.tv_sign_day)).getText().toString());
        // Holds a reference to the live array, so the later size check sees any day the second tap
        // might add.
        JsonArray days = standIn.user().getAsJsonArray("sign_days");
        assertEquals(1, days.size());

        // signed: a second tap sends nothing
        tapLater(sign);
        // Gives any request from the second tap time to finish, then runs its callbacks, before
        // the count is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, days.size());
    }

    @Test
    public void signTapWithoutATaskStatusDoesNothing() throws Exception {
        logIn();
        // Replaces the app's task list with an empty array, so the shelf finds no sign task and
        // shows the toast that the next line waits for.
        standIn.state("app").add("tasks", new JsonArray());
        FragmentActivity host = screens.open(FragmentActivity.class, null);
        BookShelfFragment fragment = shelf(host);
        waitFor(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        tapLater(fragment.getView().findViewById(R.id.btn_day_sign));
        // With no task status, the tap records no sign day.
        assertEquals(0, standIn.user().getAsJsonArray("sign_days").size());
    }

    @Test
    public void shelfInTheMainScreenOpensItsBannerAndTheWelfareCentre() throws Exception {
        logIn();
        // Marks every message read, so the dot is driven only by the welfare-open time and not by
        // unread messages.
        for (JsonElement m : standIn.user().getAsJsonArray("messages")) m.getAsJsonObject().addProperty("read", true);
        // Stores the privacy agreement before NewMainActivity opens.
        PreferenceStore.getInstance().putInt("is_agree_privacy_statement", 1);
        // Extra index 1 opens the main screen on the shelf page, and the loop below finds its
        // BookShelfFragment.
        NewMainActivity main = screens.open(NewMainActivity.class, new Intent().putExtra(NewMainActivity.EXTRA_FIRST_PAGE_INDEX, 1));
        final View dot = main.findViewById(R.id.tv_mine_unread_msg);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        BookShelfFragment fragment = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof BookShelfFragment) fragment = (BookShelfFragment) f;
        final View floatButton = fragment.getView().findViewById(R.id.iv_float_button);
        waitFor(() -> floatButton.getVisibility() == View.VISIBLE);
        // Clears the intents the main screen started while loading, so the next one read belongs
        // to the float-button tap.
        shadowOf(main).clearNextStartedActivities();

        tap(floatButton);
        // The float button opens the story page of novel 102.
        assertEquals(ApiUrls.apiBaseUrl + "/StoryDetails?novelId=102&backStr=app", shadowOf(main).getNextStartedActivity().getStringExtra("JUMP_URL"));

        tapLater(fragment.getView().findViewById(R.id.ll_welfare_society));
        assertEquals(WelfareSocietyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the welfare centre stores open_welfare_society_time, and that hides the dot
        // shown before.
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(PreferenceStore.getInstance().getLong("open_welfare_society_time", 0) > 0);
    }

    @Test
    public void welfarePageListsTheTasksAndClaimsAReward() throws Exception {
        logIn();
        WelfareSocietyActivity welfare = screens.open(WelfareSocietyActivity.class, null);
        final RecyclerView rv = welfare.findViewById(R.id.recyclerview);
        // The welfare list holds two tasks, and the sign task comes first.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("每日签到", ((TextView) row(rv, 0).itemView.findViewById(R.id.tv_task_name)).getText().toString());
        assertEquals("阅读30分钟", ((TextView) row(rv, 1).itemView.findViewById(R.id.tv_task_name)).getText().toString());
        final TextView status = row(rv, 0).itemView.findViewById(R.id.btn_status);
        assertEquals(welfare.getString(R.string.get_award), status.getText().toString());
        assertEquals(welfare.getString(R.string.go_finish), ((TextView) row(rv, 1).itemView.findViewById(R.id.btn_status)).getText().toString());

        tap(status);
        waitFor(() -> welfare.getString(R.string.already_get_award).equals(((TextView) row(rv, 0).itemView.findViewById(R.id.btn_status)).getText().toString()));
        assertEquals(1, standIn.user().getAsJsonArray("sign_days").size());
        assertNull(shadowOf(welfare).getNextStartedActivity());
    }
}
