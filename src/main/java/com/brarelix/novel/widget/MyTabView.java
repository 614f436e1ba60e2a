/*
 * A five-tab bottom bar; each tab is a layout with a text and an icon, found through parallel id
 * arrays. Clicking a tab's layout calls setCurrentTab, which colours the texts, swaps the icons
 * for the selected index and notifies the listener. Index 2 is handled apart: it notifies the
 * listener and hides its unread dot, but never becomes the current tab or changes the highlight.
 * The unread dots show only for a flag of 0.
 */
package com.brarelix.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brarelix.novel.R;

public class MyTabView extends LinearLayout {

    private Context mContext;

    private TextView mMineUnreadView;

    private TextView mHeartUnreadView;

    private OnTabSelectedListener mTabListener;

    /**
     * These arrays share one index order, so index i in each one belongs to the same tab.
     */
    private int[] mTabTextIds = new int[]{R.id.tv_book_store, R.id.tv_book_shelf, R.id.tv_heart_choose, R.id.tv_circle, R.id.tv_mine};

    private int[] mTabLayoutIds = new int[] { R.id.rl_book_store, R.id.rl_book_shelf, R.id.rl_heart_choose, R.id.rl_circle,
            R.id.rl_mine };

    private int[] mTabIconIds = new int[] { R.id.iv_book_store, R.id.iv_book_shelf, R.id.iv_heart_choose, R.id.iv_circle, R.id.iv_mine };

    private int[] mTabIconDefIds = new int[] { R.drawable.ic_book_store_def, R.drawable.ic_book_shelf_def, R.drawable.ic_heart_choose_def,
            R.drawable.ic_circle_def, R.drawable.ic_mine_def };

    private int[] mTabIconCheckIds = new int[] { R.drawable.ic_book_store_check, R.drawable.ic_book_shelf_check, R.drawable.ic_circle_check,
            R.drawable.ic_circle_check, R.drawable.ic_mine_check };

    private TextView[] mTabTexts = new TextView[5];

    private RelativeLayout[] mTabLayouts = new RelativeLayout[5];

    private ImageView[] mTabIcons = new ImageView[5];
    //当前选中的Tab
    private int mCurrentTab = -1;

    public MyTabView(Context context) {
        super(context);
        initView(context);
    }

    public MyTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View tabView = inflater.inflate(R.layout.tab_main_layout,this);
        findTabViews(tabView);
        // No listener is set yet during construction, so this first selection notifies no one.
        setCurrentTab(0);
    }

    public void setHeartUnreadVisibility(int visibility){
        // Only 0 shows the dot; View.VISIBLE is 0, and any other value, View.INVISIBLE included,
        // hides it with GONE.
        if (visibility == 0){
            mHeartUnreadView.setVisibility(VISIBLE);
        }else {
            mHeartUnreadView.setVisibility(GONE);
        }
    }

    /**
     * 设置“我的”底部显示的未读消息，0代表有未读消息，否则无
     */

    public void setMineUnreadVisibility(int flag){
        if(flag == 0){
            mMineUnreadView.setVisibility(VISIBLE);
        }else {
            mMineUnreadView.setVisibility(GONE);
        }
    }

    public void setTabListener(OnTabSelectedListener listener){
        mTabListener = listener;
    }

    //找到底部控件
    private void findTabViews(View view){
        // The bound of 5 matches the length of every tab array.
        for (int i = 0; i < 5; i++) {
            mTabTexts[i] = (TextView) view.findViewById(mTabTextIds[i]);
            mTabLayouts[i] = (RelativeLayout) view.findViewById(mTabLayoutIds[i]);
            mTabIcons[i] = (ImageView) view.findViewById(mTabIconIds[i]);

            // Copied into a final local so that each anonymous listener keeps its own index.
            final int tab = i;
            mTabLayouts[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCurrentTab(tab);
                }
            });
        }
        mMineUnreadView = view.findViewById(R.id.tv_mine_unread_msg);
        mHeartUnreadView = view.findViewById(R.id.tv_heart_choose_unread_msg);
    }

    public void setCurrentTab(int tab){
        // Tab 2 returns before mCurrentTab changes, so the previously highlighted tab stays
        // highlighted.
        if (tab == 2) {
            if (null != mTabListener) {
                mTabListener.onTabSelected(tab);
            }
            // 不再显示小圆点
            mHeartUnreadView.setVisibility(View.GONE);
            return;
        }

        // Tapping the current tab again does nothing, and the listener is not called.
        if(mCurrentTab == tab)
            return ;
        mCurrentTab = tab;

        // 设置选中效果
        for (int i = 0; i < 5; i++) {
            if (mCurrentTab == i) {
                mTabTexts[i].setTextColor(mContext.getResources()
                        .getColor(R.color.red_def_1));

                mTabIcons[i].setImageResource(mTabIconCheckIds[i]);
            } else {
                mTabTexts[i].setTextColor(mContext.getResources()
                        .getColor(R.color.grey_def_1));

                mTabIcons[i].setImageResource(mTabIconDefIds[i]);
            }
        }

        // The listener hears only real changes of selection, plus every tap on tab 2.
        if (null != mTabListener) {
            mTabListener.onTabSelected(tab);
        }

    }

    /**
     * 点击底部Tab监听
     *
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int tab);
    }

}
