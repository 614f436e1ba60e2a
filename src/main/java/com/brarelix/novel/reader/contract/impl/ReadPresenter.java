/*
 * Presents a book in the reader by turning open, previous, next and preload requests into chapter
 * data for a BookDetailView. Each request enters fetchChapter, which uses the mode and chapter
 * order to pick a path: open reads the current chapter already held in the BookDetailEntity
 * through showChapter, while previous, next and preload call the chapterDetail API. Every path
 * fills a fresh StorageConfig and ends in dispatchChapter, which hands it to the view method for
 * that mode, mostly after a short Handler delay. Flags such as pending jump, preloading, loading
 * previous and the current order are set on the shared ReaderManager singleton as chapters arrive.
 * Server error codes from a next-page fetch send the user to login, purchase or recharge screens.
 */
package com.brarelix.novel.reader.contract.impl;

import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.os.Handler;

import com.brarelix.novel.ApiUrls;
import com.brarelix.novel.R;
import com.brarelix.novel.activity.BuyShortStoryActivity;
import com.brarelix.novel.activity.CommonWebActivity;
import com.brarelix.novel.activity.WebLoginActivity;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.model.BookDetailEntity;
import com.brarelix.novel.model.ChapterDetailModel;
import com.brarelix.novel.module.bookcontent.activity.RecommendNovelActivity;
import com.brarelix.novel.presenter.CustomApi;
import com.brarelix.novel.presenter.CustomApiClient;
import com.brarelix.novel.reader.contract.ReadContract;
import com.brarelix.novel.presenter.book.view.BookDetailView;
import com.brarelix.novel.util.BitmapFileSaver;
import com.brarelix.novel.util.booksync.BookPathManager;
import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.reader.ReaderSettings;
import com.ixlara.reader.animation.PageAnimation;
import com.ixlara.reader.settings.ReaderManager;
import com.ixlara.reader.model.book.BookInfo;
import com.ixlara.reader.model.book.StorageConfig;
import com.ixlara.reader.view.PageBitmapCache;
import com.ixlara.reader.widget.ReaderWidget;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

public class ReadPresenter implements ReadContract {

    /**
     * Request modes passed through fetchChapter, requestChapter and the observer; dispatchChapter
     * maps each one to a different view call.
     */
    private final int MODE_OPEN = 0;
    private final int MODE_PREVIOUS = 1;
    private final int MODE_PRELOAD = 2;
    private final int MODE_NEXT = 3;
    /**
     * The ReaderManager singleton, shared with the rest of the reader; this presenter sets
     * preloading, loading-previous and current-order state on it.
     */
    ReaderManager readerConfig;
    Context context;
    BookDetailView view;
    BookDetailEntity book;

    public ReadPresenter(Context context, BookDetailEntity book, BookDetailView bookContentView, String currentOrderId) {
        // Every result is delivered through the view, so a null view is rejected at construction
        // time rather than on the first callback.
        if (bookContentView == null)
            throw new RuntimeException("must implement BookContentView");

        this.view = bookContentView;
        this.context = context;
        this.book = book;
        this.readerConfig = ReaderManager.getInstance();
    }

    @Override
    public void preloadChapter(int order) {
        // Sent with an empty chapter id and read position 0; the server is asked by order alone,
        // and only orders above 1 lead to a request.
        fetchChapter(MODE_PRELOAD, null, "", order, 0, null, book);
    }

    /**
     * Builds the cache path for one chapter, e.g. book "42", chapter 7 gives <saveDir>/42/42_c7;
     * calling getBookDir here also creates the book folder if it is missing.
     */
    public String getChapterCachePath(String bookId, int chapterId) {
        String chapterDir = getBookDir(bookId) + File.separator + bookId + "_c" + chapterId;
        return chapterDir;
    }

    final void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void openBook() {
        // Copies the entity's fields into the BookInfo that the view receives with the first
        // chapter in MODE_OPEN.
        BookInfo bookInfo = new BookInfo();
        bookInfo.setBookId(book.getAuthor());
        bookInfo.setAuthor(book.getBook_name());
        bookInfo.setFileName(book.getBook_id());
        bookInfo.setReadCount(book.getIsLocal());
        bookInfo.setAlias(book.getLinkFilePath());
        bookInfo.setStatus(book.getChapter_count());
        bookInfo.setPublisher(book.getFirst_chpaterid());
        // Local books (isLocal 1) are read from the book path; all others use the cache path for
        // the same book id.
        if (book.getIsLocal() == 1) {
            bookInfo.setFilePath(BookPathManager.getInstance().getBookPath(book.getBook_id()));
        } else {
            bookInfo.setFilePath(BookPathManager.getInstance().getCachePath(book.getBook_id()));
        }
        ReaderManager.getInstance().setPendingJump(true);//阅读器成功打开之前，设置打开锁
        // Starts from the chapter and position stored on the entity, with read position 1, and
        // always takes the showChapter path because the mode is MODE_OPEN.
        fetchChapter(MODE_OPEN, bookInfo, book.getCurrent_chapter_id(), book.getCurrent_chapter_index(), 1, null, book);
    }

    /**
     * Loads the chapter with the given order as the previous one; order 0 is ignored.
     */
    @Override
    public void loadChapter(String cid, int order) {
        // Order 0 is rejected here; fetchChapter itself does nothing for orders below 1 anyway.
        if (order == 0) return;
        fetchChapter(MODE_PREVIOUS, null, cid, order, 0, null, book);
    }

    @Override
    public void switchPage(String cid, int order, int readpos, PageBitmapCache.PageType pageType) {
        // Loading is shown before the fetch and hidden by the observer or by requestChapter's
        // end-of-book branch.
        view.showLoading();
        if (pageType == PageBitmapCache.PageType.PREVIOUS) {
            fetchChapter(MODE_PREVIOUS, null, cid, order, readpos, pageType, book);
        } else if (pageType == PageBitmapCache.PageType.INIT || pageType == PageBitmapCache.PageType.NEXT) {
            fetchChapter(MODE_NEXT, null, cid, order, readpos, pageType, book);
        }
    }

    @Override
    public void applyPageAnimation(ReaderWidget readerWidget, int animation) {
        /*
         * 设置动画效果
         */
        if (readerWidget != null) {
            // Value 1 selects SHIFT and 2 selects CURL; any other value leaves the widget's
            // current animation unchanged.
            switch (animation) {
                case 1:// covered
                    readerWidget.setAnimationType(PageAnimation.AnimationType.SHIFT);
                    break;
                case 2: // curled
                    readerWidget.setAnimationType(PageAnimation.AnimationType.CURL);
                    break;
            }
        }
    }

    @Override
    public float getFontSize(int selectFontSize) {
        // Reads the stored text size from ReaderSettings for the presenter's context.
        return ReaderSettings.getTextSize(context);
    }

    @Override
    public void start() {
        openBook();
    }

    public String getBookDir(String bookId) {
        // Uses mkdir, which creates only the last folder, so the save directory returned by
        // BitmapFileSaver must already exist.
        String dir = BitmapFileSaver.getSaveDir() + File.separator + bookId;
        File cacheDir = new File(dir);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        return dir;
    }

    private void fetchChapter(final int mode, final BookInfo bookInfo, final String cid,
                              final int order, final int readpos, final PageBitmapCache.PageType pageType,
                              final BookDetailEntity bookDetailEntity) {

        // The path and a fresh StorageConfig are made for every call, so each request fills its
        // own config object.
        final String pathBase = getChapterCachePath(bookDetailEntity.getBook_id(), order);
        final StorageConfig storage = new StorageConfig();
        // Routing: preload with order above 1 fetches here; previous and next go to
        // requestChapter; open goes to showChapter. A preload for order 1, and any order below 1,
        // leads to no action.
        if (order > 1 && mode == MODE_PRELOAD) {
            CustomApi api = CustomApiClient.getInstance().getCustomApi();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("novel_id", bookDetailEntity.getBook_id());
            map.put("order", String.valueOf(order));
            map.put("is_preloading", "1");
            // The request runs on the io scheduler and its result is delivered on the Android main
            // thread, so the view calls below run on the UI thread.
            api.chapterDetail(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ChapterDetailModel>() {

                        @Override
                        public void onComplete() {

                        }


                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(final ChapterDetailModel ret) {
                            // Responses with a non-zero code, and network errors, are dropped
                            // silently for preloads.
                            if (ret.code == 0) {
                                // Marks the reader as preloading before the chapter is handed to
                                // the view as a NEXT page.
                                readerConfig.setPreloading(true);
                                storage.setDirectory(pathBase);
                                storage.setSuffix(ret.data.chapter.id);
                                // The server's chapter order fills the mode slot, with order - 1
                                // and order + 1 in the two neighbouring fields; for order 5 these
                                // are 5, 4 and 6.
                                storage.setMode(ret.data.chapter.order);
                                storage.setMaxFileSize(ret.data.chapter.order - 1);
                                storage.setBufferSize(ret.data.chapter.order + 1);
                                storage.setTempDir(ret.data.chapter.content.content);
                                storage.setPrefix(ret.data.chapter.name);
                                storage.setRetryCount(0);

                                // A mode of 0 or less, taken from the server's chapter order,
                                // counts as a failed fetch: the chapter is marked not ready and
                                // the view reloads the book's current chapter.
                                if (storage.getMode() <= 0) {
                                    ToastUtil.showToast(context.getResources().getString(R.string.bookcontent_geterror));
                                    BitmapFileSaver.setChapterReady(pathBase, false);
                                    view.loadPage(bookDetailEntity.getCurrent_chapter_id(), order);
                                    return;
                                }
                                if (bookDetailEntity.getIsLocal() == 1) {
                                    dispatchChapter(mode, bookInfo, storage);
                                } else {
                                    dispatchChapter(mode, bookInfo, storage);
                                }
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }
                    });
        } else if (order > 1) {
            if (mode == MODE_PREVIOUS || mode == MODE_NEXT) {
                if (mode == MODE_PREVIOUS) {
                    requestChapter(mode, order, pageType, storage, pathBase);
                } else {
                    requestChapter(mode, order, pageType, storage, pathBase);
                }
            } else if (mode == MODE_OPEN) {
                showChapter(storage, pathBase, cid, order, readpos, mode, bookInfo);
            }
        } else if (order == 1) { // first chapter
            if (mode == MODE_OPEN) {
                showChapter(storage, pathBase, cid, order, readpos, mode, bookInfo);
            } else if (mode == MODE_PREVIOUS) {
                requestChapter(mode, order, pageType, storage, pathBase);
            } else if (mode == MODE_NEXT) {
                requestChapter(mode, order, pageType, storage, pathBase);
            }
        }
    }

    /**
     * Fills the storage with the book's current chapter and shows it after a delay.
     */
    private void showChapter(StorageConfig storage, String pathBase, String cid, int order, int readpos, final int mode, final BookInfo bookInfo) {
        // Uses the same slot layout as the server path: order 3 gives mode 3, max file size 2 and
        // buffer size 4, with the read position stored as the retry count.
        storage.setDirectory(pathBase);
        storage.setSuffix(cid);
        storage.setMode(order);
        storage.setMaxFileSize(order - 1);
        storage.setBufferSize(order + 1);
        storage.setTempDir(book.getContent());
        storage.setRetryCount(readpos);
        storage.setPrefix(book.getCurrent_chapter_name());
        if (book.getIsLocal() == 1) {//本地
            // The new Handler binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread; the view is updated after one second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchChapter(mode, bookInfo, storage);
                }
            }, 1000);
        } else {//网络
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchChapter(mode, bookInfo, storage);
                    // Network books also load the chapter before this one once the current chapter
                    // is shown; order 5 triggers a MODE_PREVIOUS fetch of order 4, while order 1
                    // has no chapter before it.
                    if (order >= 2) {
                        fetchChapter(MODE_PREVIOUS, null, "", order - 1, 0, null, book);
                    }
                }
            }, 1000);
        }
    }

    /**
     * 往前或往后翻页
     */
    private void requestChapter(final int mode, final int order,
                                final PageBitmapCache.PageType pageType, final StorageConfig storage,
                                final String pathBase) {
        // An order past the chapter count opens the recommendation screen and makes no request;
        // with 20 chapters, a request for order 21 ends here.
        if (order > book.getChapter_count()) { //arrive to the big end
            hideLoading();
            Intent intent = new Intent(context, RecommendNovelActivity.class);
            intent.putExtra("novel_id", book.getBook_id());
            intent.putExtra("novel_name", book.getBook_name());
            // 书籍是否完结
            intent.putExtra("is_end", book.isIs_end());
            context.startActivity(intent);
            return;
        }

        CustomApi api = CustomApiClient.getInstance().getCustomApi();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("novel_id", book.getBook_id());
        map.put("order", String.valueOf(order));
        int is_preloading = 0;
        // The is_preloading flag is 0 only for MODE_NEXT; the observer uses it so that only
        // next-page failures open the login screen.
        if (mode == MODE_NEXT) {
            is_preloading = 0;
            map.put("is_preloading", "0");
        } else {//上一页
            is_preloading = 1;
            map.put("is_preloading", "1");
        }
        api.chapterDetail(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ChapterDetailObserver(this, pageType, storage, pathBase, mode, order, is_preloading));
    }

    /**
     * Receives one chapterDetail response for requestChapter and keeps the request's mode, order,
     * page type, storage and path so the reply can be applied to the right page.
     */
    class ChapterDetailObserver implements Observer<ChapterDetailModel> {
        final ReadPresenter presenter;
        final PageBitmapCache.PageType pageType;
        final StorageConfig storage;
        final String pathBase;
        final int mode;
        final int order;
        final int is_preloading;

        ChapterDetailObserver(ReadPresenter presenter, PageBitmapCache.PageType pageType, StorageConfig storage, String pathBase, int mode, int order, int is_preloading) {
            this.presenter = presenter;
            this.pageType = pageType;
            this.storage = storage;
            this.pathBase = pathBase;
            this.mode = mode;
            this.order = order;
            this.is_preloading = is_preloading;
        }


        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable e) {
            // Loading is hidden on every error; only an error whose message is exactly "HTTP 401
            // Unauthorized" on a non-preloading request opens the web login page.
            hideLoading();
            if (e.getMessage() != null && e.getMessage().equals("HTTP 401 Unauthorized") && is_preloading == 0) { //登录授权失败
                Intent intent = new Intent(presenter.context, WebLoginActivity.class);
                intent.putExtra("JUMP_URL", ApiUrls.apiBaseUrl + ApiUrls.loginPath);
                presenter.context.startActivity(intent);
            }
        }

        @Override
        public void onNext(final ChapterDetailModel ret) {
            if (ret.code == 0) {
                int readpos = 0;//default to start pos
                // The start position depends on direction: NEXT and INIT start at 0, while
                // PREVIOUS starts at the last character, so content of 3000 characters gives 2999.
                if (this.pageType != null) {
                    if (this.pageType == PageBitmapCache.PageType.NEXT) {
                        readpos = 0;//next start to 0
                    } else if (this.pageType == PageBitmapCache.PageType.PREVIOUS) {
                        readpos = ret.data.chapter.content.content.length() - 1;//consider end
                    }
                }
                storage.setDirectory(pathBase);
                storage.setSuffix(ret.data.chapter.id);
                storage.setMode(ret.data.chapter.order);
                storage.setMaxFileSize(ret.data.chapter.order - 1);
                storage.setBufferSize(ret.data.chapter.order + 1);
                storage.setTempDir(ret.data.chapter.content.content);
                storage.setPrefix(ret.data.chapter.name);
                // Only MODE_PREVIOUS uses the computed position and sets the loading-previous
                // flag; MODE_NEXT always starts the chapter at position 0.
                if (mode == MODE_NEXT) {
                    storage.setRetryCount(0);
                } else if (mode == MODE_PREVIOUS) {
                    readerConfig.setLoadingPrevious(true);
                    storage.setRetryCount(readpos);
                }
                if (storage.getMode() <= 0) {
                    ToastUtil.showToast(context.getResources().getString(R.string.bookcontent_geterror));
                    BitmapFileSaver.setChapterReady(pathBase, false);
                    // After a failed fetch, only a next-page request reloads the current chapter;
                    // a previous-page request just shows the toast and stops.
                    if (mode == MODE_NEXT) {
                        view.loadPage(book.getCurrent_chapter_id(), order);
                    }
                    return;
                }
                if (mode == MODE_NEXT) {
                    // The current order is set before the delayed display, so a later purchase or
                    // recharge screen receives the order of the last chapter reached by paging
                    // forward.
                    ReaderManager.getInstance().setCurrentOrder(order); //下一页加载
                }
                if (book.getIsLocal() == 1) {
                    // Local and remote books both dispatch after 500 ms, while hideLoading below
                    // runs at once, before the chapter reaches the view.
                    new Handler().postDelayed(new LocalChapterShowTask(this), 500);
                } else {
                    new Handler().postDelayed(new RemoteChapterShowTask(this), 500);
                }
                hideLoading();
            } else {
                if (mode == MODE_OPEN || mode == MODE_NEXT) {
                    ToastUtil.showToast(ret.msg);
                }
                // Server codes: 10001 opens the purchase screen, 4001 opens recharge for long
                // books or purchase for short ones, and 2003 only hides loading; the screens open
                // only for next-page requests.
                if (ret.code == 10001) {
                    if (mode == MODE_NEXT) {
                        Intent intent = new Intent(context, BuyShortStoryActivity.class);
                        intent.putExtra("novel_id", book.getBook_id());
                        intent.putExtra("novel_name", book.getBook_name());
                        intent.putExtra("novel_price", ret.price);
                        intent.putExtra("current_order", readerConfig.getCurrentOrder());
                        intent.putExtra("lock_order", order);
                        context.startActivity(intent);
                    }
                } else if (ret.code == 4001) {
                    if (mode == MODE_NEXT) {
                        if (book.isIs_long()) {
                            Intent intent = new Intent(context, CommonWebActivity.class);
                            String jump_url = ApiUrls.apiBaseUrl + "/Recharge?backStr=Read&novelId=" + book.getBook_id() + "&order=" + readerConfig.getCurrentOrder();
                            Logger.log("Reader", "CurrentChapterIndex-->" + readerConfig.getCurrentOrder());
                            intent.putExtra("JUMP_URL", jump_url);
                            context.startActivity(intent);
                            ((Activity) context).finish(); //关闭阅读器
                        } else {

                            Intent intent = new Intent(context, BuyShortStoryActivity.class);
                            intent.putExtra("novel_id", book.getBook_id());
                            intent.putExtra("novel_name", book.getBook_name());
                            intent.putExtra("novel_price", ret.price);
                            intent.putExtra("current_order", presenter.readerConfig.getCurrentOrder());
                            intent.putExtra("lock_order", order);
                            context.startActivity(intent);
                        }
                    }
                } else if (ret.code == 2003) {
                    hideLoading();
                }
            }
        }

        /**
         * Runs the delayed dispatch for a local book, passing a null BookInfo because only
         * MODE_OPEN reads it, and that mode always goes through showChapter.
         */
        class LocalChapterShowTask implements Runnable {
            final ChapterDetailObserver observer;

            LocalChapterShowTask(ChapterDetailObserver observer) {
                this.observer = observer;
            }

            @Override
            public void run() {
                observer.presenter.dispatchChapter(observer.mode, null, observer.storage);
            }
        }

        class RemoteChapterShowTask implements Runnable {
            final ChapterDetailObserver observer;

            RemoteChapterShowTask(ChapterDetailObserver observer) {
                this.observer = observer;
            }

            @Override
            public void run() {
                observer.presenter.dispatchChapter(observer.mode, null, observer.storage);
            }
        }
    }

    /**
     * Connects every load path to the view: open shows the whole book with its BookInfo, previous
     * and preload show a chapter with the menu as a PREVIOUS or NEXT page, and next shows a
     * chapter directly.
     */
    final void dispatchChapter(final int mode, final BookInfo bookInfo, final StorageConfig storage) {
        switch (mode) {
            case MODE_OPEN:
                view.showContent(bookInfo, storage);
                break;
            case MODE_PREVIOUS:
                view.showChapterWithMenu(storage, PageBitmapCache.PageType.PREVIOUS);
                break;
            case MODE_PRELOAD:
                view.showChapterWithMenu(storage, PageBitmapCache.PageType.NEXT);
                break;
            case MODE_NEXT:
                view.showChapter(storage);
                break;
        }
    }
}
