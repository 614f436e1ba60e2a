/*
 * Shows the account tab. It fills the header from UserCache at once; when the user is logged in,
 * it asks UserPresenter for the profile and CustomPresenter for the unread count, then updates the
 * header, UserCache and the message dot from the answers in onDataLoaded. Logout follows the same
 * path and ends by posting LogoutSuccessNotify. Because the class has @Subscribe methods,
 * BaseFragment registers it with EventBus, so login and profile-edit notices from other screens
 * refresh it. Entries that need an account open the web login page while logged out.
 */
package com.brarelix.novel.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.activity.BaseFragment;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.data.model.BaseModel;
import com.brarelix.novel.mine.presenter.UserPresenter;
import com.brarelix.novel.model.eventbus.user.LoginSuccessNotify;
import com.brarelix.novel.model.eventbus.user.LogoutSuccessNotify;
import com.brarelix.novel.model.eventbus.user.UserInfoUpdateNotify;
import com.brarelix.novel.module.bookcontent.activity.MessageActivity;
import com.brarelix.novel.module.circle.activity.MyPublishTopicActivity;
import com.brarelix.novel.module.circle.model.MessageRedDotModel;
import com.brarelix.novel.module.user.activity.FeedBackActivity;
import com.brarelix.novel.module.user.activity.UpdatePersonalActivity;
import com.brarelix.novel.module.user.model.LogoutModel;
import com.brarelix.novel.module.user.model.UserModel;
import com.brarelix.novel.presenter.CustomPresenter;
import com.ixlara.corelibrary.image.ImageLoader;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.prefs.PreferenceStore;
import com.ixlara.corelibrary.utils.storage.UserCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的: the user's nickname, avatar and gold, the unread-message dot, and the account entries.
 * Logged out, the header opens the login page; logged in, it opens the profile editor.
 */
public class MineFragment extends BaseFragment implements DataView {

    private ImageView avatarImage;
    private TextView nicknameText;
    private TextView goldText;
    private View messageDot;
    private View logoutButton;

    /**
     * Made in initData, which runs after initViews; the logout listener reads userPresenter only
     * when it is clicked.
     */
    private UserPresenter userPresenter;
    private CustomPresenter redDotPresenter;

    /**
     * Last profile from /api/v1/app/personal; null until it arrives.
     */
    private UserModel.DataBean.UserInfoBean userInfo;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so the layout root's own layout params are ignored.
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    protected void initViews(View rootView) {
        avatarImage = rootView.findViewById(R.id.iv_mine_avatar);
        nicknameText = rootView.findViewById(R.id.tv_mine_nickname);
        goldText = rootView.findViewById(R.id.tv_mine_gold);
        messageDot = rootView.findViewById(R.id.tv_mine_message_dot);
        logoutButton = rootView.findViewById(R.id.tv_mine_logout);

        View.OnClickListener headerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isLoggedIn()) {
                    openLogin();
                    return;
                }
                Intent intent = new Intent(getActivity(), UpdatePersonalActivity.class);
                // The avatar URL and phone are passed only once a profile has loaded, while the
                // nickname always comes from UserCache and is passed even before that.
                if (userInfo != null) {
                    intent.putExtra("pic_url", userInfo.headimgurl);
                    intent.putExtra("phone", userInfo.mobile);
                }
                intent.putExtra("nickname", UserCache.getInstance().getString("nickname", ""));
                openActivity(intent);
            }
        };
        avatarImage.setOnClickListener(headerListener);
        nicknameText.setOnClickListener(headerListener);

        rootView.findViewById(R.id.rl_mine_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isLoggedIn()) {
                    openLogin();
                    return;
                }
                // The dot is hidden locally at once; the next loadData asks the server again.
                messageDot.setVisibility(View.GONE);
                openActivity(new Intent(getActivity(), MessageActivity.class));
            }
        });
        rootView.findViewById(R.id.rl_mine_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isLoggedIn()) {
                    openLogin();
                    return;
                }
                openActivity(new Intent(getActivity(), MyPublishTopicActivity.class));
            }
        });
        rootView.findViewById(R.id.rl_mine_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(new Intent(getActivity(), FeedBackActivity.class));
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps caught by CommonUtils.isFastClick are ignored so logout is not
                // requested twice; the answer is handled as a LogoutModel in onDataLoaded.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                userPresenter.logout();
            }
        });
    }

    @Override
    public void initData() {
        userPresenter = new UserPresenter(this);
        redDotPresenter = new CustomPresenter(this);
    }

    @Override
    public void loadData() {
        // showUser draws from UserCache first so the header is filled before any answer arrives;
        // the two requests are sent only when the user is logged in.
        showUser();
        if (CommonUtils.isLoggedIn()) {
            userPresenter.loadPersonalInfo();
            long clickTime = PreferenceStore.getInstance().getLong("open_welfare_society_time", 0L);
            // The stored value is integer-divided by 1000, so 5500 gives 5; a missing key gives 0.
            redDotPresenter.loadMessageRedDot(clickTime / 1000);
        }
    }

    /**
     * The tabs are hidden and shown, not recreated, so coming back to this tab refreshes it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each return to the tab runs both requests again when the user is logged in.
            loadData();
        }
    }

    private void showUser() {
        if (CommonUtils.isLoggedIn()) {
            nicknameText.setText(UserCache.getInstance().getString("nickname", ""));
            goldText.setText(getString(R.string.mine_gold, UserCache.getInstance().getString("gold_amount", "0")));
            goldText.setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
            // Without a loaded avatar URL, the image view keeps whatever it showed before.
            if (userInfo != null && !TextUtils.isEmpty(userInfo.headimgurl)) {
                ImageLoader.loadImage(getActivity(), userInfo.headimgurl, avatarImage);
            }
        } else {
            // Dropping the cached profile keeps a later login from passing the previous user's
            // avatar and phone to the profile editor.
            userInfo = null;
            nicknameText.setText(R.string.mine_click_login);
            goldText.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            messageDot.setVisibility(View.GONE);
            avatarImage.setImageResource(R.drawable.ic_mine_avatar_def);
        }
    }

    private void openLogin() {
        Intent intent = new Intent(getActivity(), WebLoginActivity.class);
        // The login page is a web page, and the URL handed over is the API base URL plus the login
        // path.
        intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
        openActivity(intent);
    }

    @Override
    public void onDataLoaded(BaseModel data) {
        // Any answer with a non-zero code only shows its msg as a toast, whatever its model type,
        // and changes nothing else.
        if (data.code != 0) {
            ToastUtil.showToast(data.msg);
            return;
        }
        if (data instanceof UserModel) {
            UserModel userModel = (UserModel) data;
            // Without user_info nothing is cached, but the header is still redrawn from the cache.
            if (userModel.data.user_info != null) {
                userInfo = userModel.data.user_info;
                UserCache.getInstance().putString("nickname", userInfo.nickname);
                UserCache.getInstance().putString("uid", userInfo.user_id);
                UserCache.getInstance().putInt("gold_amount", userModel.data.amount.gold_amount);
            }
            showUser();
        } else if (data instanceof MessageRedDotModel) {
            MessageRedDotModel.DataBean dataBean = ((MessageRedDotModel) data).data;
            // Example: a message_num of 3 shows the dot, while 0 or a negative count hides it.
            messageDot.setVisibility(dataBean.message_num > 0 ? View.VISIBLE : View.GONE);
        } else if (data instanceof LogoutModel) {
            // The token, uid and nickname are emptied and gold is reset to "0" before showUser
            // redraws; the notice then lets other subscribers react to the logout.
            UserCache.getInstance().putString("token", "");
            UserCache.getInstance().putString("uid", "");
            UserCache.getInstance().putString("nickname", "");
            UserCache.getInstance().putString("gold_amount", "0");
            showUser();
            EventBus.getDefault().post(new LogoutSuccessNotify());
        }
    }

    /**
     * Delivered on the main thread, so the handler may touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginSuccessNotify notify) {
        // A null nicknameText means initViews has not run yet, and onViewCreated will call
        // loadData later anyway.
        if (nicknameText != null) {
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoUpdateNotify notify) {
        if (nicknameText == null) {
            return;
        }
        // Type 0 changes the avatar, but only when a profile is loaded; type 1 writes the new
        // nickname to UserCache and the header; type 100 reloads everything; other types are
        // ignored.
        if (notify.getInfoType() == 0 && userInfo != null) {
            userInfo.headimgurl = notify.getImg_url();
            ImageLoader.loadImage(getActivity(), notify.getImg_url(), avatarImage);
        } else if (notify.getInfoType() == 1) {
            UserCache.getInstance().putString("nickname", notify.getNickname());
            nicknameText.setText(notify.getNickname());
        } else if (notify.getInfoType() == 100) {
            loadData();
        }
    }
}
