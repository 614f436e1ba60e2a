package com.ixlara.reader.settings;

/**
 * 阅读器设置类
 */
public class ReaderManager {

    /**
     * Shared instance; release() clears it, and the next getInstance() call builds a new one with
     * the default settings below.
     */
    private static ReaderManager instance;
    private String bookPath;

    private boolean nightMode = false;
    private boolean verticalScroll = false;
    /**
     * Stored as given; setFontSize applies no range check.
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

    private boolean showStatusBar = true;

    private ReaderManager() {

    }

    /**
     * Creation is locked on the class, so concurrent first calls share one instance.
     */
    public static ReaderManager getInstance() {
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

    /**
     * Only drops the shared reference; code holding the old object keeps its values.
     */
    public void release() {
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
}
