package com.brarelix.novel.base.view;

import com.brarelix.novel.data.model.BaseModel;

/**
 * Receives what a presenter request delivers: the parsed response model, or the failure.
 */
public interface DataView {

    /**
     * Receives every model, including those whose code is not 0.
     */
    void onDataLoaded(BaseModel data);

    void onError(Throwable e);
}
