/*
 * Wraps the Observable of one API call for a screen. The work runs on the io scheduler, results
 * come back on the main thread, and the stream is tied to the host's lifecycle so that it stops
 * when the host ends. Each emitted model goes to dataView.onDataLoaded, and a failure goes to
 * dataView.onError.
 */
package com.brarelix.novel.common.presenter;

import com.brarelix.novel.base.view.BaseView;
import com.brarelix.novel.base.view.DataView;
import com.brarelix.novel.data.model.BaseModel;
import com.trello.rxlifecycle3.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs an API call off the main thread, bound to the host's lifecycle, and hands the parsed model
 * or the failure to the host's DataView on the main thread.
 */
public abstract class BasePresenter {

    protected final LifecycleProvider<?> host;
    protected final DataView dataView;
    protected final BaseView baseView;

    public BasePresenter(LifecycleProvider<?> host, DataView dataView, BaseView baseView) {
        this.host = host;
        this.dataView = dataView;
        this.baseView = baseView;
    }

    protected <T extends BaseModel> void request(Observable<T> observable) {
        // bindToLifecycle ends the stream at the host's matching end event, so after that point
        // neither onDataLoaded nor onError is called on the screen.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(host.<T>bindToLifecycle())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(T model) {
                        // Every model is passed on, including one whose code is not 0, so the
                        // DataView must check code itself.
                        dataView.onDataLoaded(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dataView.onError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
