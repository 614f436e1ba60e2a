/*
 * Splits a plain-text book into chapters by matching Chinese volume and chapter headings, builds a
 * catalog JSON string of chapter ids and names, and writes it to a file named "catalog" in the
 * book path. analyzeBook sets the per-book fields and the executor, then calls buildCatalog, which
 * reads the text, collects ChapterMark entries through findChapterHeadings, emits one JSON entry
 * per mark and submits one task per chapter. parseTextFile and parseLineByLine build catalogJson
 * instead through appendChapter, counting ids in chapterNo. All parsing state lives in instance
 * fields that each call overwrites, so one instance parses one book at a time.
 */
package com.ixlara.reader.catalog;

import android.text.TextUtils;

import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.corelibrary.utils.TextHelper;
import com.ixlara.reader.model.ChapterMark;
import com.ixlara.reader.guard.ReaderUtils;
import com.ixlara.reader.model.book.BookInfo;
import com.ixlara.reader.epub.BookNameHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogParser {

    /**
     * bookName comes from the file name and is the fallback title for any chapter without a
     * heading.
     */
    private String bookPath , bookId , bookName;
    private String firstChapterId;

    /**
     * Ordered by match position; buildCatalog clears it each run.
     */
    private ArrayList<ChapterMark> chapters = new ArrayList();

    private ExecutorService executor;
    /**
     * Next cid that appendChapter writes; parsers decrement it at the end so it holds the last id
     * written.
     */
    private int chapterNo = 0;
    /**
     * Every entry is appended with a trailing comma, and closing the list removes the last comma.
     */
    private String catalogJson = null;

    /**
     * Line-by-line parser state: pendingTitle is set when a line looks like a heading and is
     * consumed by startNewChapter.
     */
    private String currentTitle,chapterBody,pendingTitle;

    public CatalogParser() {
    }

    /**
     * 按卷、章标记解析整本文本，生成目录 JSON。
     *
     * @param bookFile 书籍文件
     */
    private void parseTextFile(File bookFile) throws Exception {
        String str = TextHelper.readFileText(bookFile);

        // Marks "卷" plus one numeral as a volume heading by inserting a single § before it. The
        // title after it may not start with §, with punctuation from the set, or with a quote, and
        // runs at most 31 characters to the line break.
        String vPartter = "(\\s*)(卷[壹贰叁肆伍陆柒捌玖拾佰仟万〇两一二三四五六七八九十百千零0-9])[ 　：:]*([^§；，,;。！、\"][^\\r|\\n]{0,30})([\\r\\n\\t]+)";
        Pattern ptxtV = Pattern.compile(vPartter);
        Matcher mtxtV = ptxtV.matcher(str);
        if (mtxtV.find()) {
            str = mtxtV.replaceAll("$1§$2 $3$4");
        }
        //处理第X卷
        String txtPartter = "(\\s*)(第[壹贰叁肆伍陆柒捌玖拾佰仟万〇两一二三四五六七八九十百千零0-9]+卷)[ 　：:]*([^§；，,;。！、\"][^\\r|\\n]{0,30})([\\r\\n\\t]+)";
        Pattern ptxt = Pattern.compile(txtPartter);
        Matcher mtxt = ptxt.matcher(str);
        if (mtxt.find()) {
            str = mtxt.replaceAll("$1§$2 $3$4");
        }


        // Chapter headings get a double §§ marker, and the split pattern below keys only on §§.
        // Volume markers get a single §.
        String zPartter = "(\\s*)(第[壹贰叁肆伍陆柒捌玖拾佰仟万〇两一二三四五六七八九十百千零0-9]+[章节回集计])[ 　：:]*([^§；，,;。！、\"]{0,30})([\\r\\n\\t]+)";
        Pattern pc = Pattern.compile(zPartter);
        Matcher mc = pc.matcher(str);
        if (mc.find()) {
            str = mc.replaceAll("$1§§$2 $3$4");
        }

        // Bare numbered headings count only after a blank line in CRLF text.
        String orderPartter = "(\\r\\n\\r\\n{1,4})([序壹贰叁肆伍陆柒捌玖拾佰仟万〇两0-9一二三四五六七八九十零]+)\\s*([^§；，,;。！、\"]{0,30})([\\r\\n]+)";
        Pattern porder = Pattern.compile(orderPartter);
        Matcher mordert = porder.matcher(str);
        if (mordert.find()) {
            str = mordert.replaceAll("$1§$2 $3$4");
        }


        str = str.replace("　", "");
        // Group 1 is any text between single § markers and the §§, group 2 is the rest of the
        // heading line, and group 3 is the body up to the next §.
        Pattern p = Pattern.compile("§*([^§\\r\\n]*)§§([^§\\r\\n]+)?([^§]+)");
        Matcher m = p.matcher(str);
        chapterNo = 1;

        catalogJson = "{\"totalSize\":\"0\",\"chapterList\":[";

        if (m.find()) {

            // Text before the first heading becomes a chapter titled bookName. The substring stops
            // one character short of the match start.
            int firstposition = m.start();
            if (firstposition > 0) {
                String fisrtStr = str.substring(0, firstposition - 1);
                addWholeTextChapter(fisrtStr);
            }
            appendChapterFromMatch(m);
            while (m.find()) {
                appendChapterFromMatch(m);
            }
            chapterNo--;
        } else {
            // Without any §§ heading, the whole text is one chapter titled bookName.
            appendChapter(bookName, str);
            chapterNo--;
        }

        // Both branches append at least one entry, so the character removed here is always a
        // comma.
        catalogJson = catalogJson.substring(0, catalogJson.length() - 1);
        catalogJson = catalogJson + "]}";

    }


    private void addWholeTextChapter(String content) {
        appendChapter(bookName, content);
    }

    /**
     * Returns null after logging if any step throws. On success the BookInfo holds bookName as
     * author, firstChapterId as publisher, bookId as file name and the chapter count as status.
     */
    public BookInfo analyzeBook(File file, String filePath, String id) {
        BookInfo book;
        try {
            executor = Executors.newCachedThreadPool();
            String singleName = BookNameHelper.getFileName(BookNameHelper.stripExtension(file.getName()));
            bookName = singleName;
            bookId = id;
            bookPath = filePath;

            Logger.debug("BookName:%s" , bookName);
            Logger.debug("BookId:%s" , bookId);
            Logger.debug("BookPath:%s" , bookPath);

            buildCatalog(file);
            Logger.debug("analysisTxt finish");
            book = new BookInfo();
            book.setAuthor(bookName);
            book.setPublisher(firstChapterId);
            book.setFileName(bookId);
            book.setStatus(chapters.size());
            book.setReadCount(1);
        } catch (Exception e) {
            Logger.debug("TXT readBook:%s" , e.toString());
            e.printStackTrace();
            return null;
        }
        return book;
    }


    private void buildCatalog(File file) throws Exception {
        long startTime = System.currentTimeMillis();
        Logger.debug("StringFactory _getBigFileString start:%s", startTime);
        // The leading space lets a heading on the file's first line satisfy the pattern's required
        // leading whitespace. Offsets found later are relative to this padded string.
        String str = " " + TextHelper.readFileAsString(file);
        Logger.debug("counts:%s", str.length());

        chapters.clear();
        // The whole text is matched as one piece, so a heading is found wherever it falls.
        findChapterHeadings(str, 0);

        // With no headings found, one mark titled bookName at 0, 0 stands for the whole book.
        if (chapters.size() == 0) {
            ChapterMark chapterMark = new ChapterMark(bookName, 0, 0);
            chapters.add(chapterMark);
        } else if (chapters.get(0).getPageIndex() > 1) {
            ChapterMark chapterMark = new ChapterMark(bookName, 0, 0);
            chapters.add(0, chapterMark);
        }

        catalogJson = "{\"totalSize\":\"0\",\"chapterList\":[";
        // Ids are 1-based, and prev/next ids are empty at the ends. Example: with three marks, i 0
        // gives cid 1 with prev "" and next "2", and i 2 gives cid 3 with prev "2" and next "".
        for (int i = 0; i < chapters.size(); i++) {
            ChapterMark chapterMark = chapters.get(i);
            ChapterMark nextchapterMark = null;
            int chapterId = i + 1;
            if (chapterId == 1) {
                firstChapterId = String.valueOf(chapterId);
            }
            String preChapterId = "";
            String nextChapterId = "";
            if (i > 0)
                preChapterId = String.valueOf(chapterId - 1);
            if (i < chapters.size() - 1) {
                // Index chapterId equals i + 1, the following mark.
                nextchapterMark = chapters.get(chapterId);
                nextChapterId = String.valueOf(chapterId + 1);
            }

            // Titles are escaped so a quote or backslash in a title stays valid in the JSON.
            catalogJson = catalogJson + "{\"cid\":\"" + chapterId + "\",\"chapterName\":\"" + escapeJson(chapterMark.getTitle()) + "\",\"chapterIndex\":" + chapterId + "}";
            catalogJson = catalogJson + ",";

            int chapter_start;
            int chapter_end;
            chapter_start = chapterMark.getOffset();

            // A chapter ends just before the next mark's page index; the last one runs to the end
            // of the padded text.
            if (nextchapterMark != null)
                chapter_end = nextchapterMark.getPageIndex() - 1;
            else
                chapter_end = str.length();

            runChapterTask(chapterId, chapterMark.getTitle(), chapter_start, chapter_end, preChapterId, nextChapterId, str);
        }

        catalogJson = catalogJson.substring(0, catalogJson.length() - 1);
        catalogJson = catalogJson + "]}";

        saveFile(catalogJson , "catalog" , bookPath);

        long endTime = System.currentTimeMillis();
        Logger.debug("StringFactory _getBigFileString end:%s", endTime);
        Logger.debug("StringFactory _getBigFileString use time:%s Sec", (endTime - startTime) / 1000);


    }

    /**
     * Backslashes are doubled first so the backslashes added for quotes and tabs are not doubled
     * again. Example: a"b becomes a\"b. Only these three characters are escaped.
     */
    private String escapeJson(String s) {
        if (s == null)
            return null;
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\t", "\\t");
    }

    /**
     * Requires the executor created in analyzeBook; each call submits one Runnable.
     */
    private void runChapterTask(final int chapterId , final String chapterTitle , final int startOffset , final int endOffset , final String preChapterId ,
                                final String nextChapterId , final String str){
        // 后台任务目前只读取本章起止位置
        Runnable task = new Runnable() {

            @Override
            public void run() {
                int chapterEnd = endOffset;
                int chapterStart = startOffset;
            }
        };

        executor.execute(task);
    }

    /**
     * An empty title falls back to bookName before formatting. Each call writes one entry whose
     * cid and chapterIndex both equal chapterNo, then advances chapterNo.
     */
    private void appendChapter(String title, String str) {
        String chapterName = title;
        if (TextUtils.isEmpty(chapterName))
            chapterName = bookName;
        chapterName = ReaderUtils.formatChapterName(chapterName);

        // firstChapterId is set only by the entry written while chapterNo is 1.
        if (chapterNo == 1) {
            firstChapterId = String.valueOf(chapterNo);
        }
        String nextChapterId = String.valueOf(chapterNo);
        String preChapterId = "";
        int preId = 0;
        int nextId = 0;
        int currentId = chapterNo;
        preId = currentId - 1;
        nextId = currentId + 1;
        if (preId < 1)
            preId = 0;
        else
            preChapterId = String.valueOf(preId);
        nextChapterId = String.valueOf(nextId);

        catalogJson = catalogJson + "{\"cid\":\"" + chapterNo + "\",\"chapterName\":\"" + chapterName + "\",\"chapterIndex\":" + chapterNo + "}";
        catalogJson = catalogJson + ",";
        chapterNo++;

    }

    /**
     * The heading text after §§ becomes the title, and group 3 is passed as the body.
     */
    private void appendChapterFromMatch(Matcher m) {
        String vName = m.group(1).trim();
        String chapterName = m.group(2).trim();
        appendChapter(chapterName, m.group(3));
    }

    /**
     * Writes with the platform default charset and overwrites any existing file. Exceptions are
     * printed and swallowed, so callers cannot tell whether the catalog was saved.
     */
    private void saveFile(String respone, String fileName, String filePath) {
        try {
            FileOutputStream out = new FileOutputStream(filePath + "/" + fileName);
            out.write(respone.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void checkChapterTitle(String chapterName) {
        String endLetter = "。！？";
        // This checks for the three-character sequence as a whole, not for any one of the three
        // marks.
        if (chapterName.endsWith(endLetter)) {
            return;
        }
        // A line matching the volume or chapter heading form becomes pendingTitle, which makes
        // processLine close the current chapter.
        String vPartter = "(\\s*)([卷第][壹贰叁肆伍陆柒捌玖拾佰仟万〇两一二三四五六七八九十百千零0-9]+[卷部章节回集计])[ 　：:]*([^§；，,;。！、\"][^\\r|\\n]{0,30})";
        Pattern ptxtV = Pattern.compile(vPartter);
        Matcher mtxtV = ptxtV.matcher(chapterName);
        if (mtxtV.find()) {
            pendingTitle = chapterName;
            return;
        }

        String orderPartter = "(\\r\\n\\r\\n{1,4})([序壹贰叁肆伍陆柒捌玖拾佰仟万〇两0-9一二三四五六七八九十零]+)*([^§；，,;。！、\"]{0,30})";
        Pattern porder = Pattern.compile(orderPartter);
        Matcher mordert = porder.matcher(chapterName);
        if (mordert.find()) {
            pendingTitle = chapterName;
        }
    }


    /**
     * Splits only on CRLF, so text using bare LF arrives as one line. A final appendChapter writes
     * the chapter still open after the last line.
     */
    private void parseLineByLine(File file) throws Exception {
        long startTime = System.currentTimeMillis();
        Logger.debug("StringFactory _getBigFileString start:%s", startTime);
        String str = TextHelper.readFileAsString(file);

        String lines[] = str.split("\r\n");

        chapterNo = 1;
        catalogJson = "{\"totalSize\":\"0\",\"chapterList\":[";
        for (String line : lines) {
            //单独处理行
            processLine(line);
        }

        appendChapter(currentTitle,chapterBody);
        chapterNo--;

        catalogJson = catalogJson.substring(0, catalogJson.length() - 1);
        catalogJson = catalogJson + "]}";
        saveFile(catalogJson , "catalog" , bookPath);
        long endTime = System.currentTimeMillis();
        Logger.debug("StringFactory _getBigFileString end:%s", endTime);
        Logger.debug("StringFactory _getBigFileString use time:%s Sec", (endTime - startTime) / 1000);
    }



    /**
     * offset is added to each match position so marks can refer to a larger text. A match whose
     * start equals the last mark's offset is skipped. Example: " 第一章 开始\n" matches at 0, with
     * group 2 "第一章" and group 3 "开始", giving the name "第一章 开始" before formatting.
     */
    private void findChapterHeadings(String str, int offset) {
        //章节规则，前置空白字符，全文匹配
        String txtPartter = "([\\s]+)([卷第]\\s?[壹贰叁肆伍陆柒捌玖拾佰仟万〇两一二三四五六七八九十百千零0-9]+\\s?[卷部章节回集计])[ 　：:]*([^§；，,;。！、\"][^\\r|\\n]{0,30})([\\r\\n\\t]+)";
        Pattern ptxt = Pattern.compile(txtPartter);
        Matcher mtxt = ptxt.matcher(str);
        while (mtxt.find()) {
            String chapterName = mtxt.group(2) + " " + mtxt.group(3);
            chapterName = ReaderUtils.formatChapterName(chapterName);
            int chapterStart = mtxt.start(0) + offset;
            int chapterEnd = mtxt.end(0) + offset;
            if (chapters.size() > 0) {
                int lastOffset = chapters.get(chapters.size() - 1).getOffset();
                if (chapterStart == lastOffset)
                    continue;
                ChapterMark chapterMark = new ChapterMark(chapterName, chapterStart, chapterEnd);
                chapters.add(chapterMark);
            } else {
                ChapterMark chapterMark = new ChapterMark(chapterName, chapterStart, chapterEnd);
                chapters.add(chapterMark);
            }

        }
    }


    /**
     * Empty lines are dropped and never reach the body. Only lines of 3 to 30 characters are
     * tested as headings. When a heading is found, the open chapter is written even if its body is
     * empty; the first one uses a null title, so it falls back to bookName.
     */
    private void processLine(String line) {
        if (TextUtils.isEmpty(line))
            return;

        if(TextUtils.isEmpty(chapterBody)){
            // A null body becomes "" so appending a line does not produce the text "null".
            chapterBody = "";
        }

        if (line.length() <= 30 && line.length() >= 3) {
            checkChapterTitle(line);
        }

        if (!TextUtils.isEmpty(pendingTitle)) {
            //发现章节名称，上一个章节结束
            Logger.debug("chapterName:%s", currentTitle);
            appendChapter(currentTitle,chapterBody);
            //更新当前章节信息
            startNewChapter();
        } else {
            //当前章节开始统计
            chapterBody += line + "\r\n";
        }
    }

    /**
     * After this reset the heading line itself is not kept in any body, and the next non-empty
     * line starts the new body.
     */
    private void startNewChapter() {
        currentTitle = pendingTitle;
        pendingTitle = null;
        chapterBody = null;
    }



}
