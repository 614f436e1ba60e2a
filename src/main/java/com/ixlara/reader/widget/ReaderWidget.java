/*
 * Lays out one chapter of text into pages on a background thread, renders pages into cached
 * bitmaps, and turns them by touch or by call through a swappable PageAnimation. LayoutThread
 * fills currentPages and reports through the handler, whose MSG_SUCCESS branch settles the page
 * number, resets the bitmap cache, picks an animation, renders the current page and may restore a
 * saved ReedRecord. A tap goes to handleTapZone; a drag goes through onManualScroll,
 * scrollFromTouch and onFingerRelease, and each turn first asks decideChapterSwitch whether it may
 * proceed and whether it crosses into a neighbour chapter. When an animation settles,
 * handleAnimationState calls finishTurnPage, which moves the page counter or swaps in the
 * neighbour chapter's pages, notifies listeners and saves a reading record. bookInfo is set only
 * by openBook, and LayoutThread, renderPage and finishTurnPage all read it, so openBook has to run
 * before any layout.
 */
package com.ixlara.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ixlara.corelibrary.db.entity.ReedRecord;
import com.ixlara.corelibrary.utils.AppPreferences;
import com.ixlara.corelibrary.utils.CommonUtils;
import com.ixlara.corelibrary.utils.DbHelper;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.reader.ReaderSettings;
import com.ixlara.reader.R;
import com.ixlara.reader.animation.PageAnimation;
import com.ixlara.reader.animation.PageAnimation.AnimationDirection;
import com.ixlara.reader.animation.PageAnimation.AnimationState;
import com.ixlara.reader.animation.PageAnimation.AnimationType;
import com.ixlara.reader.animation.CurlAnimation;
import com.ixlara.reader.animation.ShadowPageAnimation;
import com.ixlara.reader.animation.ShiftAnimation;
import com.ixlara.reader.animation.SlideAnimation;
import com.ixlara.reader.exception.ReaderException;
import com.ixlara.reader.settings.ReaderManager;
import com.ixlara.reader.guard.ReaderThemes;
import com.ixlara.reader.layout.TextLayout;
import com.ixlara.reader.listener.ReaderCallback;
import com.ixlara.reader.listener.OptionChangeListener;
import com.ixlara.reader.model.book.BookInfo;
import com.ixlara.reader.model.book.StorageConfig;
import com.ixlara.reader.model.element.ElementGroup;
import com.ixlara.reader.model.element.LayoutDimens;
import com.ixlara.reader.model.element.PageColumn;
import com.ixlara.reader.model.element.ReaderElement;
import com.ixlara.reader.model.element.TextElement;
import com.ixlara.reader.model.element.TextStyle;
import com.ixlara.reader.view.PageBitmapCache;
import com.ixlara.reader.view.PageBitmapCache.PageType;
import com.ixlara.reader.view.PageRenderer;
import com.ixlara.reader.view.ReaderEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are written both from the UI thread and from background layout threads; renderPage,
 * finishTurnPage and startLayoutThread are synchronized on this instance, and setChapterOffset,
 * setChapterPage, resetPageState and notifyProgress lock it for their bodies.
 */
public class ReaderWidget extends View {

	/**
	 * LayoutThread sends MSG_START before laying out, then MSG_SUCCESS or MSG_FAILED; if it was
	 * interrupted and threw nothing, it sends neither. MSG_HIDE_LOADING comes from a helper thread
	 * about one second after MSG_SUCCESS.
	 */
	public static final int MSG_START = 0;//开始排版数据
	public static final int MSG_SUCCESS = 1;//排版成功
	public static final int MSG_FAILED = 2;//排版失败
	public static final int MSG_HIDE_LOADING = 3;//间隔一段时间取消正在加载的对话框

	/**
	 * Holds the newest layout run so that startLayoutThread can interrupt it; the handler drops
	 * the reference on any message except MSG_START.
	 */
	private LayoutThread layoutThread;

	/**
	 * Page numbers are 1-based, so page n of the chapter is currentPages.get(n - 1).
	 */
	private ArrayList<PageColumn> currentPages = null;//当前章节所有的分页信息
	/**
	 * Replaced only when the thread started by setNextChapter finishes; advanceChapter copies its
	 * contents into currentPages and then empties this list.
	 */
	private ArrayList<PageColumn> nextPages = null;//下一章节所有的分页信息
	private ArrayList<PageColumn> previousPages = null;//上一章节所有的分页信息

	/**
	 * Holds the view width through setDividerHeight and the height through setPaddingBottom (see
	 * onSizeChanged), and is handed to TextLayout and PageRenderer.
	 */
	private LayoutDimens readerLayout;//排版尺寸设置
	private TextStyle readerTheme;//阅读样式

	private PageBitmapCache pageCache;//当前/下一/上一页Bitmap的缓存
	private ReaderCallback chapterListener;//阅读器的监听回调

	private BookInfo bookInfo;//图书信息
	/**
	 * Neighbour chapters are matched by number before their pages are used: the next chapter's
	 * getMode() must equal chapterEntity.getBufferSize(), and the previous chapter's getMode()
	 * must equal chapterEntity.getMaxFileSize().
	 */
	private StorageConfig previousChapter;//上一章节对象
	private StorageConfig chapterEntity;//当前章节对象
	private StorageConfig nextChapter;//下一章节对象

	private ReaderManager readerSettings;
	/**
	 * Created only by setAnimationType for SHIFT or CURL, so any other flip type leaves it as it
	 * was (null at first), and onDraw draws nothing while it is null.
	 */
	private PageAnimation pageAnimation;//页面翻页动画
	private Context context;

	// true表示正在滚动  
	private boolean animating = false;
	//是否可以滚动
	private boolean canScroll = true;
	//true表示翻页跨越了章节
	private boolean chapterSwitching = false;
	//是否锁定滑动
	private boolean scrollLocked = false;
	//计算开始时的偏移量
	private int pendingOffset = -1;
	//阅读加载完成标志位true：表示成功 false：表示尚未加载成功
	private boolean initialized = false;
	//传给翻页监听的标志
	private boolean turnPageFlag;
	//翻页监听
	private OptionChangeListener turnPageListener;

	/**
	 * 1-based page within currentPages. It is 0 before the first layout or when the chapter has no
	 * pages, and getCurrentPage, the MSG_SUCCESS branch and finishTurnPage clamp it into [1,
	 * currentPages.size()].
	 */
	private int page;//当前页数
	private int resTheme;//主题资源id
	/**
	 * Drives the release animation; computeScroll feeds each position it computes into
	 * pageAnimation.
	 */
	private Scroller scroller;//滚动计算
	private int viewWidth;//View宽度
	private int viewHeight;//View高度

	/**
	 * Posted by schedulePress with twice the system long-press timeout, and removed when a drag
	 * starts or the finger lifts; it sets longPressed only when performLongClick reports the click
	 * as handled.
	 */
	private volatile LongPressTask longPressTask;//长按事件
	private volatile SingleTapTask singleTapTask;//单击事件
	private int pressedX;//按压时x坐标
	private int pressedY;//按压时y坐标
	/**
	 * True from ACTION_DOWN until the finger moves past the touch slop or lifts; while it is true,
	 * ACTION_UP is treated as a tap.
	 */
	private volatile boolean pendingPress;//按下后尚未开始滑动的标志
	/**
	 * Once set, ACTION_MOVE no longer moves the page for the rest of the gesture; schedulePress
	 * clears it at the next press.
	 */
	private volatile boolean longPressed;//长按标志位
	private volatile boolean pressCancelled;//按压取消
	private boolean touching;//触摸中标志位
	private AnimationType animationType;

	/**
	 * initPaints rebuilds every paint from readerTheme, so any change to style or size has to call
	 * initPaints before the next layout or render.
	 */
	private TextPaint titlePaint;//绘制标题/页码/时间画笔
	private Paint bitmapPaint;//绘制页面画笔
	private TextPaint textPaint;//绘制正文画笔
	private TextPaint infoPaint;//信息文字画笔
	private TextPaint pageInfoPaint;//页面信息画笔

	/**
	 * Set by initPaints to ceil(descent - ascent) of textPaint; for example, ascent -28.2 and
	 * descent 7.4 give 36.
	 */
	private float lineHeight;//行高
	/**
	 * Measured width of the single character "中" at the current text size.
	 */
	private float charWidth;//字宽

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the view, so layout
	 * results from LayoutThread are applied on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Tells the callback that loading has started, so it can show progress while
				// TextLayout runs.
				case MSG_START:
					if (chapterListener != null) {//回调开始排版数据
						chapterListener.onLoadingChanged(true);
					}
					break;
				// A pendingOffset of 0 or more asks for a jump to a character offset, set by
				// bindChapterEntity or setChapterOffset. getOffSetPage returns currentPages.size()
				// + 1 when the offset is not found, and the clamp below turns that into the last
				// page: for example, 12 pages with no match gives 13, then 12.
				case MSG_SUCCESS:
					//解析该章offset偏移量
					if (pendingOffset >= 0) {
						page = getOffSetPage();
					}
					// A page of 0, left when no jump was asked for and no earlier page existed,
					// becomes the first page.
					if (page == 0) {
						page = 1;
					}
					if (page > currentPages.size()) {
						page = currentPages.size();
					}
					//清除缓存并设置页面尺寸
					if (pageCache != null) {
						pageCache.clear();
						pageCache.setSize(viewWidth, viewHeight);
					}
					// The animation is chosen only on the first successful layout; setTheme
					// chooses it again later.
					if (pageAnimation==null){
						//设置动画样式
						initAnimationType();
					}
					//首次渲染页面数据当前页
					renderPage(null, PageType.CURRENT);

					//恢复阅读记录
					if (CommonUtils.isLoggedIn()) {
						ReedRecord records = DbHelper.loadRecord(context, bookInfo.getFileName());
						// Runs only when ReaderManager has a pending jump, and the flag is cleared
						// afterwards whether or not a record was found.
						boolean hasPendingJump = ReaderManager.getInstance().hasPendingJump();
						if (hasPendingJump) {
							if (records != null) {
								// The saved page number is reused only when the text size level
								// and the theme match the ones it was saved with. Otherwise the
								// saved globalIndex becomes a fraction of the chapter text length,
								// scaled to the new page count and used as a page: globalIndex
								// 3000 in 12000 characters is 0.25, which gives page 10 of 40.
								// setChapterPage then resets pendingOffset, and the record is
								// saved again with the new size level and page.
								if (records.textSizeLevel == ReaderSettings.getTextSizeLevel() && records.theme == ReaderThemes.getTheme()) {
									setChapterPage(records.page);
								} else {
									float percentage = (float) records.globalIndex / chapterEntity.getTempDir().length();
									int startOffset = (int) (currentPages.size() * percentage);
									pendingOffset = startOffset;
									setChapterPage(pendingOffset);
									records.textSizeLevel = ReaderSettings.getTextSizeLevel();
									records.page = page;
									DbHelper.saveRecord(context, records);
								}
							}
							ReaderManager.getInstance().setPendingJump(false);
						}
					} else {
						// With no one logged in, a pending jump only goes back to the first page.
						if (ReaderManager.getInstance().hasPendingJump()) {
							setChapterPage(1);
							ReaderManager.getInstance().setPendingJump(false);
						}
					}
					// Reported by getIsInitAready; it stays true after the first successful
					// layout.
					initialized = true;
					//间隔一段时间取消正在加载的对话框
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(MSG_HIDE_LOADING);
						}
					}).start();
					break;
				// Ends the loading state and reports the failure as a ReaderException through the
				// callback.
				case MSG_FAILED:
					if (chapterListener != null) {
						chapterListener.onLoadingChanged(false);
						chapterListener.onReaderError(new ReaderException("Calculate Page Failed"));
					}
					break;
				case MSG_HIDE_LOADING:
					// Loading is hidden only while a chapter and its page list are still present.
					if (chapterListener != null && currentPages != null && chapterEntity != null) {
						chapterListener.onLoadingChanged(false);
					}
					break;
			}
			// The thread reference is cleared once a layout has ended; a running one stays
			// referenced so that startLayoutThread can cancel it.
			if (msg.what != MSG_START) {
				layoutThread = null;
			}
		}
	};

	/**
	 * Constructor used by layout inflation; initReader picks the theme style from ReaderSettings.
	 */
	public ReaderWidget(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		//引入阅读器默认主题资源
		@SuppressLint("ResourceType") TypedArray arr = ctx.obtainStyledAttributes(attrs, R.styleable.ReaderThemeAttr);

		//初始化阅读数据
		initReader(arr);
	}

	public ReaderWidget(Context ctx) {
		super(ctx);
		this.context = ctx;
		//初始化阅读数据
		initReader(null);
	}

	/**
	 * Reads the "battery_status" preference; a missing value (default -1) and a stored -1 both
	 * come back as 0, and any other value is returned as stored.
	 */
	public static int getBatteryStatus() {
		int status = AppPreferences.getInt("battery_status", -1);
		if (status == -1) {
			return 0;
		}
		return status;
	}

	/**
	 * Applies the line spacing from ReaderSettings, rebuilds the paints and lays out again.
	 * Because pendingOffset is reset to -1, MSG_SUCCESS keeps the current page number, clamped to
	 * the new page count, and does not seek a character.
	 */
	public void applyFontConfig(int type) {
		if (readerTheme != null) {
			readerTheme.setLineHeight(ReaderSettings.getLineSpacing());
			initPaints();
			resetPendingOffset();
			if (pageCache != null) {
				pageCache.clear();
			}
			startLayoutThread();
		}
	}

	/**
	 * 单击处理
	 */
	private class SingleTapTask implements Runnable {
		@Override
		public void run() {
			onSingleTap(pressedX, pressedY);
			pendingPress = false;
			singleTapTask = null;
		}
	}

	/**
	 * 获取当前页面
	 */
	private PageColumn getCurrentPage() {
		if (currentPages == null || currentPages.size() == 0) {
			return null;
		}
		if (page < 1) {
			page = 1;
		}
		if (page > currentPages.size()) {
			page = currentPages.size();
		}
		// The local page shadows the field; this.page is the 1-based page number.
		PageColumn page = currentPages.get(this.page - 1);
		return page;
	}

	/**
	 * 获取offSet偏移量页面值
	 */
	private int getOffSetPage() {
		if (pendingOffset == 0) {
			return 1;
		}
		for (int i = 0; i < currentPages.size(); i++) {
			PageColumn page = currentPages.get(i);
			ArrayList<ElementGroup> groups = page.getGroups();
			for (ElementGroup group : groups) {
				List<? extends ReaderElement> elements = group.getElements();
				for (ReaderElement element : elements) {
					if (element instanceof TextElement && element.getColumnIndex() == pendingOffset) {
						return i + 1;
					}
				}
			}
		}
		return currentPages.size() + 1;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			pageAnimation.setTouchPoint(x, y);
			postInvalidate();
		}
		super.computeScroll();
	}

	public AnimationType getAnimationType() {
		return animationType;
	}

	/**
	 * 获取章节的下标
	 */
	public int getChapterIndex() {
		if (chapterEntity == null) {
			return -1;
		}
		return chapterEntity.getMode();
	}

	public StorageConfig getChapterEntity() {
		return chapterEntity;
	}
	
	public String getChapterName() {
		if (chapterEntity == null) {
			return null;
		}
		return chapterEntity.getPrefix();
	}

	/**
	 * 获取当前章节的id
	 */
	public String getCurrentChapterId() {
		if (chapterEntity == null) {
			return null;
		}
		return chapterEntity.getSuffix();
	}

	/**
	 * 获取当前页面的第一个元素在整本书的下标位置
	 */
	public int getFirstGlobalIndex() {
		PageColumn page = getCurrentPage();
		if (page == null) {
			return -1;
		}
		if (page.getGroups().size() <= 0) {
			return -1;
		}
		ElementGroup paragraph = page.getGroups().get(0);
		for (int i = 0; i < paragraph.getElements().size(); i++) {
			ReaderElement element = paragraph.getElements().get(i);
			if (element instanceof TextElement) {
				return element.getColumnIndex();
			}
		}
		return -1;
	}
	
	public boolean getIsInitAready() {
		return initialized;
	}

	/**
	 * 获取当前页面最后一个元素在整本书中的下标位置
	 */
	public int getLastGlobalIndex() {
		PageColumn page = getCurrentPage();
		if (page == null) {
			return -1;
		}
		if (page.getGroups().size() <= 0) {
			return -1;
		}
		ElementGroup paragraph = page.getGroups().get(page.getGroups().size() - 1);
		for (int i = paragraph.getElements().size() - 1; i > 0; i--) {
			ReaderElement element = paragraph.getElements().get(i);
			if (element instanceof TextElement) {
				return element.getColumnIndex();
			}
		}
		return -1;
	}

	/**
	 * chapterEntity.getBufferSize(), the number a next chapter's getMode() must match, or 0 when
	 * no chapter is bound.
	 */
	public int getNextChapterIndex(){
		if (chapterEntity != null) {
			return chapterEntity.getBufferSize();
		}
		return 0;
	}

	public int getPage() {
		return page;
	}

	/**
	 * chapterEntity.getMaxFileSize(), the number a previous chapter's getMode() must match, or 0
	 * when no chapter is bound.
	 */
	public int getPreChapterIndex(){
		if (chapterEntity != null) {
			return chapterEntity.getMaxFileSize();
		} else {
			return 0;
		}
	}

	public LayoutDimens getReaderLayout() {
		return readerLayout;
	}

	public TextStyle getReaderTheme() {
		return readerTheme;
	}

	public int getResTheme() {
		return resTheme;
	}

	public TextPaint getTextPaint() {
		return textPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (currentPages == null || pageAnimation == null || pageCache == null) {
			return;
		}
		//动画进行中
		if (pageAnimation.isScrolling()) {
			drawAnimatedPage(canvas);
		}
		//直接绘制当前页
		else {
			drawCurrentBitmap(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewWidth = w;
		viewHeight = h;

		if (readerLayout != null) {
			readerLayout.setDividerHeight(w);
			readerLayout.setPaddingBottom(h);
		}

		if (pageCache != null) {
			pageCache.setSize(viewWidth, viewHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (singleTapTask != null) {
					removeCallbacks(singleTapTask);
					singleTapTask = null;
					pressCancelled = true;
				}
				else {
					// schedulePress clears pendingPress, so pendingPress has to be set after it.
					schedulePress();
					pendingPress = true;
				}
				touching = true;
				pressedX = x;
				pressedY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// A move counts as a drag once either axis exceeds the touch slop; with a slop of
				// 16, a press at x 100 becomes a drag when the finger reaches 117.
				final int delta = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				final boolean moved = Math.abs(pressedX - x) > delta || Math.abs(pressedY - y) > delta;
				if (moved) {
					pressCancelled = false;
				}
				if (!longPressed) {
					// On the first drag move, the pending long press is cancelled and the turn
					// starts from the press point. pendingPress then becomes false, so this same
					// event and later ones also move the page through scrollFromTouch.
					if (pendingPress && moved) {
						if (singleTapTask != null) {
							removeCallbacks(singleTapTask);
							singleTapTask = null;
						}
						if (longPressTask != null) {
							removeCallbacks(longPressTask);
						}
						Logger.log("Lei", "onFingerPress(myPressedX, myPressedY, x, y)");
						 onManualScroll(pressedX, pressedY, x, y);
						pendingPress = false;
					}
					if (!pendingPress) {
						scrollFromTouch(x, y);
					}
				}
				break;
			// An undragged press is handled as a tap at the release point; a drag is released into
			// its finishing animation.
			case MotionEvent.ACTION_UP:
				Logger.log("yunli", "myPendingPress = " + pendingPress);
				if (longPressTask != null) {
					removeCallbacks(longPressTask);
				}
				if (pendingPress) {
					onSingleTap(x, y);
				}
				else {
					 onFingerRelease(x, y);
				}
				pressCancelled = false;
				pendingPress = false;
				touching = false;
				break;
		}
		return true;
	}

	public boolean isTouchEnabled() {
		return true;
	}

	/**
	 * Only SHIFT and CURL build a new animation; for any other type animationType changes but
	 * pageAnimation stays as it was. CurlAnimation takes the view size and night flag at creation,
	 * so it does not follow later changes until it is built again.
	 */
	public void setAnimationType(AnimationType type) {
		this.animationType = type;
		switch (type) {
			case SHIFT:
				pageAnimation = new ShiftAnimation(pageCache);
				break;
			case CURL:
				pageAnimation = new CurlAnimation(pageCache, viewWidth, viewHeight, ReaderSettings.isNightTheme());
				break;
		}
	}

	/**
	 * 通过阅读进度跳转到指定章节指定字符
	 *
	 * @param offset 全局偏移量
	 */
	public void setChapterOffset(int offset) {
		pendingOffset = offset;
		synchronized (this) {
			page = getOffSetPage();
			if (page > currentPages.size()) {
				page = currentPages.size();
			}
			//清除缓存
			if (pageCache != null) {
				pageCache.clear();
			}
			//刷新
			postInvalidate();
			if (chapterListener != null) {
				// onPageReady receives the chapter's getSuffix(), page count, page,
				// getMaxFileSize(), getBufferSize(), getMode(), false and getPrefix(), in the same
				// order as in setChapterPage and finishTurnPage.
				chapterListener.onPageReady(chapterEntity.getSuffix(),
						currentPages.size(),
						page,
						chapterEntity.getMaxFileSize(),
						chapterEntity.getBufferSize(),
						chapterEntity.getMode(),
						false,
						chapterEntity.getPrefix());
			}
		}
	}

	/**
	 * 通过页码直接跳转到当前章节的指定页码
	 *
	 * @param page 页码
	 */
	public void setChapterPage(int page) {
		synchronized (this) {
			resetPendingOffset();
			if (page <= currentPages.size()) {
				this.page = page;
				//清除缓存
				if (pageCache != null) {
					pageCache.clear();
				}
				//刷新
				postInvalidate();
				if (chapterListener != null) {
					chapterListener.onPageReady(chapterEntity.getSuffix(),
							currentPages.size(),
							this.page,
							chapterEntity.getMaxFileSize(),
							chapterEntity.getBufferSize(),
							chapterEntity.getMode(),
							false,
							chapterEntity.getPrefix());
				}
			}
		}
	}

	/**
	 * 给阅读器设置下一章节内容对象
	 *
	 * @param chapter 下一章节
	 */
	public void setNextChapter(StorageConfig chapter) {
		if (nextChapter == null) {
			nextChapter = new StorageConfig();
		}
		this.nextChapter = chapter;
		if (nextChapter != null && chapter != null) {
			new Thread() {
				@Override
				public void run() {
					try {
						// The title line height, computed as in LayoutThread, so the neighbour's
						// pages are laid out under the same conditions as the current chapter's.
						Paint.FontMetrics fm = titlePaint.getFontMetrics();
						float metrics = (float) Math.ceil(fm.descent - fm.ascent);
						TextLayout layout = new TextLayout(nextChapter.getPrefix(),
								nextChapter.getTempDir(),
								readerTheme.getFontSize(),
								readerLayout,
								readerTheme.getLineHeight(),
								metrics,
								bookInfo.getBookName(),
								bookInfo.getFilePath(),
								bookInfo.getAlias(),
								bookInfo.getReadCount());
						nextPages = layout.getPages();
					} catch (Exception e) {
						e.printStackTrace(); 
					}

				}
			}.start();
		}
		else {
			if (nextPages != null) {
				nextPages.clear();
			}
		}
	}

	/**
	 * 设置当前页面的页码
	 *
	 * @param page 页码
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 给阅读器设置上一章节内容对象
	 *
	 * @param chapter 上一章节
	 */
	public void setPreChapter(StorageConfig chapter) {
		if (previousChapter == null) {
			previousChapter = new StorageConfig();
		}
		this.previousChapter = chapter;
		if (previousChapter != null && chapter != null) {
			new Thread() {
				@Override
				public void run() {
					try {
						Paint.FontMetrics fm = titlePaint.getFontMetrics();
						float metrics = (float) Math.ceil(fm.descent - fm.ascent);
						TextLayout layout = new TextLayout(previousChapter.getPrefix(),
								previousChapter.getTempDir(),
								readerTheme.getFontSize(),
								readerLayout,
								readerTheme.getLineHeight(),
								metrics,
								bookInfo.getBookName(),
								bookInfo.getFilePath(),
								bookInfo.getAlias(),
								bookInfo.getReadCount());

						previousPages = layout.getPages();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
		}
		else {
			if (previousPages != null) {
				previousPages.clear();
			}
		}
	}

	/**
	 * 设置排版尺寸
	 *
	 * @param layout LayoutDimens
	 */
	public void setReaderLayout(LayoutDimens layout) {
		this.readerLayout = layout;
	}

	/**
	 * 设置阅读样式
	 *
	 * @param textStyle 阅读样式
	 */
	public void setReaderTheme(TextStyle textStyle) {
		// Replaces the style without rebuilding paints or laying out again.
		this.readerTheme = textStyle;
	}

	public void setTurnPageListener(OptionChangeListener listener) {
		this.turnPageListener = listener;
	}

	/**
	 * Searches only the current page and returns the element whose getColumnIndex() equals index,
	 * or null for a negative index or no match.
	 */
	private ReaderElement getPageByGlobalIndex(int index) {
		PageColumn currentPage = getCurrentPage();
		if (currentPage == null || currentPage.getGroups().size() == 0) {
			return null;
		}
		if (index < 0) {
			return null;
		}
		ArrayList<ElementGroup> paragraphs = currentPage.getGroups();
		for (ElementGroup paragraph : paragraphs) {
			List<? extends ReaderElement> elements = paragraph.getElements();

			for (int i = 0; i < elements.size(); i++) {
				ReaderElement element = elements.get(i);
				if (element.getColumnIndex() == index) {
					return element;
				}
			}
		}
		return null;
	}

	private void onSingleTap(int myPressedX, int myPressedY) {
		Logger.log("yunli", "onFingerSingleTap");
		handleTapZone(myPressedX, myPressedY);
	}

	/**
	 * Splits the width into thirds: with a width of 1080, x up to 360 turns back and x from 720
	 * turns forward. A tap in the middle third counts only when y lies strictly between a quarter
	 * and three quarters of the height (480 to 1440 for 1920), and it is then reported as an
	 * element touch. viewWidth / 3 is integer division before the widening to float.
	 */
	private void handleTapZone(int elementTouchStartX, int elementTouchStartY) {
		float zone1 = viewWidth / 3;
		float zone2 = viewHeight / 4;
		if (elementTouchStartX <= zone1 || elementTouchStartX >= 2 * zone1) {
			if (elementTouchStartX <= zone1) {
				// A start x of 0 against a move x of the tap makes decideChapterSwitch read the
				// gesture as backward; the one-pixel nudge that follows gives the animation a
				// direction before it is released.
				decideChapterSwitch(0, 0, elementTouchStartX, elementTouchStartY);
				//页面内容跟随滑动移动
				 animateManualScroll(elementTouchStartX, elementTouchStartY, elementTouchStartX + 1, elementTouchStartY + 1);
			}
			else {
				// A start x of the tap against a move x of 0 reads as forward.
				decideChapterSwitch(elementTouchStartX, elementTouchStartY, 0, 0);
				//页面内容跟随滑动移动
				 animateManualScroll(elementTouchStartX,elementTouchStartY,elementTouchStartX - 1,elementTouchStartY - 1);
			}
		}
		else if (elementTouchStartY > zone2 && elementTouchStartY < zone2 * 3) {
			//点击屏幕中间区域
			if (chapterListener != null) {
				chapterListener.onElementsTouched(chapterEntity.getSuffix(),
						chapterEntity.getPrefix(),
						null,
						ReaderEvent.create(0, elementTouchStartX, elementTouchStartY));
			}
		}
	}

	/**
	 * The animation direction comes from the ReaderManager right-to-left setting, not from the
	 * finger's movement.
	 */
	private void startPageTurnAnimation(int elementTouchStartX, int elementTouchStartY) {
		PageAnimation.AnimationDirection dir;
		if (ReaderManager.getInstance().isRightToLeft()) {
			dir = AnimationDirection.rightToLeft;
		} else {
			dir = AnimationDirection.leftToRight;
		}
		startPageAnimation(elementTouchStartX, elementTouchStartY, dir);
	}

	/**
	 * Needs readerTheme to be set. The getters read here match what applyThemeAttributes stores in
	 * them: the title color is kept in setFontWeight, the page background in setAlpha, the title
	 * size in setLetterSpacing and the menu text size in setParagraphSpacing. A size of 0 or less
	 * leaves that paint at its default text size.
	 */
	private void initPaints() {
		//正文
		textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setColor(readerTheme.getTextColor());
		//设置文字大小
		float fontSize = readerTheme.getFontSize();
		if (fontSize > 0) {
			textPaint.setTextSize(fontSize);
		}
		charWidth = textPaint.measureText("中");

		//标题
		titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		titlePaint.setColor(readerTheme.getFontWeight());
		//设置标题文字大小
		float letterSpacing = readerTheme.getLetterSpacing();
		if (letterSpacing > 0) {
			titlePaint.setTextSize(letterSpacing);
		}

		//设置页面画笔颜色
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setColor(readerTheme.getAlpha());

		//信息文字画笔
		infoPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		infoPaint.setColor(readerTheme.getTextColor());
		float paragraphSpacing = readerTheme.getParagraphSpacing();
		if (paragraphSpacing > 0) {
			infoPaint.setTextSize(paragraphSpacing);
		}

		//页面信息画笔
		pageInfoPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		pageInfoPaint.setColor(readerTheme.getBackgroundColor());
		float textSize = readerTheme.getFontSize();
		if (textSize > 0) {
			pageInfoPaint.setTextSize(textSize);
		}

		lineHeight = 0;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		lineHeight = (float) Math.ceil(fm.descent - fm.ascent);
		charWidth = textPaint.measureText("中");
	}

	/**
	 * 长按事件推时延
	 */
	private void schedulePress() {
		longPressed = false;
		pendingPress = false;
		if (longPressTask == null) {
			longPressTask = new LongPressTask();
		}
		postDelayed(longPressTask, 2 * ViewConfiguration.getLongPressTimeout()); 
	}

	/**
	 * -1 means no character seek; MSG_SUCCESS seeks only for values of 0 or more.
	 */
	private void resetPendingOffset() {
		pendingOffset = -1;
	}

	/**
	 * Flip type 1 selects SHIFT and 2 selects CURL; any other value leaves the current animation
	 * in place.
	 */
	private void initAnimationType() {
		//根据设置选择翻页动画
		int flipType = ReaderSettings.getFlipType();
		switch (flipType) {
			case 1:
				setAnimationType(AnimationType.SHIFT);
				break;
			case 2:
				setAnimationType(AnimationType.CURL);
				break;
		}
	}

	/**
	 * 排版线程启动
	 */
	private synchronized void startLayoutThread() {
			if (layoutThread != null) {
				layoutThread.cancel();
			}
			layoutThread = new LayoutThread();
			layoutThread.start();
	}

	/**
	 * 页面翻页动画开始
	 * @param x 触摸点x坐标
	 * @param y 触摸点y坐标
	 */
	public void startAnimatedScroll(int x, int y) {
		PageAnimation ani = this.pageAnimation;
		final int dX;
		final int dY;
		final int directionX = ani.getCornerX();
		final int directionY = ani.getCornerY();
		if (ani instanceof CurlAnimation) {
			if (directionX > 0) {
				if (x > ani.getStartX()) {
					dX = viewWidth - x + viewWidth;
				} else {
					dX = -(viewWidth + x);
				}
			} else {
				if (x > ani.getStartX()) {
					dX = viewWidth - x + viewWidth;
				} else {
					dX = -(viewWidth + x);
				}
			}
			// With the corner at the bottom, the curl runs down to the bottom edge; otherwise it
			// runs up to y = 1.
			if (directionY > 0) {
				dY = viewHeight - y;
			} else {
				dY = 1 - y;
			}
		}
		else if (ani instanceof ShiftAnimation) {
			// For shift and shadow turns the distance is measured against the start point: start
			// 900, release 700 and width 1080 give -(1080 + 700 - 900) = -880. Only x moves.
			if (directionX > 0) {
				if (x <= ani.getStartX()) {
					dX = -(this.viewWidth + x - this.pageAnimation.getStartX());
				} else {
					dX = (this.viewWidth - x) + this.pageAnimation.getStartX();
				}
			} else {
				if (x < ani.getStartX()) {
					dX = -(this.viewWidth + x - this.pageAnimation.getStartX());
				} else {
					dX = (this.viewWidth - x) + this.pageAnimation.getStartX();
				}
			}
			dY = 0;
		}
		else if (ani instanceof ShadowPageAnimation) {
			if (directionX > 0) {
				if (x <= ani.getStartX()) {
					dX = -(this.viewWidth + x - this.pageAnimation.getStartX());
				} else {
					dX = (this.viewWidth - x) + this.pageAnimation.getStartX();
				}
			} else {
				if (x < ani.getStartX()) {
					dX = -(this.viewWidth + x - this.pageAnimation.getStartX());
				} else {
					dX = (this.viewWidth - x) + this.pageAnimation.getStartX();
				}
			}
			dY = 0;
		}
		else if (ani instanceof SlideAnimation) {
			animating = true;
			this.pageAnimation.startAnimatedScrolling(x, y);
			postInvalidate();
			return;
		}
		else {
			// For any other animation type the distance is zero, which makes the duration 0 and
			// lets the animation end on the next frame.
			dY = 0;
			dX = 0;
		}
		animating = true;
		this.pageAnimation.startAnimatedScrolling(x, y);
		final int duration = (400 * Math.abs(dX)) / this.viewWidth;
		scroller.startScroll(x, y, dX, dY, duration);
		postInvalidate();
	}

	/**
	 * True only when at least one page exists and the current page is the last one.
	 */
	public boolean isLastPage() {
		if (page == currentPages.size() && page != 0 && currentPages.size() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 刷新缓存页面
	 */
	public void refreshPage() {
		//清除缓存
		if (pageCache != null) {
			pageCache.clear();
		}
		//刷新
		postInvalidate();
	}

	/**
	 * 清除缓存页面
	 */
	public void invalidatePageCache() {
		if (pageCache != null) {
			pageCache.clear();
		}
	}

	/**
	 * 重置页面状态
	 */
	public void resetPageState() {
		synchronized (this) {
			//重置偏移量
			resetPendingOffset();
			//清除缓存
			if (pageCache != null) {
				pageCache.clear();
			}
			//刷新
			postInvalidate();
		}
	}

	/**
	 * 翻到下一页
	 * @return 是否翻页
	 */
	public boolean turnToNextPage() {
		if (chapterEntity == null) {
			return false;
		}
		if (chapterEntity.getTempDir().length() <= 0 || readerLayout == null) {
			return false;
		}
		int y = readerLayout.getDividerHeight();
		int x = readerLayout.getPaddingBottom();
		decideChapterSwitch(y, x, y - 10, x - 10);
		if (!canScroll || pageAnimation == null) {
			return false;
		}
		finishTurnPage(PageType.NEXT);
		return true;
	}

	/**
	 * 翻到上一页
	 * @return 是否翻页
	 */
	public boolean turnToPreviousPage() {
		if (chapterEntity == null) {
			return false;
		}
		if (chapterEntity.getTempDir().length() <= 0 || readerLayout == null) {
			return false;
		}
		decideChapterSwitch(0, 0, 10, 10);
		if (!canScroll || pageAnimation == null) {
			return false;
		}
		finishTurnPage(PageType.PREVIOUS);
		return true;
	}

	/**
	 * Resolves the page for a direction relative to the 1-based page and stamps its 1-based index
	 * on it for the page counter. Beyond the last page, NEXT returns the first page of nextPages
	 * with index 1, or null if that list is empty; before the first page, PREVIOUS returns the
	 * last page of previousPages with its size as the index. CURRENT, or a missing neighbour list,
	 * clamps to the current chapter.
	 */
	private PageColumn getPageForDirection(PageType direction) {
		if (pageCache == null || currentPages == null || currentPages.size() == 0) {
			return null;
		}
		// This shared flag is rewritten on every call and renderPage reads it to pick the title
		// and the page count, so a render between decideChapterSwitch and finishTurnPage changes
		// what finishTurnPage sees.
		chapterSwitching = false;
		int targetIndex = 0;//目标页面
		//下一页
		if (direction == PageType.NEXT) {
			targetIndex = page + 1;
		}
		//前一页
		else if (direction == PageType.PREVIOUS) {
			targetIndex = page - 1;
		}
		//当前页
		else if (direction == PageType.CURRENT) {
			targetIndex = page;
		}
		//切换到下一章节页面
		if (targetIndex > currentPages.size()) {
			if (nextPages == null || direction == PageType.CURRENT) {
				targetIndex = currentPages.size();
			} else {
				if (nextPages == null || nextPages.size() == 0) {
					return null;
				}
				PageColumn nextPage = nextPages.get(0);
				nextPage.setIndex(1);
				chapterSwitching = true;
				return nextPage;
			}
		}
		//切换到上一章节页面
		if (targetIndex < 1) {
			if (previousPages == null || direction == PageType.CURRENT) {
				targetIndex = 1;
			} else {
				if (previousPages == null || previousPages.size() == 0) {
					return null;
				}
				PageColumn nextPage = previousPages.get(previousPages.size() - 1);
				nextPage.setIndex(previousPages.size());
				chapterSwitching = true;
				return nextPage;
			}
		}
		PageColumn tempPage = currentPages.get(targetIndex - 1);
		tempPage.setIndex(targetIndex);
		return tempPage;
	}

	public boolean hasNextChapterCached() {
		boolean flag = false;
		if (nextPages != null && nextPages.size() > 0 && chapterEntity != null && nextChapter != null) {
			// The next chapter is reported cached only when the current chapter's buffer size
			// equals the next chapter's mode and its pages are laid out.
			if (chapterEntity.getBufferSize() == nextChapter.getMode()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * The chapter's getRetryCount() becomes the offset to seek after the next layout; a negative
	 * value means no seek. A null chapter throws.
	 */
	private void bindChapterEntity(StorageConfig chapter) {
		this.chapterEntity = chapter;
		pendingOffset = this.chapterEntity.getRetryCount();
	}

	/**
	 * Unlike setTextScale, this keeps pendingOffset and the cache, so the offset set by
	 * bindChapterEntity survives until MSG_SUCCESS.
	 */
	private void applyTextScale(float textScale) {
		if (readerTheme != null) {
			//设置文字大小
			readerTheme.setFontSize(textScale);
			//设置文字画笔
			initPaints();
			//排版章节内容
			startLayoutThread();
		}
	}

	/**
	 * Draws one page, either into the cache bitmap for pageType or through a renderer the caller
	 * supplies, in the order background, title, chapter info, body, page count, battery and time.
	 * It returns early when there is no page for that direction or the paints are not yet built.
	 */
	private synchronized void renderPage(PageRenderer renderer, PageType pageType) {
		PageColumn pagePageColumn = getPageForDirection(pageType);
		if (pagePageColumn == null)
			return;
		if (bitmapPaint == null)
			return;

		if (renderer == null) {
			final Canvas canvas = new Canvas(pageCache.getBitmap(pageType));
			renderer = new PageRenderer(canvas, readerTheme, readerLayout, bitmapPaint);
		}

		renderer.begin();
		renderer.drawBackground();

		// When the page comes from a neighbour chapter, that chapter's getPrefix() is used as the
		// title and its page count for the counter.
		String title = chapterEntity.getPrefix();
		if (chapterSwitching && nextChapter != null && pageType == PageType.NEXT) {
			//跨章时使用下一章节名字
			title = nextChapter.getPrefix();
		}
		if (chapterSwitching && previousChapter != null && pageType == PageType.PREVIOUS) {
			//跨章时使用上一章节名字
			title = previousChapter.getPrefix();
		}

		// The test reads the page field, the current page number, so the author line replaces the
		// title whenever page 1 is current, even while rendering NEXT or PREVIOUS.
		if (page == 1) {
			renderer.drawTitle(bookInfo.getAuthor(), titlePaint);
		}
		else {
			//画页面上的标题(章节名称)
			renderer.drawTitle(title, titlePaint);
		}

		//画章节信息
		renderer.drawChapterInfo(chapterEntity.getMode(), bookInfo.getStatus(), titlePaint);

		//画正文
		if (chapterSwitching) {
			if (pageType == PageType.NEXT) {
				renderer.drawPage(pagePageColumn, textPaint);
			}
			else {
				renderer.drawPage(pagePageColumn, textPaint);
			}
		}
		else {
			renderer.drawPage(pagePageColumn, textPaint);
		}

		int pages = currentPages.size();//总页数
		if (chapterSwitching && nextChapter != null && pageType == PageType.NEXT) {
			//跨章时使用下一章总页数
			pages = nextPages.size();
		}
		if (chapterSwitching && previousChapter != null && pageType == PageType.PREVIOUS) {
			//跨章时使用上一章总页数
			pages = previousPages.size();
		}
		//画页码
		renderer.drawPageCount(pages, pagePageColumn.getIndex(), titlePaint);

		//画电池
		renderer.drawBattery(ReaderSettings.getBatteryDrawable(resTheme, getContext()));

		//画时间
		renderer.drawTime(titlePaint);

		// Asks for a redraw so that onDraw shows the bitmap just drawn.
		postInvalidate();
	}

	/**
	 * Renders the page of the given type into the caller's bitmap through a new PageRenderer
	 * instead of the cache bitmap.
	 */
	public void drawPageTo(Bitmap bitmap, PageType type) {
		Canvas canvas = new Canvas(bitmap);
		PageRenderer renderer = new PageRenderer(canvas, readerTheme, readerLayout, bitmapPaint);


		renderPage(renderer, type);
	}

	/**
	 * Acts only when total is at most bookInfo.getStatus(): with a status of 20, a total of 18
	 * clears the cache and is reported, and 25 is ignored.
	 */
	public void notifyProgress(int total, int page) {
		synchronized (this) {
			if (total <= bookInfo.getStatus()) {
				//清除缓存
				if (pageCache != null) {
					pageCache.clear();
				}

				if (chapterListener != null) {
					chapterListener.onPageChanged(chapterEntity.getSuffix(), page, total, chapterEntity.getPrefix());
				}
			}
		}
	}

	/**
	 * Previous-chapter counterpart of hasNextChapterCached: the previous chapter's getMode() must
	 * equal chapterEntity.getMaxFileSize(), and its pages must be laid out.
	 */
	public boolean hasPreviousChapterCached() {
		boolean flag = false;
		if (previousPages != null && previousPages.size() > 0 && chapterEntity != null && previousChapter != null) {
			if (chapterEntity.getMaxFileSize() == previousChapter.getMode()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * The page list is emptied in place rather than dropped.
	 */
	public void clearPreviousChapter() {
		if (previousChapter != null) {
			previousChapter = null;
		}
		if (previousPages != null && previousPages.size() > 0) {
			previousPages.clear();
		}
	}

	/**
	 * A missing or recycled bitmap is skipped, leaving the canvas as it is.
	 */
	private void drawCurrentBitmap(Canvas canvas) {
		final Bitmap bitmap = pageCache.getBitmap(PageType.CURRENT);
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		}
	}

	/**
	 * If a turn is still moving, the Scroller is stopped and the turn's outcome is applied at once
	 * through handleAnimationState, so the next turn starts from a page that is already settled.
	 */
	public void stopAndUpdateAnimation() {
		if (pageAnimation == null) {
			return;
		}
		if (pageAnimation.getScrollMode() != AnimationState.NoScrolling) {
			animating = false;
			abortScroll();
			handleAnimationState(pageAnimation.getScrollMode());
			pageAnimation.stopScrolling();
		}
	}

	/**
	 * 设置页面主题
	 * @param theme 主题资源id
	 */
	public void setTheme(int theme) {
		resTheme = theme;
		TypedArray arr = context.obtainStyledAttributes(resTheme, R.styleable.ReaderThemeAttr);
		applyThemeAttributes(resTheme, arr);
		initPaints();
		//设置翻页动画类型
		initAnimationType();
		//清空页面缓存
		if (pageCache != null) {
			pageCache.clear();
		}
		postInvalidate();
	}

	/**
	 * 从起点开始翻页并滑动到目标点
	 * @param elementTouchStartX x坐标
	 * @param elementTouchStartY y坐标
	 * @param moveX 目标x坐标
	 * @param moveY 目标y坐标
	 */
	public void animateManualScroll(int elementTouchStartX, int elementTouchStartY, int moveX, int moveY) {
		Logger.log("yunli", "isCanScroll = " + canScroll);
		if (canScroll) {
			startPageTurnAnimation(elementTouchStartX, elementTouchStartY);
			onScrollMove(moveX, moveY);
			pageAnimation.setDirection(moveX);
			Logger.log("yunli", "startAnimatedScrolling");
			startAnimatedScroll(moveX, moveY);
		}
	}

	/**
	 * 松手后的事件
	 * @param myPressedX x坐标
	 * @param myPressedY y坐标
	 */
	public boolean onFingerRelease(int myPressedX, int myPressedY) {
		Logger.log("yunli", "onFingerRelease isCanScroll = " + canScroll);
		if (canScroll && pageAnimation != null) {
			Logger.log("yunli", "onFingerRelease isCanScroll is true");
			startAnimatedScroll(myPressedX, myPressedY);
		}
		return true;
	}

	/**
	 * Returns false only when no animation exists.
	 */
	public boolean onScrollMove(int moveX, int moveY) {
		if (pageAnimation == null) {
			return false;
		}
		pageAnimation.moveTouchPoint(moveX, moveY);
		postInvalidate();
		return true;
	}

	/**
	 * 清除所有占用资源
	 */
	public void clearChapters() {
		if (pageCache != null) {
			pageCache.clear();
		}
		if (chapterEntity != null) {
			chapterEntity = null;
		}
		if (nextChapter != null) {
			nextChapter = null;
		}
		if (nextPages != null && nextPages.size() > 0) {
			nextPages.clear();
		}
		if (previousChapter != null) {
			previousChapter = null;
		}
		if (previousPages != null && previousPages.size() > 0) {
			previousPages.clear();
		}
		if (currentPages != null && currentPages.size() > 0) {
			currentPages.clear();
		}
		if (readerTheme != null) {
			readerTheme = null;
		}
		if (bookInfo != null) {
			bookInfo = null;
		}
		System.gc();
	}

	public void clearNextChapter() {
		if (nextChapter != null) {
			nextChapter = null;
		}
		if (nextPages != null && nextPages.size() > 0) {
			nextPages.clear();
		}
	}

	/**
	 * Makes a neighbour chapter current. Its entity replaces chapterEntity only when it is
	 * non-null. Its pages are copied into the existing currentPages list, and the neighbour list
	 * is then emptied. The caller sets the page number first.
	 */
	private void advanceChapter(PageType direction) {
		if (direction == PageType.NEXT) {
			if (nextChapter != null) {
				Logger.log("Lei", "将下一章节nextChapterEntity赋值为空，当前章节变成下一章节的对象");
				chapterEntity = nextChapter;
				nextChapter = null;
			}
			currentPages.clear();
			if (nextPages != null) {
				currentPages.addAll(nextPages);
			}
			if (nextPages != null) {
				nextPages.clear();
			}
		}
		else if (direction == PageType.PREVIOUS) {
			if (previousChapter != null) {
				chapterEntity = previousChapter;
				previousChapter = null;
			}
			currentPages.clear();
			if (previousPages != null) {
				currentPages.addAll(previousPages);
			}
			if (previousPages != null) {
				previousPages.clear();
			}
		}
	}

	/**
	 * 初始化上下文/阅读器管理类/滚动计算/主题样式/画笔，并使用软件层绘制
	 */
	private void initReader(TypedArray arr) {
		context = getContext();
		readerSettings = ReaderManager.getInstance();
		scroller = new Scroller(this.getContext());
		resTheme = R.style.ReaderLightGrayTheme;
		int themeType = ReaderSettings.getThemeType();
		switch (themeType) {
			case 1:
				resTheme = R.style.ReaderNightTheme;
				break;
			case 2:
				resTheme = R.style.ReaderGrayTheme;
				break;
			case 3:
				resTheme = R.style.ReaderGreenTheme;
				break;
			case 4:
				resTheme = R.style.ReaderBlueTheme;
				break;
			case 5:
				resTheme = R.style.ReaderRedTheme;
				break;
			case 6:
				resTheme = R.style.ReaderYellowTheme;
				break;
			case 22:
				resTheme = R.style.ReaderLightGrayTheme;
				break;
			case 33:
				resTheme = R.style.ReaderLightGreenTheme;
				break;
			case 44:
				resTheme = R.style.ReaderLightBlueTheme;
				break;
			case 55:
				resTheme = R.style.ReaderLightRedTheme;
				break;
			case 66:
				resTheme = R.style.ReaderLightYellowTheme;
				break;
			default:
				break;
		}
		TypedArray array = context.obtainStyledAttributes(resTheme, R.styleable.ReaderThemeAttr); 
		applyThemeAttributes(resTheme, array);
		initPaints();
		//使用软件层绘制
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Stops any moving turn and then decides whether the gesture may turn a page. A start x
	 * greater than the move x (the finger moving left) counts as forward, anything else as
	 * backward, and ReaderManager records which. canScroll and chapterSwitching carry the
	 * decision, and most callers read those rather than the returned type. canScroll starts out
	 * false and becomes true only where a turn is allowed.
	 */
	private PageType decideChapterSwitch(int elementTouchStartX, int elementTouchStartY, int moveX, int moveY) {
		//停止滑动并窗体刷新
		stopAndUpdateAnimation();
		canScroll = false; 
		animating = false; //false表示滚动停止
		//是否切换章节
		chapterSwitching = false;
		//当前页是否为空
		if (currentPages == null) {
			return PageType.CURRENT;
		}
		Logger.log("Lei", "换章 x=" + elementTouchStartX + "move_x=" + moveX);
		if (elementTouchStartX > moveX) {
			ReaderManager.getInstance().setForward(true);
			if (page == 0 && currentPages.size() == 0) {
				//解析失败
				canScroll = false;
				return PageType.CURRENT;
			}
			else if (page < currentPages.size()) {
				//当前展示页面小于最后一页
				canScroll = true;
				Logger.log("Lei", "换下一章 章节内翻页");
				return PageType.NEXT;
			}
			else if (page == currentPages.size()) {
				readerSettings.setChapterEnd(false);
				//检查下一章节是否一个有效章节
				if (nextChapter != null && !TextUtils.isEmpty(nextChapter.getSuffix())) {
					if (nextChapter.getMode() == chapterEntity.getBufferSize()) {
						if (nextPages != null && nextPages.size() > 0) {
							canScroll = true;
							chapterSwitching = true;
							if (chapterListener != null) {
								chapterListener.onProgressSaved(chapterEntity.getSuffix(), chapterEntity.getPrefix());
							}
							return PageType.NEXT;
						}
					}
					canScroll = false;
					chapterSwitching = true;
					if (chapterListener != null) {
						chapterListener.onSourceChanged(chapterEntity.getSuffix(), chapterEntity.getPrefix(), chapterEntity.getBufferSize());
					}
					return PageType.CURRENT;
				}
				//需要切换章节的标志
				canScroll = false;
				chapterSwitching = true;
				if (chapterListener != null) {
					chapterListener.onSourceChanged(chapterEntity.getSuffix(), chapterEntity.getPrefix(), chapterEntity.getBufferSize());
				}
				return PageType.CURRENT;
			}
			else  {
				return PageType.NEXT;
			}
		}
		else {
			Logger.log("Lei", "换上一章");
			ReaderManager.getInstance().setForward(false);
			if (page == 0 && currentPages.size() == 0) {
				//解析失败重新解析
				canScroll = false;
				Logger.log("Lei", "解析失败重新解析");
				return PageType.CURRENT;
			}
			else if (page > 1) {
				canScroll = true;
				Logger.log("Lei", "换上一章 章节内翻页");
				return PageType.PREVIOUS;
			}
			else if (page == 1 && currentPages.size() != 0) {
				//检查上一章节是否一个有效章节
				if (previousChapter != null && !TextUtils.isEmpty(previousChapter.getSuffix())) {
					if (previousChapter.getMode() == chapterEntity.getMaxFileSize()) {
						if (previousPages != null && previousPages.size() > 0) {
							canScroll = true;
							chapterSwitching = true;
							if (chapterListener != null) {
								chapterListener.onProgressSaved(chapterEntity.getSuffix(), chapterEntity.getPrefix());
							}
							Logger.log("Lei", "需要换章 PREVIOUS 有缓存, onReaderFinished");
							return PageType.PREVIOUS;
						}
					}
					Logger.log("Lei", "需要换章 无缓存 -----------");
					canScroll = false;
					chapterSwitching = true;
					if (chapterEntity.getMode() == 1) {
						return PageType.CURRENT;
					}
					if (chapterListener != null) {
						chapterListener.onChapterSwitched(chapterEntity.getSuffix(), chapterEntity.getPrefix(), chapterEntity.getMaxFileSize());
					}
					return PageType.PREVIOUS;
				}
				//需要切换章节的标志
				canScroll = false;
				chapterSwitching = true;
				Logger.log("Lei", "需要换章 无缓存 ChapterIndex = " + chapterEntity.getMode());
				if (chapterEntity.getMode() == 1) {
					return PageType.CURRENT;
				}
				else {
					if (chapterListener != null) {
						chapterListener.onChapterSwitched(chapterEntity.getSuffix(), chapterEntity.getPrefix(), chapterEntity.getMaxFileSize());
					}
					return PageType.PREVIOUS;
				}
			}
			else  {
				return PageType.PREVIOUS;
			}
		}
	}

	/**
	 * 打开一本书：设置图书信息、回调、页面缓存和当前章节，并按文字大小排版
	 */
	public void openBook(BookInfo bookInfo, StorageConfig entity, float textScale, ReaderCallback listener) {
		this.chapterListener = listener;
		if (entity == null || bookInfo == null || listener == null) {
			return;
		}
		this.bookInfo = bookInfo;
		this.chapterListener = listener;
		//创建页面缓存
		pageCache = new PageBitmapCache(this);
		//设置ViewSize
		pageCache.setSize(viewWidth, viewHeight);
		//设置当前章节
		bindChapterEntity(entity);
		//设置文字大小并排版
		applyTextScale(textScale);
	}

	/**
	 * Switches to another chapter at page 1 and lays it out again. The chapter's getRetryCount()
	 * may still move the page once MSG_SUCCESS seeks that offset.
	 */
	public void setChapterEntity(StorageConfig spine) {
		if (spine == null) {
			return;
		}
		bindChapterEntity(spine);
		page = 1;
		startLayoutThread();
	}

	/**
	 * 通过主题资源解析阅读样式和排版尺寸
	 */
	private void applyThemeAttributes(int theme, TypedArray a) {
		//没有传入属性时使用默认主题
		if (a == null) {
			a = context.obtainStyledAttributes(R.style.ReaderLightGrayTheme, R.styleable.ReaderThemeAttr);
		}
		readerTheme = new TextStyle();
		//设置文字颜色
		readerTheme.setTextColor(a.getColor(R.styleable.ReaderThemeAttr_reader_textColor, getResources().getColor(R.color.reader_default)));
		//设置标题文字颜色
		readerTheme.setFontWeight(a.getColor(R.styleable.ReaderThemeAttr_reader_titleTextColor, getResources().getColor(R.color.reader_default_light)));
		readerTheme.setTitleColor(a.getColor(R.styleable.ReaderThemeAttr_reader_textSelectBackgroundColor, getResources().getColor(R.color.reader_default_select)));
		readerTheme.setLinkColor(a.getColor(R.styleable.ReaderThemeAttr_reader_textHighLightColor, getResources().getColor(R.color.reader_default)));
		readerTheme.setDividerColor(a.getColor(R.styleable.ReaderThemeAttr_reader_textHighLightBackgroundColor, getResources().getColor(R.color.reader_default_transparent)));
		//设置背景颜色
		readerTheme.setAlpha(a.getColor(R.styleable.ReaderThemeAttr_reader_readerBackgroundColor, getResources().getColor(R.color.reader_bg_default)));
		readerTheme.setStrokeWidth(a.getColor(R.styleable.ReaderThemeAttr_reader_shadowColor, getResources().getColor(R.color.reader_shadow_default)));

		readerTheme.setParagraphSpacing(a.getDimension(R.styleable.ReaderThemeAttr_reader_menuTextSize, getResources().getDimension(R.dimen.reader_menuTextSize)));
		//设置标题字体大小
		readerTheme.setLetterSpacing(a.getDimension(R.styleable.ReaderThemeAttr_reader_titleTextSize, getResources().getDimension(R.dimen.reader_titleTextSize)));
		//设置行间距
		readerTheme.setLineHeight(ReaderSettings.getLineSpacing());

		// Integer attributes fall back to the literal defaults shown when the style does not
		// define them.
		readerTheme.setAlign(a.getInteger(R.styleable.ReaderThemeAttr_reader_batteryIcon, 0));
		readerTheme.setIndent(a.getInteger(R.styleable.ReaderThemeAttr_reader_titlePosition, 0));
		readerTheme.setShadowColor(a.getInteger(R.styleable.ReaderThemeAttr_reader_batteryTimePosition, 3));
		readerTheme.setShadowRadius(a.getInteger(R.styleable.ReaderThemeAttr_reader_pageInfoPosition, 2));
		readerTheme.setUnderlineColor(a.getInteger(R.styleable.ReaderThemeAttr_reader_publisherIconPosition, 1));
		//设置默认字体大小
		readerTheme.setFontSize(ReaderSettings.getTextSize(getContext()));

		// The TypedArray is recycled after its last read, as Android requires, and is not touched
		// again.
		a.recycle();

		readerLayout = new LayoutDimens(getContext());

		readerLayout.setDividerHeight(viewWidth);
		readerLayout.setPaddingBottom(viewHeight);

		getResources().newTheme().applyStyle(theme, false);
	}

	/**
	 * 设置文字大小
	 * @param textScale 文字大小
	 */
	public void setTextScale(float textScale) {
		if (readerTheme != null) {
			//设置文字大小
			readerTheme.setFontSize(textScale);
			//设置文字画笔
			initPaints();
			//重置偏移量
			resetPendingOffset();
			//清除缓存绘制的数据
			if (pageCache != null) {
				pageCache.clear();
			}
			//排版章节内容
			startLayoutThread();
		}
	}

	/**
	 * 绘制翻页动画，动画结束后处理翻页结果并绘制当前页
	 */
	private void drawAnimatedPage(Canvas canvas) {

		final AnimationState state = pageAnimation.getScrollMode();
		if (scroller.isFinished() && animating) { 
			animating = false;
			pageAnimation.stopScrolling();
		}

		//滑动的时候
		if (pageAnimation.isScrolling()) {
			pageAnimation.draw(canvas);
		}
		//停住的时候
		else {
			handleAnimationState(state);
			drawCurrentBitmap(canvas);
		}
	}

	/**
	 * View点到的元素
	 * @param elementTouchStartX x坐标
	 * @param elementTouchStartY y坐标
	 */
	private ReaderElement findClickedElement(float elementTouchStartX, float elementTouchStartY) { 

		PageColumn page = getCurrentPage();
		if (page == null || page.getGroups().size() == 0) {
			return null;
		}
		ArrayList<ElementGroup> groups = page.getGroups();
		for (ElementGroup group : groups) {
			List<? extends ReaderElement> childs = group.getElements();

			for (int i = 0; i < childs.size(); i++) { 
				ReaderElement preElement = null;
				ReaderElement nextElement = null;
				if (i > 0) {
					preElement = childs.get(i - 1);
				}
				if (i + 1 < childs.size()) {
					nextElement = childs.get(i + 1);
				}
				ReaderElement element = childs.get(i);
				final float width = element.getWidth();
				final float height = element.getHeight();
				float left = 0;
				left = Math.abs(element.getLeft() - elementTouchStartX);
				float top = Math.abs(element.getTop() - elementTouchStartY);

				if (left < width && top < height) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * 获取点中的文字
	 * @param myStart 起始文字
	 * @param myEnd 结束文字
	 * @return 返回点中的文字的集合
	 */
	private ArrayList<ReaderElement> collectSelectedElements(TextElement myStart, TextElement myEnd) {
		ArrayList<ReaderElement> elements = new ArrayList<>();
		if (myStart != null && myEnd != null) {
			PageColumn currentPage = getCurrentPage();
			if (currentPage != null && currentPage.getGroups().size() != 0) {
				ArrayList<ElementGroup> groups = currentPage.getGroups();
				int start = myStart.getColumnIndex();
				int end = myEnd.getColumnIndex();
				if (myEnd.getTop() < myStart.getTop()
						|| (myEnd.getLeft() < myStart.getLeft() && myEnd.getTop() <= myStart.getTop())) {
					start = myEnd.getColumnIndex();
					end = myStart.getColumnIndex();
				}
				for (ElementGroup group : groups) {
					for (int i = start; i <= end; i++) {
						ReaderElement element = group.findByColumnIndex(i);
						if (element instanceof TextElement && element != null) {
							elements.add(element);
						}
					}
				}
				return elements;
			}
		}
		return null;
	}

	/**
	 * 保存电池状态并刷新页面
	 * @param brightness 电池状态
	 */
	public void setBrightness(int brightness) {
		//保存电池状态
		ReaderSettings.saveBatteryStatus(brightness);
		//更新渲染电池
		if (pageCache != null) {
			pageCache.clear();
			postInvalidate();
		}
	}

	/**
	 * A curl turn also needs its touch point set to the start, so that its first frame begins
	 * where the finger is.
	 */
	private void dispatchAnimationPoint(PageAnimation ani, int x, int y) {
		ani.setStartPoint(x, y);
		if (ani instanceof CurlAnimation) {
			((CurlAnimation) ani).setTouchPoint((float) x, (float) y);
		}
	}

	public void abortScroll() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	/**
	 * The parameter page, the outcome of the turn, shadows the page-number field. Crossing into a
	 * neighbour makes it current and starts at its first or last page; inside the chapter the
	 * number moves by one, and CURRENT leaves it unchanged. The page is then clamped, listeners
	 * are notified and a reading record is saved. bookInfo and chapterEntity must be set, and the
	 * current page must hold at least one group with one element.
	 */
	public synchronized void finishTurnPage(PageType page) {
		if (chapterSwitching && nextChapter != null && this.nextPages != null && page == PageType.NEXT) {
			//从下一章节的第一页开始
			this.page = 1;
			advanceChapter(page);
			if (chapterListener != null && chapterEntity != null) {
				ReaderManager.getInstance().saveChapterIndex(chapterEntity.getMode());
				chapterListener.onChapterDownloaded(chapterEntity.getSuffix(), chapterEntity.getPrefix(), chapterEntity.getMode(), chapterEntity.getTempDir());
				//渲染当前页
				renderPage(null, PageType.CURRENT);
			}
		}
		else if (chapterSwitching && previousChapter != null && previousPages != null && page == PageType.PREVIOUS) {
			// The previous chapter's page count has to be read before advanceChapter empties
			// previousPages.
			this.page = previousPages.size();
			advanceChapter(page);
			if (chapterListener != null && chapterEntity != null) {
				ReaderManager.getInstance().saveChapterIndex(chapterEntity.getMode());
				chapterListener.onChapterDownloaded(chapterEntity.getSuffix(), chapterEntity.getPrefix(), chapterEntity.getMode(), chapterEntity.getTempDir());
				//渲染当前页
				renderPage(null, PageType.CURRENT);
			}
		}
		else {
			switch (page) {
				case CURRENT:
					Logger.debug("Lei", "CURRENT");
					break;
				case PREVIOUS:
					this.page--;
					//渲染当前页
					renderPage(null, PageType.CURRENT);
					break;
				case NEXT:
					this.page++;
					//渲染当前页
					renderPage(null, PageType.CURRENT);
					break;
			}
		}

		if (this.page < 1) {
			this.page = 1;
		}
		if (this.page > currentPages.size()) {
			this.page = currentPages.size();
		}
		animating = false;
		if (chapterListener != null && chapterEntity != null) {
			chapterListener.onPageReady(chapterEntity.getSuffix(),
					currentPages.size(),
					this.page,
					chapterEntity.getMaxFileSize(),
					chapterEntity.getBufferSize(),
					chapterEntity.getMode(),
					false,
					chapterEntity.getPrefix());
		}
		//设置监听接口通知
		if (turnPageListener != null) {
			// The flag is reset to false after each notification.
			turnPageListener.onOptionChanged(this.page, turnPageFlag);
			turnPageFlag = false;
		}
		//缓存用户阅读记录
		ReedRecord records = new ReedRecord();
		records.bookId = bookInfo.getFileName();
		records.chapter = chapterEntity.getMode();
		records.page = this.page;
		records.textSizeLevel = ReaderSettings.getTextSizeLevel();
		// Stores the column index of the page's first element plus 100; for example, 2400 is
		// stored as 2500. The MSG_SUCCESS branch later turns this into a fraction of the chapter
		// length when the text size or theme has changed.
		int startOffset = currentPages.get(this.page - 1).getGroups().get(0).getElements().get(0).getColumnIndex() + 100;
		Logger.debug("Lei", "globalIndex--> " + startOffset);
		records.globalIndex = startOffset;
		records.theme = ReaderThemes.getTheme();
		DbHelper.saveRecord(context, records);
	}

	/**
	 * A turn that ran forward completes in the direction the animation reports, and the cache is
	 * told which way it moved. A turn that ran backward was cancelled, so the page stays where it
	 * was.
	 */
	private void handleAnimationState(AnimationState state) {
		switch (state) {
			case AnimatedScrollingForward:
				PageType priority = pageAnimation.getTouchPageIndex();
				pageCache.setForward(priority == PageType.NEXT);
				finishTurnPage(priority);
				break;
			case AnimatedScrollingBackward:
				finishTurnPage(PageType.CURRENT);
				break;
		}
	}

	/**
	 * 可以滚动时让页面跟随手指移动
	 * @param moveX 移动点的x坐标
	 * @param moveY 移动点的y坐标
	 */
	public boolean scrollFromTouch(int moveX, int moveY) {
		if (canScroll && pageAnimation != null) {
			onScrollMove(moveX, moveY);
		}
		return true;
	}

	/**
	 * 按方向开始拖动翻页动画
	 * @param dir 翻页方向
	 */
	public boolean startPageAnimation(int dirX, int dirY, AnimationDirection dir) {
		PageAnimation ani = pageAnimation;
		if (ani == null) {
			return true;
		}
		if (ani.getScrollMode() != AnimationState.NoScrolling) {
			// 停止正在进行的滚动
			animating = false;
			abortScroll(); 
			handleAnimationState(this.pageAnimation.getScrollMode());
			this.pageAnimation.stopScrolling();
		}
		this.pageAnimation.setup(dir, viewWidth, viewHeight);
		this.pageAnimation.setCorner(dirX, dirY);

		dispatchAnimationPoint(this.pageAnimation, dirX, dirY);
		this.pageAnimation.startManualScrolling(dirX, dirY);
		return true;
	}

	/**
	 * Runs once per drag, at the first move past the slop: it decides whether the turn may proceed
	 * and, if so, starts it from the press point. Later moves go through scrollFromTouch.
	 */
	public boolean onManualScroll(int pressedX2, int pressedY2, int move_x, int move_y) {
		if (!scrollLocked) {
			Logger.log("Lei", "翻页 setCanScroll(x, y, move_x, move_y)");
			//是否允许滚动 判断是否需要切换章节
			decideChapterSwitch(pressedX2, pressedY2, move_x, move_y);
			if (canScroll && pageAnimation != null) {
				Logger.log("Lei", "翻页 startManualScrolling(x, y)");
				startPageTurnAnimation(pressedX2, pressedY2);
			}
		}
		return true;
	}

	/**
	 * 翻到下一页或上一页
	 */
	public void turnPage(boolean flag) {
		if (flag) {
			turnToNextPage();
		} else {
			turnToPreviousPage();
		}
	}

	/**
	 * Reads chapterEntity, readerTheme, readerLayout, bookInfo and titlePaint when it runs, so it
	 * lays out whatever those fields hold at that moment. The interrupt is checked only after
	 * TextLayout has been built.
	 */
	class LayoutThread extends Thread {
		public void cancel() {
			interrupt();
		}

		@Override
		public void run() {
			// Marks that the catch block has already reported this run, so the finally block does
			// not report it a second time.
			boolean failed = false;
			try {
				handler.sendEmptyMessage(MSG_START);
				Paint.FontMetrics fm = titlePaint.getFontMetrics();
				float metrics = (float) Math.ceil(fm.descent - fm.ascent);
				TextLayout ctLayout = new TextLayout(chapterEntity.getPrefix(),
						chapterEntity.getTempDir(),
						readerTheme.getFontSize(),
						readerLayout,
						readerTheme.getLineHeight(),
						metrics,
						bookInfo.getBookName(),
						bookInfo.getFilePath(),
						bookInfo.getAlias(),
						bookInfo.getReadCount());
				// A layout cancelled by a newer one keeps its pages to itself and reports nothing.
				if (!isInterrupted()) {
					currentPages = ctLayout.getPages();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				failed = true;
				handler.sendEmptyMessage(MSG_FAILED);
			}
			finally {
				// A failed attempt is reported once by the catch block. Otherwise the message sent
				// depends on whether currentPages holds pages after the attempt.
				if (!failed && !isInterrupted() && currentPages != null && currentPages.size() > 0) {
					handler.sendEmptyMessage(MSG_SUCCESS);
				}
				else if (!failed && !isInterrupted()) {
					handler.sendEmptyMessage(MSG_FAILED);
				}
			}

		}
	}

	/**
	 * performLongClick calls the view's long-click listener and returns whether it handled the
	 * click; only then does the gesture stop moving pages.
	 */
	private class LongPressTask implements Runnable {
		@Override
		public void run() {
			if (performLongClick()) {
				longPressed = true;  
			}

		}
	}
}
