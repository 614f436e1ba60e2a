package com.brarelix.novel.module.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.fragment.CircleFragment;
import com.brarelix.novel.module.circle.activity.ChooseTagActivity;
import com.brarelix.novel.module.circle.activity.MyPublishTopicActivity;
import com.brarelix.novel.module.circle.activity.PublishTopicActivity;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.module.circle.activity.TopicTagActivity;
import com.brarelix.novel.stub.ApiStandIn;
import com.brarelix.novel.widget.CircleTitleBar;
import com.brarelix.novel.widget.ExpandableTextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlara.corelibrary.utils.storage.UserCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The circle (jobs 63-72) through the app's screens against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    private final ApiStandIn standIn = ApiStandIn.shared();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void seed() {
        // a phone whose user allowed the phone-state permission, so requests carry a device id
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "standin-android-id");
        standIn.reset();
    }

    /** Screens left open would still answer the EventBus posts of the next test. */
    @After
    public void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private void logIn() {
        UserCache.getInstance().putString("token", standIn.token());
        UserCache.getInstance().putString("uid", standIn.user().get("user_id").getAsString());
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /** Past the app's double-tap guards, then a click. */
    private static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private JsonObject post(int id) {
        for (JsonElement e : standIn.state("forum").getAsJsonArray("posts")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    @Test
    public void feedShowsPostsAndTagsAndLikeNeedsLoginThenToggles() throws Exception {
        FragmentActivity host = open(FragmentActivity.class, null);
        CircleFragment fragment = new CircleFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView rv = fragment.getView().findViewById(R.id.recyclerview);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        TextView label = fragment.getView().findViewById(R.id.tv_label_1);
        waitFor(() -> label.getText().toString().equals("# 读书打卡"));

        // sort 2 (hottest): post 501 has a like and a comment
        RecyclerView.ViewHolder first = row(rv, 0);
        assertEquals("今天读完了《山海小记》，想去海边走走。", ((ExpandableTextView) first.itemView.findViewById(R.id.tv_content)).getText().toString().trim());
        tap(first.itemView.findViewById(R.id.rl_zan));
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());

        logIn();
        tap(first.itemView.findViewById(R.id.rl_zan));
        // the seeded user already likes post 501: the first tap takes the like back
        final TextView count = first.itemView.findViewById(R.id.tv_zan);
        assertEquals("1", count.getText().toString());
        waitFor(() -> count.getVisibility() == View.GONE);
        assertEquals(0, post(501).getAsJsonArray("likes").size());
        tap(first.itemView.findViewById(R.id.rl_zan));
        waitFor(() -> count.getVisibility() == View.VISIBLE && count.getText().toString().equals("1"));
        assertEquals(1, post(501).getAsJsonArray("likes").size());
    }

    @Test
    public void ownerCommentsOnAPostLikesTheCommentAndDeletesThePost() throws Exception {
        logIn();
        Intent intent = new Intent().putExtra(TopicDetailActivity.DYNAMIC_ID_KEY, "502");
        TopicDetailActivity detail = open(TopicDetailActivity.class, intent);
        final TextView content = detail.findViewById(R.id.tv_content);
        waitFor(() -> content.getText().toString().contains("悬疑"));

        tap(detail.findViewById(R.id.ll_edit_text_include));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("完结的推荐《山海小记》");
        tap(dialog.findViewById(R.id.tv_send_comment));
        waitFor(() -> post(502).getAsJsonArray("comments").size() == 1);
        final RecyclerView rv = detail.findViewById(R.id.recyclerview);
        // refresh header, post header, the reloaded comment, footer
        waitFor(() -> rv.getAdapter().getItemCount() == 4);

        final JsonObject comment = post(502).getAsJsonArray("comments").get(0).getAsJsonObject();
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < rv.getAdapter().getItemCount() && row == null; i++) {
            RecyclerView.ViewHolder h = row(rv, i);
            if (h != null && h.itemView.findViewById(R.id.rl_zan) != null && h.itemView.findViewById(R.id.tv_comment) != null) row = h;
        }
        tap(row.itemView.findViewById(R.id.rl_zan));
        waitFor(() -> comment.getAsJsonArray("likes").size() == 1);

        CircleTitleBar titleBar = detail.findViewById(R.id.title_bar);
        tap(titleBar.getRightLayout());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(detail.getString(R.string.delete), ((TextView) popup.findViewById(R.id.tv_function)).getText().toString());
        tap(popup.findViewById(R.id.rl_function));
        waitFor(detail::isFinishing);
        assertNull(post(502));
    }

    @Test
    public void publishNeedsEnoughTextThenATagAndOpensTheTagPage() throws Exception {
        logIn();
        PublishTopicActivity publish = open(PublishTopicActivity.class,
                new Intent().putExtra("soure_page", "forum_index"));
        EditText text = publish.findViewById(R.id.et_content);
        CircleTitleBar titleBar = publish.findViewById(R.id.title_bar);
        text.setText("短文");
        tap(titleBar.getRightLayout());
        assertNull(shadowOf(publish).getNextStartedActivity());

        text.setText("周末去图书馆读了一整天");
        tap(titleBar.getRightLayout());
        Intent choose = shadowOf(publish).getNextStartedActivity();
        assertEquals(ChooseTagActivity.class.getName(), choose.getComponent().getClassName());

        ChooseTagActivity chooser = open(ChooseTagActivity.class, choose);
        final com.brarelix.novel.widget.flowlayout.TagFlowLayout tags = chooser.findViewById(R.id.tag_flowlayout);
        waitFor(() -> tags.getChildCount() == 3);
        CircleTitleBar chooserBar = chooser.findViewById(R.id.title_bar);
        // no tag chosen: nothing is published
        tap(chooserBar.getRightLayout());
        tap(tags.getChildAt(2));
        // the chooser's publish guard reads the wall clock (1500 ms)
        Thread.sleep(1600);
        tap(chooserBar.getRightLayout());

        waitFor(publish::isFinishing);
        JsonObject created = null;
        for (JsonElement e : standIn.state("forum").getAsJsonArray("posts")) {
            if (e.getAsJsonObject().get("content").getAsString().equals("周末去图书馆读了一整天")) created = e.getAsJsonObject();
        }
        assertEquals(3, created.getAsJsonArray("tags").get(0).getAsInt());
        Intent tagPage = shadowOf(publish).getNextStartedActivity();
        assertEquals(TopicTagActivity.class.getName(), tagPage.getComponent().getClassName());
        assertEquals("3", tagPage.getStringExtra("tag_id"));
        assertTrue(tagPage.getBooleanExtra("need_jump_newest", false));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void myPostsListsOnlyTheUsersPosts() throws Exception {
        logIn();
        Activity mine = open(MyPublishTopicActivity.class, null);
        final RecyclerView rv = mine.findViewById(R.id.recyclerview);
        // refresh header, post 502 (the only one of user 1001), footer
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        RecyclerView.ViewHolder row = row(rv, 1);
        assertTrue(((ExpandableTextView) row.itemView.findViewById(R.id.tv_content)).getText().toString().contains("悬疑"));
    }
}
