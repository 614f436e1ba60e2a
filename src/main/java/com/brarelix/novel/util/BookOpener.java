/*
 * Checks a book entity and opens the reading screen for it. A local book needs a book id, a book
 * path and a file that exists at that path; otherwise it shows a toast and passes the id to
 * IdCallback.onInvalid. A non-local book is opened only when its current chapter id is not empty
 * and not "0". In both valid cases ContentOpener hides the loader and starts BookContentActivity
 * with request code 1024, passing the entity in the bundle under "intent_entity".
 */
package com.brarelix.novel.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.brarelix.novel.R;
import com.brarelix.novel.activity.BookContentActivity;
import com.brarelix.novel.base.view.ToastUtil;
import com.brarelix.novel.base.view.BaseView;
import com.brarelix.novel.model.BookDetailEntity;

import java.io.File;

public class BookOpener {
    private BookDetailEntity entity;
    private boolean isLocal;
    private Activity activity;
    private IdCallback callback;

    public BookOpener(Activity activity, BookDetailEntity entity) {
        this.entity = entity;
        this.activity = activity;
    }

    /**
     * Passes the entity on synchronously, straight to the listener.
     */
    private void dispatchWhenReady(EntityCallback listener) {
        this.dispatchEntity(listener);
    }

    private void dispatchEntity(EntityCallback listener) {
        listener.onEntity(this.entity);
    }

    public void openBook(BaseView view, boolean in, IdCallback callback) {
        // Only ContentOpener.onEntity hides this loading state, once the screen has been launched.
        if (view != null) view.showLoading();
        isLocal = in;
        this.callback = callback;
        if (in) {
            if (TextUtils.isEmpty(this.entity.getBook_id()) || TextUtils.isEmpty(this.entity.getBook_path())) {
                ToastUtil.showToast(R.string.file_not_used);
                if (callback != null) {
                    callback.onInvalid(this.entity.getBook_id());
                }
                return;
            }
            // The path is already known to be non-empty here, so this only checks that the file
            // still exists on disk.
            if (!TextUtils.isEmpty(this.entity.getBook_path()) && !new File(this.entity.getBook_path()).exists()) {
                ToastUtil.showToast(R.string.file_not_used);
                if (callback != null) {
                    callback.onInvalid(this.entity.getBook_id());
                }
                return;
            }
            (new BookOpener.ContentOpener(view, callback)).onEntity(this.entity);
            return;
        } else if (!TextUtils.isEmpty(this.entity.getCurrent_chapter_id()) && !this.entity.getCurrent_chapter_id().equals("0")) {
            this.dispatchWhenReady(new BookOpener.ContentOpener(view, callback));
            return;
        }
    }

    /**
     * Declared as an inner class so it can use the outer activity; the callback it is given is not
     * stored.
     */
    class ContentOpener implements BookOpener.EntityCallback {
        private BaseView loader;

        public ContentOpener(BaseView view, IdCallback callback) {
            this.loader = view;
        }

        @Override
        public void onEntity(BookDetailEntity entity) {
            if (this.loader != null) this.loader.hideLoading();
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent_entity", entity);
            ActivityLauncher.startActivityWithTransition(activity, BookContentActivity.class, 1024, bundle, null);
            // Zero enter and exit animations turn off the transition for this launch.
            activity.overridePendingTransition(0, 0);
        }
    }

    public interface EntityCallback {
        void onEntity(BookDetailEntity entity);
    }

    /**
     * Receives the book id of an entity that failed the local checks.
     */
    public interface IdCallback {
        void onInvalid(String bookId);
    }
}
