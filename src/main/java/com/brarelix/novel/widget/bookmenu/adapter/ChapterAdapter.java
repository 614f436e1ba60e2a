/*
 * Backs the chapter catalogue list: each row shows a chapter name, a lock icon for priced chapters
 * and a colour for read, unread or currently read chapters. updateChapters flags the chapters
 * against readingOrder through markReadState. onBindViewHolder then gives each holder its chapter,
 * and bindPosition styles the row and wires its tap. A tap closes the catalogue, asks a user with
 * no stored token to log in before a priced chapter, or reports the chapter to the
 * ChapterSelectListener. The login dialog is kept on the adapter so the host can close it through
 * dismissLoginDialog.
 */
package com.brarelix.novel.widget.bookmenu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.viewholder.BaseViewHolder;
import com.brarelix.novel.model.ChapterListModel;
import com.brarelix.novel.widget.bookmenu.ChapterSelectListener;
import com.brarelix.novel.widget.dialog.NeedLoginDialog;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.storage.UserCache;

import java.util.ArrayList;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ViewHolder> {

	private String bookId;
	private int nightMode;
	private String bookName;
	private int sortOrder;
	private int bookType;
	private ChapterSelectListener clickListener;
	private int readingPosition;
	/**
	 * Order value of the chapter being read; markReadState compares every chapter's order with it.
	 * The constructor always overwrites the default of 1.
	 */
	private int readingOrder = 1;
	private ArrayList<ChapterListModel.DataBeanX.DataBean> chapters = new ArrayList<ChapterListModel.DataBeanX.DataBean>();
	private NeedLoginDialog loginDialog;

	/**
	 * The list is kept by reference, not copied, and does not pass through markReadState, so its
	 * rows keep the read flags they arrive with until updateChapters runs; bookType stays 0 until
	 * then.
	 */
	public ChapterAdapter(ArrayList<ChapterListModel.DataBeanX.DataBean> chapters, String bookId, String bookName, int sortOrder, int readingOrder, int isNight, ChapterSelectListener clickListener) {
		this.chapters = chapters;
		this.bookId = bookId;
		this.clickListener = clickListener;
		this.bookName = bookName;
		this.sortOrder = sortOrder;
		this.readingOrder = readingOrder;
		this.nightMode = isNight;
	}

	@Override
	public int getItemCount() {
		return this.chapters.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lt_book_menu_chapter_item, parent, false);
		return new ViewHolder(parent.getContext(), itemView);
	}

	public void updateChapters(ArrayList<ChapterListModel.DataBeanX.DataBean> chapters, int bookType) {
		// The held list is cleared before the argument is read, so the argument must be a
		// different list object, or nothing would remain to add.
		this.chapters.clear();
		ArrayList<ChapterListModel.DataBeanX.DataBean> newChapters = markReadState(chapters);
		this.chapters.addAll(newChapters);
		this.bookType = bookType;
		notifyDataSetChanged();
	}

	/**
	 * Flags each chapter by comparing its order with readingOrder. With readingOrder 5, order 5
	 * gets isReadingNow true, order 3 gets isReaded true and order 8 gets isReaded false. Order
	 * values, not list positions, decide the flags, so ascending and descending lists get the same
	 * result. isReadingNow is only ever set to true here.
	 */
	private ArrayList<ChapterListModel.DataBeanX.DataBean> markReadState(ArrayList<ChapterListModel.DataBeanX.DataBean> chapters) {
		if (sortOrder == 0) {
			for (int i = 0; i < chapters.size(); i++) {
				if (chapters.get(i).order == readingOrder) {
					chapters.get(i).isReadingNow = true;
				} else if (chapters.get(i).order < readingOrder) {
					chapters.get(i).isReaded = true;
				} else if (chapters.get(i).order > readingOrder) {
					chapters.get(i).isReaded = false;
				}
			}
		} else {
			for (int i = 0; i < chapters.size(); i++) {
				if (chapters.get(i).order == readingOrder) {
					chapters.get(i).isReadingNow = true;
				} else if (chapters.get(i).order > readingOrder) {
					chapters.get(i).isReaded = false;
				} else if (chapters.get(i).order < readingOrder) {
					chapters.get(i).isReaded = true;
				}
			}
		}
		return chapters;
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		// bindChapter must run first because bindPosition and the tap listener read the holder's
		// chapter field.
		holder.bindChapter(chapters.get(position));
		holder.bindPosition(position);
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void dismissLoginDialog() {
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
	}

	/**
	 * Inner, not static, so it reads the adapter's bookType, nightMode and clickListener and
	 * writes readingPosition and loginDialog.
	 */
	public class ViewHolder extends BaseViewHolder {

		TextView nameView;
		ImageView lockView;
		private ChapterListModel.DataBeanX.DataBean chapter;
		private Context context;
		RelativeLayout chapterButton;

		public ViewHolder(Context context, View itemView) {
			super(itemView);
			this.context = context;
			this.nameView = (TextView) itemView.findViewById(R.id.tv_chapter_name);
			this.lockView = (ImageView) itemView.findViewById(R.id.iv_chapter_lock);
			this.chapterButton = (RelativeLayout) itemView.findViewById(R.id.btn_chapter);
		}

		public void bindChapter(ChapterListModel.DataBeanX.DataBean chapter) {
			this.chapter = chapter;
		}

		/**
		 * Also records readingPosition whenever the current chapter's row is bound. A tap on the
		 * current chapter's row only closes the catalogue.
		 */
		public void bindPosition(final int position) {
			nameView.setText(this.chapter.name);

			// bookType 1 never shows a lock; for any other value the lock appears only when price
			// is above 0.
			if (bookType == 1) {
				lockView.setVisibility(View.GONE);
			} else {
				if (chapter.price > 0) {
					lockView.setVisibility(View.VISIBLE);
				} else {
					lockView.setVisibility(View.GONE);
				}
			}
			if (nightMode == 1) {
				if (chapter.isReadingNow) {
					nameView.setTextColor(context.getResources().getColor(R.color.chapter_name_reading_now_color));

					// Runs after the lock choice above, so the chapter being read never shows a
					// lock even when it is priced.
					lockView.setVisibility(View.GONE);
					readingPosition = position;
				} else if (chapter.isReaded) {
					nameView.setTextColor(context.getResources().getColor(R.color.main_menu_bg_night));
				} else {
					nameView.setTextColor(context.getResources().getColor(R.color.main_text_black_color));
				}
				lockView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_book_menu_chapter_lock_night));
			} else {
				if (chapter.isReadingNow) {
					nameView.setTextColor(context.getResources().getColor(R.color.chapter_name_reading_now_color));

					lockView.setVisibility(View.GONE);
					readingPosition = position;
				} else if (chapter.isReaded) {
					nameView.setTextColor(context.getResources().getColor(R.color.chapter_name_readed_color));
				} else {
					nameView.setTextColor(context.getResources().getColor(R.color.default_text_color));
				}
				lockView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_book_menu_chapter_lock_normal));
			}
			// A new listener is set on every bind, and it reads the holder's chapter field at tap
			// time, so a recycled row acts on its latest chapter.
			chapterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (chapter.isReadingNow) {//刚刚读过就不读啦
						if (null != clickListener) {
							clickListener.onCatalogDismiss();
						}
					} else {
						if (null != clickListener) {
							// Only priced chapters need a non-empty "token" in UserCache; free
							// chapters go straight to the listener with false.
							if (chapter.price>0){
								if (TextUtils.isEmpty(UserCache.getInstance().getString("token", ""))){
									// The context is cast to Activity, so the parent's context
									// must be one; no dialog is shown while it is finishing.
									if (!((Activity) context).isFinishing()) {
										loginDialog = NeedLoginDialog.getInstance(context);
										// Any exception from creating, showing or wiring the
										// dialog is logged and dropped, and the tap has no further
										// effect.
										try {
											loginDialog.create();
											loginDialog.show();
											loginDialog.setListener(new NeedLoginDialog.NeedLoginListener() {
												@Override
												public void onConfirm() {
													loginDialog.close();
													Intent intent = new Intent(context, WebLoginActivity.class);
													intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
													context.startActivity(intent);
												}
											});
										} catch (Exception e) {
											Logger.log("Kai", "see a log message");
										}
									}
								}else {
									clickListener.onChapterSelected(v,chapter.id,chapter.order,chapter.price>0?true:false);
								}
							}else {
								clickListener.onChapterSelected(v,chapter.id,chapter.order,false);
							}

						}
					}
				}
			});
		}
	}
}
