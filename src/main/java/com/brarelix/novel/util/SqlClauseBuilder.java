/*
 * Builds WHERE and ORDER BY fragments for local database queries by string concatenation. String
 * values go through escape before being placed inside quotes; int values are inserted as they are.
 * Most public fragments begin with a space so callers can join them to other text.
 */
package com.brarelix.novel.util;

public class SqlClauseBuilder {

    // Doubles single quotes so a value cannot end the quoted SQL literal
    private static String escape(String value) {
        // Example: O'Neil becomes O''Neil. A null stays null, and concatenation then writes the
        // four letters null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    public static String bookChapterClause(String bookId, int chapterIndex) {
        return " book_id = '" + escape(bookId) + "' and chapter_index = '" + chapterIndex + "' order by start_index asc";
    }

    public static String bookIdEqualsClause(String bookId) {
        return " bookId = '" + escape(bookId) + "' ";
    }

    public static String bookIdColumnClause(String bookId) {
        return " book_id = '" + escape(bookId) + "' ";
    }

    public static String cidClause(String cid) {
        return " cid = '" + escape(cid) + "' ";
    }

    public static String contentIdClause(String contentId) {
        return " content_id = '" + escape(contentId) + "' ";
    }

    public static String keywordClause(String keyword) {
        return " keyword = '" + escape(keyword) + "' ";
    }

    public static String textClause(String text) {
        return "text = '" + escape(text) + "'";
    }

    /**
     * Both offset bounds are inclusive: start 10 and end 20 match offsets 10 through 20.
     */
    public static String contentOffsetRangeClause(String contentId, String chapterId, int startChapterOffset, int endChapterOffset) {
        return " content_id = '" + escape(contentId)
                + "' and chapter_id = '" + escape(chapterId)
                + "' and chapter_offset >=" + startChapterOffset
                + " and chapter_offset <=" + endChapterOffset;
    }

    public static String contentChapterIndexClause(String contentId, int chapterIndex) {
        return " content_id = '" + escape(contentId)
                + "' and chapter_index = '" + chapterIndex + "'";
    }

    public static String contentChapterOffsetClause(String contentId, String chapterId, int chapterOffset) {
        return " content_id = '" + escape(contentId)
                + "' and chapter_id = '" + escape(chapterId)
                + "' and chapter_offset =" + chapterOffset;
    }

    public static String bookChapterStartIndexClause(String bookId, int chapterIndex, int startIndex) {
        return " book_id = '" + escape(bookId) + "' and chapter_index = '" + chapterIndex + "' and start_index =" + startIndex;
    }

    /**
     * Per-book table name: bookId 42 gives book_catalog_42.
     */
    public static String bookCatalogTableName(String bookId) {
        return "book_catalog_" + bookId;
    }

    /**
     * Pages are 20 chapters wide, each a window open below and closed above. Ascending, page 2
     * gives 20 to 40. Any other order counts back from count: count 95 and page 1 give 75 to 95,
     * while page 5 gives -5 to 15, a final partial page. order is appended verbatim and must not
     * be null.
     */
    public static String chapterPageOrderClause(String order, int page, int count) {
        int start = 0;
        int end = 0;
        if (order.equals("asc")) {
            start = (page - 1) * 20;
            end = page * 20;
        } else {
            start = count - page * 20;
            end = count - (page - 1) * 20;
        }
        return "chapterIndex > " + start + " and chapterIndex <= " + end + " group by chapterIndex order by chapterIndex " + order;
    }

    /**
     * Selects rows whose isLocal and is_upload are both 0 and whose current_read_time is at least
     * 1000.
     */
    public static String localUnuploadedClause() {
        return " isLocal == 0 and is_upload = 0 and current_read_time >= 1000";
    }

    /**
     * True sorts descending; false leaves the default ascending order. The three methods below
     * follow the same rule.
     */
    public static String markTimeOrderClause(boolean bar) {
        if (bar) {
            return " mark_time DESC ";
        } else {
            return " mark_time ";
        }
    }

    public static String readProgressOrderClause(boolean bar) {
        if (bar) {
            return " readProgressbar DESC ";
        } else {
            return " readProgressbar ";
        }
    }

    public static String timeOrderClause(boolean bar) {
        if (bar) {
            return " time DESC ";
        } else {
            return " time ";
        }
    }

    public static String updateTimeOrderClause(boolean bar) {
        if (bar) {
            return " update_time DESC ";
        } else {
            return " update_time ";
        }
    }
}
