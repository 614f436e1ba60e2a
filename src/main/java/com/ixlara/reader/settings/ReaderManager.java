/*
 * Process-wide settings and reading-session holder for the reader, reached through getInstance. It
 * keeps display options (night mode, scroll direction, font size, full screen, page number,
 * two-page layout, status bar) and session state (current chapter, jump, preload and feedback
 * flags, return URL) as plain fields with setters and getters. Five setters write and four getters
 * read the single currentChapter field, so any of these names can be mixed. release drops the
 * shared instance, and the next getInstance starts again from the defaults.
 */
package com.ixlara.reader.settings;

/**
 * 阅读器设置类
 */
public class ReaderManager {

    /**
     * Created lazily by getInstance and cleared by release.
     */
    private static ReaderManager instance;
    private String bookPath;

    private boolean nightMode = false;
    private boolean verticalScroll = false;
    /**
     * Default font size value 1, used until setFontSize is called.
     */
    private int fontSize = 1;
    private boolean fullScreen = false;
    private boolean showPageNumber = true;
    private boolean twoPage = false;

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    /**
     * Declared after its accessors; the status bar is shown by default.
     */
    private boolean showStatusBar = true;

    /**
     * 阅读会话状态：当前章节序号、翻页方向、跳转与预加载标志、返回网页地址
     */
    private int currentChapter;
    private boolean pendingJump;
    private boolean forward = true;
    private boolean chapterEnd;
    private boolean preloading;
    private boolean loadingPrevious;
    private boolean readTimeChanged;
    private boolean needFeedback;
    private boolean readerFlag;
    private String backUrl;

    private ReaderManager() {

    }

    public static ReaderManager getInstance() {
        // The lock on the class object means concurrent first callers get the same instance rather
        // than each building one.
        synchronized (ReaderManager.class) {
            if (instance == null) {
                instance = new ReaderManager();
            }
            return instance;
        }
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isVerticalScroll() {
        return verticalScroll;
    }

    public void release() {
        // Later getInstance calls build a new object with default values; references fetched
        // earlier still point to the old object and its state.
        instance = null;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isTwoPage() {
        return twoPage;
    }

    public void setTwoPage(boolean twoPage) {
        this.twoPage = twoPage;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setVerticalScroll(boolean verticalScroll) {
        this.verticalScroll = verticalScroll;
    }

    public void setShowPageNumber(boolean showPageNumber) {
        this.showPageNumber = showPageNumber;
    }

    public boolean isShowPageNumber() {
        return showPageNumber;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    /**
     * Same effect as setCurrentChapter, setChapterOrder, setCurrentOrder and saveChapterIndex:
     * each stores the chapter number in currentChapter.
     */
    public void setChapterIndex(int chapter) {
        this.currentChapter = chapter;
    }

    public void setCurrentChapter(int chapter) {
        this.currentChapter = chapter;
    }

    public void setChapterOrder(int chapter) {
        this.currentChapter = chapter;
    }

    public void setCurrentOrder(int chapter) {
        this.currentChapter = chapter;
    }

    public void saveChapterIndex(int chapter) {
        this.currentChapter = chapter;
    }

    /**
     * Like getCurrentChapterOrder, getCurrentChapterIndex and getCurrentProgress, returns the
     * value last stored by any of the chapter setters.
     */
    public int getCurrentOrder() {
        return currentChapter;
    }

    public int getCurrentChapterOrder() {
        return currentChapter;
    }

    public int getCurrentChapterIndex() {
        return currentChapter;
    }

    /**
     * 章节拖动条的位置即当前章节序号
     */
    public int getCurrentProgress() {
        return currentChapter;
    }

    public boolean hasPendingJump() {
        return pendingJump;
    }

    public void setPendingJump(boolean pendingJump) {
        this.pendingJump = pendingJump;
    }

    /**
     * 最近一次翻页是否向后(下一页)
     */
    public void setForward(boolean forward) {
        this.forward = forward;
    }

    /**
     * 向后翻页时页面从右向左翻动
     */
    public boolean isRightToLeft() {
        return forward;
    }

    public void setChapterEnd(boolean chapterEnd) {
        this.chapterEnd = chapterEnd;
    }

    public void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }

    public void setLoadingPrevious(boolean loadingPrevious) {
        this.loadingPrevious = loadingPrevious;
    }

    /**
     * 下一章节已预加载时就绪
     */
    public boolean isNextChapterReady() {
        // There is no separate ready field: this returns exactly what setPreloading last stored.
        return preloading;
    }

    public boolean isReadTimeChanged() {
        return readTimeChanged;
    }

    public void setReadTimeChanged(boolean readTimeChanged) {
        this.readTimeChanged = readTimeChanged;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public String getBackUrl() {
        return backUrl;
    }

    /**
     * Returns the same backUrl as getBackUrl, so setBackUrl sets both.
     */
    public String getJumpUrl() {
        return backUrl;
    }

    public void setNeedFeedback(boolean needFeedback) {
        this.needFeedback = needFeedback;
    }

    public void setReaderFlag(boolean readerFlag) {
        this.readerFlag = readerFlag;
    }
}
