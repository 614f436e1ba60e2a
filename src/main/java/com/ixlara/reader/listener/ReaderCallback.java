/*
 * Callback set through which the reader reports to its host: saved progress, source and chapter
 * changes, downloaded chapter parts, touched elements, page readiness and page changes, loading
 * state and errors. Seven of the nine methods take the book id first. onReaderError receives the
 * failure as a ReaderException value rather than having it thrown to the host.
 */
package com.ixlara.reader.listener;

import com.ixlara.reader.exception.ReaderException;
import com.ixlara.reader.model.element.ReaderElement;
import com.ixlara.reader.view.ReaderEvent;

import java.util.List;

public interface ReaderCallback {

    void onProgressSaved(String bookId, String lastChapter);

    void onSourceChanged(String bookId, String lastChapter, int position);

    void onChapterDownloaded(String bookId, String lastChapter, int partIndex, String content);

    void onElementsTouched(String bookId, String content, List<ReaderElement> elements, ReaderEvent event);

    void onPageReady(String bookId, int chapterIndex, int offset, int arg2, int arg3, int arg4, boolean arg5, String arg6);

    void onPageChanged(String bookId, int chapterIndex, int offset, String arg3);

    void onLoadingChanged(boolean loadingStart);

    void onReaderError(ReaderException error);

    void onChapterSwitched(String bookId, String userId, int position);
}
