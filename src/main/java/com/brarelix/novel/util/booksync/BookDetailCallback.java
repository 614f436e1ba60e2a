/*
 * Callback with start and finish hooks around either a BookDetailEntity with code and message, or
 * an ErrorVo.
 */
package com.brarelix.novel.util.booksync;

import com.brarelix.novel.model.BookDetailEntity;
import com.ixlara.corelibrary.vo.ErrorVo;

public interface BookDetailCallback {
    void onStart();
    void onSuccess(int code, String msg, BookDetailEntity detailEntity);
    void onError(ErrorVo errorVo);
    void onFinish();
}
