/*
 * Drives the circle feature end to end under Robolectric against the shared ApiStandIn. Each test
 * opens real screens, taps views with the Phone helpers and waits for asynchronous requests to
 * settle before asserting. Assertions check both what the screens show and the JSON that
 * ApiStandIn keeps under "forum". Tests that like, comment on, delete or create posts therefore
 * rely on seed() resetting that state before every test. A started activity is not launched by
 * itself: a test reads the next started intent from the shadow and opens its target with
 * screens.open when it wants to go on to that screen. The private helpers write PNG files, serve
 * them through a media store provider and search a screen's view tree.
 */
package com.brarelix.novel.module.circle;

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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.Phone;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.module.album.AlbumActivity;
import com.brarelix.novel.fragment.CircleFragment;
import com.brarelix.novel.module.circle.activity.ChooseTagActivity;
import com.brarelix.novel.module.circle.activity.MyPublishTopicActivity;
import com.brarelix.novel.module.circle.activity.PublishTopicActivity;
import com.brarelix.novel.module.circle.activity.TopicDetailActivity;
import com.brarelix.novel.module.circle.activity.TopicTagActivity;
import com.brarelix.novel.stub.ApiStandIn;
import com.brarelix.novel.widget.BGASortableNinePhotoLayout;
import com.brarelix.novel.widget.CircleTitleBar;
import com.brarelix.novel.widget.ExpandableTextView;
import com.brarelix.novel.widget.preview.ImagePreviewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The circle (jobs 63-72) through the app's screens against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
    /**
     * One ApiStandIn instance is shared across tests, so anything a test changes stays until the
     * next reset in seed().
     */
    private final ApiStandIn standIn = ApiStandIn.shared();
    /**
     * Every activity under test is started through screens.open, including targets read from a
     * shadow's next started intent.
     */
    @Rule
    public final Phone.Screens screens = new Phone.Screens();

    @Before
    public void seed() {
        // a phone whose user allowed the phone-state permission, so requests carry a device id
        deviceId();
        // Restores the seeded forum, so post 501 again has its like and post 502 exists whichever
        // test ran before.
        standIn.reset();
    }

    /**
     * Scans the forum posts in ApiStandIn's current state on every call, so a lookup made after a
     * waitFor sees the latest likes and comments; returns null when no post has that id, which the
     * delete test checks.
     */
    private JsonObject post(int id) {
        for (JsonElement e : standIn.state("forum").getAsJsonArray("posts")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void feedShowsPostsAndTagsAndLikeNeedsLoginThenToggles() throws Exception {
        FragmentActivity host = screens.open(FragmentActivity.class, null);
        CircleFragment fragment = new CircleFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView rv = fragment.getView().findViewById(R.id.recyclerview);
        TextView label = fragment.getView().findViewById(R.id.tv_label_1);
        // a tag label tapped before the tags arrive opens nothing
        tap(label);
        assertNull(shadowOf(host).getNextStartedActivity());
        // The feed fills asynchronously; the rows are only read once the adapter reports three
        // items.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        waitFor(() -> label.getText().toString().equals("# 读书打卡"));
        tap(label);
        // The first label carries tag id "1" once the tags have loaded.
        assertEquals("1", shadowOf(host).getNextStartedActivity().getStringExtra("tag_id"));

        // sort 2 (hottest): post 501 has a like and a comment
        RecyclerView.ViewHolder first = row(rv, 0);
        assertEquals("今天读完了《山海小记》，想去海边走走。", ((ExpandableTextView) first.itemView.findViewById(R.id.tv_content)).getText().toString().trim());
        // its picture opens the viewer on the original and reports the view
        tap(first.itemView.findViewById(R.id.iv_img1));
        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(standIn.url() + "/img/post501.png", viewer.getStringArrayListExtra("preview_images").get(0));
        // The picture view is reported in a request of its own, so the test waits until ApiStandIn
        // has recorded exactly one.
        waitFor(() -> standIn.recorded("seePic").size() == 1);
        assertEquals("501", standIn.recorded("seePic").get(0).get("forum_post_id").getAsString());

        // With no user logged in, the like control starts WebLoginActivity instead of sending a
        // like.
        tap(first.itemView.findViewById(R.id.rl_zan));
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), login.getComponent().getClassName());
        tap(fragment.getView().findViewById(R.id.iv_add_publish));
        assertEquals(WebLoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // The same row is reused after login, so the like handler must read the login state at tap
        // time.
        logIn();
        tap(first.itemView.findViewById(R.id.rl_zan));
        // the seeded user already likes post 501: the first tap takes the like back
        final TextView count = first.itemView.findViewById(R.id.tv_zan);
        // Right after the tap the count still shows "1"; it only changes when the response
        // arrives, which the next waitFor covers (zero likes hides the count).
        assertEquals("1", count.getText().toString());
        waitFor(() -> count.getVisibility() == View.GONE);
        assertEquals(0, post(501).getAsJsonArray("likes").size());
        // A second tap sends the like again, and the count reappears with "1".
        tap(first.itemView.findViewById(R.id.rl_zan));
        waitFor(() -> count.getVisibility() == View.VISIBLE && count.getText().toString().equals("1"));
        assertEquals(1, post(501).getAsJsonArray("likes").size());

        // the card opens the post; a second tap at once opens nothing more; the comment area opens it at the comments
        View card = first.itemView.findViewById(R.id.ll_container);
        tap(card);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals("501", detail.getStringExtra(TopicDetailActivity.DYNAMIC_ID_KEY));
        assertEquals(false, detail.getBooleanExtra(TopicDetailActivity.NEED_JUMP_KEY, true));
        // performClick is called right after the tap, so the card's repeat-click guard swallows it
        // and no second intent is started.
        card.performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
        tap(first.itemView.findViewById(R.id.rl_comment));
        // The comment area opens the same detail screen but with NEED_JUMP_KEY set to true.
        assertTrue(shadowOf(host).getNextStartedActivity().getBooleanExtra(TopicDetailActivity.NEED_JUMP_KEY, false));
    }

    @Test
    public void ownerOpensTheirPostFromMyPostsCommentsLikesTheCommentAndDeletesThePost() throws Exception {
        // Logging in first lets MyPublishTopicActivity load the posts of the seeded user.
        logIn();
        Activity mine = screens.open(MyPublishTopicActivity.class, null);
        final RecyclerView posts = mine.findViewById(R.id.recyclerview);
        // refresh header, post 502 (the only one of user 1001), footer
        waitFor(() -> posts.getAdapter().getItemCount() == 3);
        // Row 1 is the post itself, because row 0 is the refresh header.
        tap(row(posts, 1).itemView.findViewById(R.id.ll_container));
        TopicDetailActivity detail = screens.open(TopicDetailActivity.class, shadowOf(mine).getNextStartedActivity());
        final TextView content = detail.findViewById(R.id.tv_content);
        waitFor(() -> content.getText().toString().contains("悬疑"));

        // Tapping the input area opens a dialog; idling the main looper makes it shown before
        // getLatestDialog reads it.
        tap(detail.findViewById(R.id.ll_edit_text_include));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("完结的推荐《山海小记》");
        tap(dialog.findViewById(R.id.tv_send_comment));
        // The comment is first confirmed in ApiStandIn's state, then the list is awaited until it
        // has reloaded.
        waitFor(() -> post(502).getAsJsonArray("comments").size() == 1);
        final RecyclerView rv = detail.findViewById(R.id.recyclerview);
        // refresh header, post header, the reloaded comment, footer
        waitFor(() -> rv.getAdapter().getItemCount() == 4);

        // The stored comment object is kept so that its likes array can be polled after the tap
        // below.
        final JsonObject comment = post(502).getAsJsonArray("comments").get(0).getAsJsonObject();
        // Searches the rows for the first one holding both a like control and a comment text;
        // row() may return null for an index, hence the null check.
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < rv.getAdapter().getItemCount() && row == null; i++) {
            RecyclerView.ViewHolder h = row(rv, i);
            if (h != null && h.itemView.findViewById(R.id.rl_zan) != null && h.itemView.findViewById(R.id.tv_comment) != null) row = h;
        }
        tap(row.itemView.findViewById(R.id.rl_zan));
        waitFor(() -> comment.getAsJsonArray("likes").size() == 1);
        // the reply shows the count (and its "+1" popup) before the menu is opened
        final TextView likes = row.itemView.findViewById(R.id.tv_zan);
        waitFor(() -> likes.getVisibility() == View.VISIBLE && likes.getText().toString().equals("1"));

        CircleTitleBar titleBar = detail.findViewById(R.id.title_bar);
        // The right side of the title bar opens a popup whose only function, for the owner, is
        // delete.
        tap(titleBar.getRightLayout());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(detail.getString(R.string.delete), ((TextView) popup.findViewById(R.id.tv_function)).getText().toString());
        tap(popup.findViewById(R.id.rl_function));
        // Deleting finishes the detail screen, and post(502) then returns null.
        waitFor(detail::isFinishing);
        assertNull(post(502));
    }

    @Test
    public void visitorMustLogInToCommentHasNoDeleteAndAGonePostCloses() throws Exception {
        // No logIn here, so the screen is seen as a visitor.
        TopicDetailActivity detail = screens.open(TopicDetailActivity.class, new Intent().putExtra(TopicDetailActivity.DYNAMIC_ID_KEY, "501"));
        final TextView content = detail.findViewById(R.id.tv_content);
        waitFor(() -> content.getText().toString().contains("山海小记"));
        // A visitor gets no menu on the title bar.
        assertEquals(View.GONE, ((CircleTitleBar) detail.findViewById(R.id.title_bar)).getRightLayout().getVisibility());
        tap(detail.findViewById(R.id.ll_edit_text_include));
        assertEquals(WebLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // ApiStandIn has no post 999, so the screen shows the deleted toast and closes itself.
        TopicDetailActivity gone = screens.open(TopicDetailActivity.class, new Intent().putExtra(TopicDetailActivity.DYNAMIC_ID_KEY, "999"));
        waitFor(gone::isFinishing);
        assertEquals("动态已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishNeedsEnoughTextThenATagAndOpensTheTagPage() throws Exception {
        logIn();
        PublishTopicActivity publish = screens.open(PublishTopicActivity.class,
                new Intent().putExtra("soure_page", "forum_index"));
        EditText text = publish.findViewById(R.id.et_content);
        CircleTitleBar titleBar = publish.findViewById(R.id.title_bar);
        // Text this short with no pictures is refused, so no tag chooser is started.
        text.setText("短文");
        tap(titleBar.getRightLayout());
        assertNull(shadowOf(publish).getNextStartedActivity());

        text.setText("周末去图书馆读了一整天");
        tap(titleBar.getRightLayout());
        Intent choose = shadowOf(publish).getNextStartedActivity();
        assertEquals(ChooseTagActivity.class.getName(), choose.getComponent().getClassName());

        // The chooser is opened with the intent the publish screen started, so it carries the
        // draft.
        ChooseTagActivity chooser = screens.open(ChooseTagActivity.class, choose);
        final com.brarelix.novel.widget.flowlayout.TagFlowLayout tags = chooser.findViewById(R.id.tag_flowlayout);
        // Tags load asynchronously; the chooser shows three.
        waitFor(() -> tags.getChildCount() == 3);
        CircleTitleBar chooserBar = chooser.findViewById(R.id.title_bar);
        // no tag chosen: nothing is published
        tap(chooserBar.getRightLayout());
        tap(tags.getChildAt(2));
        // the chooser's publish guard reads the wall clock (1500 ms)
        Thread.sleep(1600);
        tap(chooserBar.getRightLayout());

        // A successful publish finishes the publish screen, not only the chooser.
        waitFor(publish::isFinishing);
        // Finds the new post by its content; if several matched, the last one would win.
        JsonObject created = null;
        for (JsonElement e : standIn.state("forum").getAsJsonArray("posts")) {
            if (e.getAsJsonObject().get("content").getAsString().equals("周末去图书馆读了一整天")) created = e.getAsJsonObject();
        }
        assertEquals(3, created.getAsJsonArray("tags").get(0).getAsInt());
        // After publishing, the publish screen starts the tag page for the chosen tag and asks it
        // to jump to the newest tab.
        Intent tagPage = shadowOf(publish).getNextStartedActivity();
        assertEquals(TopicTagActivity.class.getName(), tagPage.getComponent().getClassName());
        assertEquals("3", tagPage.getStringExtra("tag_id"));
        assertTrue(tagPage.getBooleanExtra("need_jump_newest", false));
        assertTrue(chooser.isFinishing());
    }

    /** A PNG of the given size; noise makes it large (over 1 MB at 800x700). */
    private static String picture(String name, int width, int height, boolean noise) throws Exception {
        // Without noise the bitmap keeps its initial pixels and compresses to a small file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The fixed seed gives the same noise on every run, so the big file's size is stable.
        java.util.Random random = new java.util.Random(7);
        // noise is part of the loop condition, so the pixel loop is skipped entirely when it is
        // false.
        for (int y = 0; noise && y < height; y++) {
            for (int x = 0; x < width; x++) bitmap.setPixel(x, y, random.nextInt());
        }
        // Written to the app's cache dir under the given name; a second call with the same name
        // overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The phone's media store, holding the given pictures, as the album picker reads it. */
    private static void mediaStore(String... paths) {
        // Registers a provider under the media store authority, so queries from the album picker
        // reach this object.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Every query, whatever the URI, selection or order, returns one row per path in
                // the given order. MatrixCursor.addRow needs exactly as many values as columns, so
                // the projection must name three columns: path, MIME type and size.
                MatrixCursor cursor = new MatrixCursor(projection);
                for (String path : paths) cursor.addRow(new Object[]{path, "image/png", new File(path).length()});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                // The remaining operations do nothing; the album only queries.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The first view of the given type on the screen. */
    private static <T extends View> T find(Activity screen, Class<T> type) {
        // Breadth-first search from the decor view, so the shallowest match wins and ties go to
        // earlier children. The screen must contain a view of that type.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(screen.getWindow().getDecorView());
        while (!type.isInstance(views.peek())) {
            View v = views.poll();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        return type.cast(views.peek());
    }

    /**
     * Native graphics make setPixel and PNG compression real, which is what lets the noisy picture
     * exceed 1 MB.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishWithPicturesTakesAtMostTwoTagsThenTheTagPageShowsItAsNewest() throws Exception {
        logIn();
        PublishTopicActivity publish = screens.open(PublishTopicActivity.class,
                new Intent().putExtra("soure_page", "forum_index"));
        // the small one (Luban, on its own thread) picked before one over 1 MB (CompressHelper, at once)
        String small = picture("small.png", 40, 30, false);
        String big = picture("big.png", 800, 700, true);
        // The rest of the test relies on the big file being over 1 MB.
        assertTrue(new File(big).length() >= 1024 * 1024);
        mediaStore(small, big);
        // The add-picture button starts AlbumActivity, which reads the media store registered
        // above.
        tap(publish.findViewById(R.id.iv_add_pic));
        Activity album = screens.open(AlbumActivity.class, shadowOf(publish).getNextStartedActivity());
        final RecyclerView grid = find(album, RecyclerView.class);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        tap(row(grid, 0).itemView);
        tap(row(grid, 1).itemView);
        tap(find(album, Button.class));
        assertEquals("[" + small + ", " + big + "]", ((BGASortableNinePhotoLayout) publish.findViewById(R.id.snpl_moment_add_photos)).getData().toString());
        // with pictures, text under eight characters may be published
        ((EditText) publish.findViewById(R.id.et_content)).setText("海边的照片");
        tap(((CircleTitleBar) publish.findViewById(R.id.title_bar)).getRightLayout());
        ChooseTagActivity chooser = screens.open(ChooseTagActivity.class, shadowOf(publish).getNextStartedActivity());
        final com.brarelix.novel.widget.flowlayout.TagFlowLayout tags = chooser.findViewById(R.id.tag_flowlayout);
        waitFor(() -> tags.getChildCount() == 3);
        // Taps all three tags: the third is refused, so the post keeps tags 1 and 2.
        for (int i = 0; i < 3; i++) tap(tags.getChildAt(i));
        assertEquals("最多添加2个标签哦", ShadowToast.getTextOfLatestToast());
        // The wait has to exceed the chooser's 1500 ms guard, which is measured from the tap on
        // the last tag.
        Thread.sleep(1600);
        tap(((CircleTitleBar) chooser.findViewById(R.id.title_bar)).getRightLayout());
        waitFor(publish::isFinishing);

        JsonObject created = null;
        for (JsonElement e : standIn.state("forum").getAsJsonArray("posts")) {
            if (e.getAsJsonObject().get("content").getAsString().equals("海边的照片")) created = e.getAsJsonObject();
        }
        assertEquals("[1,2]", created.getAsJsonArray("tags").toString());
        // the big one went up first, recompressed, the small one as it was: each path with its own size
        JsonArray pics = created.getAsJsonArray("pics");
        // In the post's pics, the big picture comes first even though it was picked second, each
        // with its own dimensions.
        assertEquals("800x700", pics.get(0).getAsJsonObject().get("size").getAsString());
        assertEquals("40x30", pics.get(1).getAsJsonObject().get("size").getAsString());
        // Paths are stored with a "{host}" placeholder; stripping it gives the key that
        // standIn.file expects.
        String bigPath = pics.get(0).getAsJsonObject().get("path").getAsString().replace("{host}", "");
        // The stored big file is smaller than the original, so it was recompressed; the small one
        // keeps its exact byte length.
        assertTrue(standIn.file(bigPath).length < new File(big).length());
        String smallPath = pics.get(1).getAsJsonObject().get("path").getAsString().replace("{host}", "");
        assertEquals(new File(small).length(), standIn.file(smallPath).length);

        TopicTagActivity tagPage = screens.open(TopicTagActivity.class, shadowOf(publish).getNextStartedActivity());
        TextView joined = tagPage.findViewById(R.id.tv_join_user_num);
        // The participant count shows two once the tag page has loaded.
        waitFor(() -> joined.getText().toString().equals("2人参与"));
        // Lets posted work of up to 500 ms run on the main looper, so the jump to the newest tab
        // has happened.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        androidx.viewpager.widget.ViewPager pager = tagPage.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // the newest tab (sort 1) starts with the new post, the hottest (sort 2) with the liked 501
        List<androidx.fragment.app.Fragment> tabs = tagPage.getSupportFragmentManager().getFragments();
        RecyclerView hottest = tabs.get(0).getView().findViewById(R.id.recyclerview);
        RecyclerView newest = tabs.get(1).getView().findViewById(R.id.recyclerview);
        waitFor(() -> newest.getAdapter().getItemCount() >= 2 && hottest.getAdapter().getItemCount() >= 2);
        assertEquals("海边的照片", ((ExpandableTextView) row(newest, 0).itemView.findViewById(R.id.tv_content)).getText().toString().trim());
        assertTrue(((ExpandableTextView) row(hottest, 0).itemView.findViewById(R.id.tv_content)).getText().toString().contains("山海小记"));
        tap(row(newest, 0).itemView.findViewById(R.id.ll_container));
        // Tapping the new post's card opens the detail screen with the id ApiStandIn gave it.
        assertEquals(created.get("id").getAsString(), shadowOf(tagPage).getNextStartedActivity().getStringExtra(TopicDetailActivity.DYNAMIC_ID_KEY));
    }
}
