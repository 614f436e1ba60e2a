/*
 * Exercises the account screens under Robolectric against the shared ApiStandIn, logged in before
 * every test. Screens are built directly with Robolectric.buildActivity, and a follow-on screen is
 * opened from the intent the previous screen started. Each test checks the UI and what ApiStandIn
 * stored or recorded: user fields, uploaded files, feedback, evaluations and messages. Toast
 * checks read only the most recent toast, so each one is asserted right after the action that
 * should show it.
 */
package com.brarelix.novel.module.user;

import static com.brarelix.novel.Phone.logIn;
import static com.brarelix.novel.Phone.row;
import static com.brarelix.novel.Phone.tap;
import static com.brarelix.novel.Phone.waitFor;
import static com.brarelix.novel.Phone.wifiAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.R;
import com.brarelix.novel.fragment.MineFragment;
import com.brarelix.novel.model.eventbus.user.LogoutSuccessNotify;
import com.brarelix.novel.module.bookcontent.activity.BookCommentActivity;
import com.brarelix.novel.module.bookcontent.activity.MessageActivity;
import com.brarelix.novel.module.bookcontent.activity.WriteBookCommentActivity;
import com.brarelix.novel.module.user.activity.BindPhoneActivity;
import com.brarelix.novel.module.user.activity.ChangeNameActivity;
import com.brarelix.novel.module.user.activity.FeedBackActivity;
import com.brarelix.novel.module.user.activity.UpdatePersonalActivity;
import com.brarelix.novel.stub.ApiStandIn;
import com.brarelix.novel.widget.BGASortableNinePhotoLayout;
import com.brarelix.novel.widget.ratingbar.BaseRatingBar;
import com.brarelix.novel.widget.flowlayout.TagFlowLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlara.corelibrary.utils.storage.UserCache;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Account screens (jobs 32-37, 36b; log out from the Mine tab) through the app's screens against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One ApiStandIn instance is shared across tests; setUp resets it before each one.
     */
    private final ApiStandIn standIn = ApiStandIn.shared();

    @Before
    public void setUp() {
        // The reset comes first, so the Wi-Fi address and the login below apply to the freshly
        // seeded state.
        standIn.reset();
        // the phone's part: a Wi-Fi address for the device id the app's requests carry
        wifiAddress();
        logIn();
    }

    /**
     * Returns null if no toast has been shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String picture() throws Exception {
        // Each call overwrites the same file with a 40x30 PNG.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void profileChangesNicknameAvatarAndPhone() throws Exception {
        // An empty phone extra means no number is bound, so the phone row shows its unbound text.
        UpdatePersonalActivity profile = open(UpdatePersonalActivity.class,
                new Intent().putExtra("nickname", "老读者").putExtra("phone", ""));
        TextView nickname = profile.findViewById(R.id.tv_update_edit_nickname);
        TextView phone = profile.findViewById(R.id.tv_bind_phone);
        assertEquals("未绑定", phone.getText().toString());

        // nickname: editInfo, then UserInfoUpdateNotify type 1 updates the row
        tap(profile.findViewById(R.id.rl_update_personal));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChangeNameActivity.class.getName(), next.getComponent().getClassName());
        ChangeNameActivity changeName = open(ChangeNameActivity.class, next);
        EditText nameEdit = changeName.findViewById(R.id.et_nickname);
        assertEquals("老读者", nameEdit.getText().toString());
        nameEdit.setText("海边新读者");
        tap(changeName.findViewById(R.id.tv_save));
        waitFor(changeName::isFinishing);
        // The new name is checked both in ApiStandIn's user and on the profile row, which updates
        // through an event rather than by reopening the screen.
        assertEquals("海边新读者", standIn.user().get("nickname").getAsString());
        assertEquals("海边新读者", nickname.getText().toString());

        // avatar: action sheet → picker → upload → editInfo pic_url
        tap(profile.findViewById(R.id.rl_update_layout_img));
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) sheet.getContentView()).getChildAt(1).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = picture();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Delivers the picked item back to the profile screen as the result of the pick intent,
        // with request code 1004.
        shadowOf(profile).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", items));
        // The upload and the profile update are asynchronous; the avatar URL holds "/files/" once
        // both are done.
        waitFor(() -> standIn.user().get("headimgurl").getAsString().contains("/files/"));
        String relative = standIn.user().get("headimgurl").getAsString().replace("{host}", "");
        // The stored file has the picked file's exact byte length.
        assertEquals(new File(item.path).length(), standIn.file(relative).length);

        // phone: a wrong code fails, the stand-in's code binds and the row shows the masked number
        tap(profile.findViewById(R.id.rl_bind_phone));
        BindPhoneActivity bind = open(BindPhoneActivity.class, shadowOf(profile).getNextStartedActivity());
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13812345678");
        ((EditText) bind.findViewById(R.id.et_code)).setText("000000");
        tap(bind.findViewById(R.id.tv_bind));
        waitFor(() -> "验证码错误".equals(toast()));
        // An absent, JSON-null or empty mobile all mean nothing was bound.
        assertTrue(standIn.user().get("mobile") == null || standIn.user().get("mobile").isJsonNull()
                || standIn.user().get("mobile").getAsString().isEmpty());
        // Requesting a code makes ApiStandIn issue one for this number, which the test then types
        // in.
        tap(bind.findViewById(R.id.tv_get_code));
        waitFor(() -> standIn.mobileCode("13812345678") != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(standIn.mobileCode("13812345678"));
        tap(bind.findViewById(R.id.tv_bind));
        waitFor(bind::isFinishing);
        assertEquals("13812345678", standIn.user().get("mobile").getAsString());
        // The row masks the middle four digits: "13812345678" is shown as "138****5678".
        assertEquals("138****5678", phone.getText().toString());
    }

    @Test
    public void feedbackNeedsATypeAndFiveCharactersAndSendsItsPicture() throws Exception {
        FeedBackActivity feedback = open(FeedBackActivity.class, new Intent());
        EditText content = feedback.findViewById(R.id.et_feedback);
        content.setText("卡顿");
        // With no type chosen, the type is checked before the text length.
        tap(feedback.findViewById(R.id.btn_commit));
        assertEquals("请选择反馈类型", toast());
        RecyclerView types = feedback.findViewById(R.id.recycler);
        tap(row(types, 1).itemView.findViewById(R.id.rl_item));
        tap(feedback.findViewById(R.id.btn_commit));
        // Two characters are below the five-character minimum, so no feedback is recorded.
        assertEquals("问题描述最少需5个字", toast());
        assertTrue(standIn.recorded("feedback").isEmpty());

        // Seven characters pass the minimum.
        content.setText("翻页时有点卡顿");
        ((EditText) feedback.findViewById(R.id.et_qq)).setText("10001");
        ArrayList<String> photos = new ArrayList<>();
        photos.add(picture());
        ((BGASortableNinePhotoLayout) feedback.findViewById(R.id.snpl_moment_add_photos)).addMoreData(photos);
        tap(feedback.findViewById(R.id.btn_commit));
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", toast());
        JsonObject sent = standIn.recorded("feedback").get(0);
        assertEquals("功能异常", sent.get("title").getAsString());
        assertEquals("10001", sent.get("contact_information").getAsString());
        // The images field holds a key under which ApiStandIn stored a non-empty upload.
        assertTrue(standIn.file(sent.get("images").getAsString()).length > 0);
    }

    @Test
    public void reviewNeedsTagOrTextTakesAtMostFourTagsThenAppearsInTheBooksComments() throws Exception {
        // Uses the first seeded novel, so the review is posted to it.
        String novelId = standIn.state("novels").getAsJsonArray("novels").get(0).getAsJsonObject().get("id").getAsString();
        WriteBookCommentActivity write = open(WriteBookCommentActivity.class, new Intent().putExtra("novel_id", novelId));
        TagFlowLayout tags = write.findViewById(R.id.tag_flowlayout);
        waitFor(() -> tags.getChildCount() > 0);
        // publishing guards against double taps by wall-clock time (1.5 s)
        Thread.sleep(1600);
        tap(write.findViewById(R.id.rl_publish));
        // With neither a tag nor any text, the review is refused.
        assertEquals("加个标签或写说点感想吧", toast());

        ((BaseRatingBar) write.findViewById(R.id.starview)).setRating(4);
        // at most four tags: the fifth is refused
        for (int i = 0; i < 5; i++) tap(tags.getChildAt(i));
        assertEquals("最多添加4个标签哦", toast());
        // Waits out the 1.5 s guard again, measured from the tag taps.
        Thread.sleep(1600);
        tap(write.findViewById(R.id.rl_publish));
        waitFor(write::isFinishing);

        BookCommentActivity comments = open(BookCommentActivity.class,
                new Intent().putExtra("novel_id", novelId).putExtra("novel_name", "山海小记"));
        RecyclerView list = comments.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder first = row(list, 0);
        // The first comment row belongs to the logged-in user, so the new review is listed first.
        assertEquals(standIn.user().get("nickname").getAsString(), ((TextView) first.itemView.findViewById(R.id.tv_name)).getText().toString());
        // The new evaluation is taken as the last element of ApiStandIn's evaluates array.
        JsonElement published = standIn.state("novels").getAsJsonArray("evaluates").get(standIn.state("novels").getAsJsonArray("evaluates").size() - 1);
        assertEquals(8, published.getAsJsonObject().get("score").getAsInt());
        assertEquals(4, published.getAsJsonObject().getAsJsonArray("tags").size());
    }

    @Test
    public void messagesScreenListsTheUsersMessages() throws Exception {
        MessageActivity messages = open(MessageActivity.class, new Intent());
        RecyclerView list = messages.findViewById(R.id.recycler);
        // The expected count comes from the user's messages in ApiStandIn, not a fixed number.
        int expected = standIn.user().getAsJsonArray("messages").size();
        waitFor(() -> list.getAdapter().getItemCount() == expected);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < expected; i++) {
            shown.add(((TextView) row(list, i).itemView.findViewById(R.id.tv_comment)).getText().toString());
        }
        // Only checks that every message's content is shown somewhere, not in what order.
        for (JsonElement m : standIn.user().getAsJsonArray("messages")) {
            assertTrue(shown.contains(m.getAsJsonObject().get("content").getAsString()));
        }
    }

    public static class LogoutReceiver {
        int received;

        @Subscribe
        public void onEvent(LogoutSuccessNotify notify) {
            received++;
        }
    }

    @Test
    public void logoutEndsTheSessionOnTheStandInAndInUserCache() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        TextView nickname = mine.getView().findViewById(R.id.tv_mine_nickname);
        // Waits until the Mine tab shows the logged-in nickname, so logout starts from a fully
        // loaded state.
        waitFor(() -> standIn.user().get("nickname").getAsString().equals(nickname.getText().toString()));
        LogoutReceiver receiver = new LogoutReceiver();
        // Registered before the tap so the event cannot be missed, and unregistered in finally so
        // the default EventBus does not keep the receiver after this test.
        EventBus.getDefault().register(receiver);
        try {
            tap(mine.getView().findViewById(R.id.tv_mine_logout));
            waitFor(() -> receiver.received == 1);
        } finally {
            EventBus.getDefault().unregister(receiver);
        }
        // After logout the token is gone both from ApiStandIn's user and from UserCache, and the
        // logout control is hidden.
        assertFalse(standIn.user().has("token"));
        assertEquals("", UserCache.getInstance().getString("token", ""));
        assertEquals(View.GONE, mine.getView().findViewById(R.id.tv_mine_logout).getVisibility());
    }
}
