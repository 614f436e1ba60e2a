/*
 * Reads an EPUB package (.opf) file and then every chapter it lists. During the XML pass a state
 * set by the section element (metadata, manifest, spine, guide, tour) steers the callbacks:
 * metadata yields title and author, manifest items fill manifestMap from id to decoded href, spine
 * itemrefs look that map up to build spineHrefs in reading order, and manifest or guide entries
 * name a cover. Since itemrefs are resolved when met, the manifest must precede the spine.
 * parseBook then parses each spine file with ChapterParser and hands a hand-built JSON chapter
 * list to a thread pool that writes it as the "catalog" file.
 */
package com.ixlara.reader.epub;

import android.text.TextUtils;

import com.ixlara.corelibrary.utils.Logger;
import com.ixlara.reader.epub.xml.XmlAttributes;
import com.ixlara.reader.epub.xml.XmlHandler;
import com.ixlara.reader.epub.xml.XmlListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * epub文件解析
 */
public class OpfParser extends XmlHandler implements XmlListener {

    /**
     * 文件含有的解析标识
     */
    private static final String TAG_METADATA = "metadata";
    private static final String TAG_MANIFEST = "manifest";
    private static final String TAG_SPINE = "spine";
    private static final String TAG_GUIDE = "guide";
    private static final String TAG_TOUR = "tour";

    /**
     * 常用html/xml标签
     */
    private static final String TAG_SITE = "site";
    private static final String TAG_REFERENCE = "reference";
    private static final String TAG_ITEMREF = "itemref";
    private static final String TAG_ITEM = "item";
    /**
     * Compared after the OPF prefix is stripped and the tag lowercased, so "DC:Title" matches but
     * "dcterms:title" does not.
     */
    private static final String TAG_DC_TITLE = "dc:title";
    private static final String TAG_DC_CREATOR = "dc:creator";
    /**
     * 封面标识标识
     */
    private static final String PROP_COVER_IMAGE = "other.ms-coverimage-standard";
    /**
     * A guide reference counts as the cover only when its type is exactly "cover".
     */
    private static final String COVER_ID = "cover";

    /**
     * 是否读取标题
     */
    private boolean readingTitle = false;
    /**
     * Set by a dc:title or dc:creator start tag inside metadata and cleared by the first text that
     * follows, so only that first text chunk is stored.
     */
    private boolean readingAuthor = false;

    /**
     * 常用标识
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_METADATA = 1;
    private static final int STATE_MANIFEST = 2;
    private static final int STATE_SPINE = 3;
    private static final int STATE_GUIDE = 4;
    private static final int STATE_TOUR = 5;

    /**
     * 解析中的解析状态
     */
    private int parseState;
    /**
     * 封面存在的路径
     */
    private String coverHtmlPath;
    /**
     * Set from a manifest image item during the XML pass, or afterwards from the guide target held
     * in coverHtmlPath, either as an image file itself or through ImageFinder.
     */
    private String coverPath;
    /**
     * opf命名空间前缀
     */
    private String opfPrefix;
    /**
     * 存储路径
     */
    private String basePath;
    /**
     * 书籍根目录
     */
    private String bookDir;
    /**
     * 目录文件(ncxPath)
     */
    private String tocPath;
    /**
     * 清单中id对应的路径
     */
    private final HashMap<String, String> manifestMap = new HashMap<>();
    /**
     * 每个html文件地址
     */
    private final ArrayList<String> spineHrefs = new ArrayList<>();

    /**
     * 省略号字符
     */
    private static final char[] ELLIPSIS_CHARS = {'.', '.', '.'};
    /**
     * 章数
     */
    private int chapterCount;

    /**
     * 标题与作者
     */
    private String title;
    private String author;
    /**
     * 异步写文件的线程池
     */
    private ExecutorService executor;
    /**
     * 第一个章节
     */
    private String firstChapterId;

    /**
     * body item包含的内容
     */
    private Pattern bodyPattern;


    /**
     * body item decoder
     */
    private Matcher bodyMatcher;

    OpfParser() {
    }

    /**
     * 异步写入文件
     *
     * @param content 文件内容
     * @param file    文件名称
     * @param dir     路径
     */
    private void writeFileAsync(final String content, final String file, final String dir) {
        // Non-short-circuit | evaluates all three checks; any empty argument means nothing is
        // written.
        if (TextUtils.isEmpty(content) | TextUtils.isEmpty(file) | TextUtils.isEmpty(dir)) {
            return;
        }

        // Runs on the pool created in parseBook, so this only works once parseBook has started;
        // the path is dir + "/" + file and write errors are only printed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(dir + "/" + file);
                    fileOutputStream.write(content.getBytes());
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public int getChapterCount() {
        return chapterCount;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getAuthor() {
        return author;
    }

    public String getFirstChapterId() {
        return firstChapterId;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 解析章节内容
     *
     * @param opfFile  opf文件
     * @param basePath 文件保存地址
     * @return 解析结果
     */
    boolean parseBook(File opfFile, String basePath) {
        executor = Executors.newCachedThreadPool();
        // Two roots: bookDir is the book directory that isInBook checks against, while
        // this.basePath is the .opf file's directory with its trailing separator, to which hrefs
        // are appended.
        this.bookDir = basePath;
        this.basePath = BookNameHelper.getDirectoryPath(opfFile);
        manifestMap.clear();
        spineHrefs.clear();
        tocPath = null;
        parseState = STATE_NONE;

        if (!parseFile(opfFile)) {
            return false;
        }


        StringBuffer chapterList = new StringBuffer();
        // Built by hand as {"totalSize":"N","chapterList":[...]}, where N is the spine size
        // written as a string.
        chapterList.append("{\"totalSize\":\"").append(spineHrefs.size()).append("\",\"chapterList\":[");
        // chapterCount is the 1-based chapterIndex of the entry being written.
        chapterCount = 1;
        String currHref;
        for (int i = 0; i < spineHrefs.size(); i++) {
            currHref = spineHrefs.get(i);
            //当前的id
            String currId = BookNameHelper.getSafeBaseName(currHref);
            //上一个部分
            String prevId;
            if (i - 1 >= 0) {
                prevId = BookNameHelper.getSafeBaseName(spineHrefs.get(i - 1));
            }

            //下一个部分
            String nextId;
            if (i + 1 < spineHrefs.size()) {
                nextId = BookNameHelper.getSafeBaseName(spineHrefs.get(i + 1));
            }

            ChapterParser chapterParser = new ChapterParser();
            // A chapter that fails to parse, or yields no title, aborts the whole book with false
            // and no catalog is written.
            if (!chapterParser.parseChapter(this.basePath + currHref)) {
                return false;
            }

            if (chapterCount == 1) firstChapterId = currId;

            String title = chapterParser.getTitle();
            if (TextUtils.isEmpty(title))
                return false;

            chapterList.append("{\"cid\":\"").append(currId).append("\",")
                    .append("\"chapterName\":\"").append(title.replace("\\", "\\\\").replace("\"", "\\\"")).append("\",")
                    .append("\"chapterIndex\":").append(chapterCount).append("}");

            chapterList.append(",");

            String body = BookNameHelper.readFileToString(new File(this.basePath + currHref));
            if (!TextUtils.isEmpty(body)) {
                body = extractBody(body);
            }

            chapterCount++;
        }

        // The counter stops one past the last chapter written.
        chapterCount--;
        // Drops the comma appended after the last entry.
        chapterList.delete(chapterList.length() - 1, chapterList.length());
        //章节信息
        chapterList.append("]}");
        // basePath here is the method parameter, which hides the field, so the catalog goes into
        // the book directory rather than the .opf directory; the write may finish after parseBook
        // returns.
        writeFileAsync(chapterList.toString(), BookNameHelper.CATALOG_NAME, basePath);
        if (coverHtmlPath != null) {
            File coverFile = new File(coverHtmlPath);
            String ext = BookNameHelper.getExtension(coverFile.getName());
            // A guide target that is itself an image becomes the cover; otherwise it is parsed as
            // XHTML and ImageFinder sets coverPath from an image inside the book.
            if ("gif".equals(ext) || "jpg".equals(ext) || "jpeg".equals(ext) || "png".equals(ext)) {
                coverPath = coverFile.getAbsolutePath();
            } else {
                ImageFinder ixhtmlf = new ImageFinder();
                ixhtmlf.parseFile(coverFile);
            }
        }
        return true;
    }

    /**
     * body内容正则
     *
     * @param html html内容
     * @return body文本
     */
    private String extractBody(String html) {
        // No DOTALL flag, so '.' stops at line breaks, which readFileToString already removed. The
        // lazy group ends at the first "</body>", group() returns the whole match including the
        // tags, and the input comes back unchanged when nothing matches; "<body class="x">" still
        // matches because the optional '>' lets attributes fall into the group.
        bodyPattern = Pattern.compile("<body[\\s]*>?(.*?)</body>");
        bodyMatcher = bodyPattern.matcher(html);
        return bodyMatcher.find() ? bodyMatcher.group() : html;
    }

    /**
     * 路径是否位于书籍根目录内
     */
    private boolean isInBook(String path) {
        try {
            // With bookDir null the root is new File(""), which resolves to the current working
            // directory; the added separator below keeps "/books/ab" from passing as inside
            // "/books/a".
            String root = new File(bookDir == null ? "" : bookDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(root) || target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 记录目录点
     */
    private void logPoints() {
        if (tocPath != null) {
            PointsParser ncxpp = new PointsParser();
            // The toc path, taken from the spine's toc attribute, is relative to the .opf
            // directory.
            if (ncxpp.parse(basePath + tocPath)) {
                Map<Integer, PointsParser.Point> pointsMap = ncxpp.getPoints();
                if (!pointsMap.isEmpty()) {
                    for (PointsParser.Point mapPoint : pointsMap.values()) {
                        Logger.debug("point:%s,%s", mapPoint.label, mapPoint.position);
                    }
                }
            }
        }

    }

    /**
     * 处理Manifest,Spine,等标签
     *
     * @param localName 标签名称
     * @param atts      元素属性
     * @return <br></br>
     * 当解析为的TAG_METADATA/TAG_MANIFEST/TAG_SPINE/TAG_GUIDE/TAG_TOUR时处理其他属性
     */
    @Override
    public boolean onStartElement(String localName, XmlAttributes atts) {
        String tag = localName.toLowerCase();
        String prefix = opfPrefix;
        // Example: with opfPrefix "opf:", "opf:manifest" becomes "manifest"; interning lets the ==
        // checks against the constants work.
        if (prefix != null && tag.startsWith(prefix)) {
            tag = tag.substring(prefix.length());
        }
        tag = tag.intern();
        if (TAG_METADATA == tag) {
            parseState = STATE_METADATA;
        } else if (TAG_MANIFEST == tag) {
            parseState = STATE_MANIFEST;
        } else if (TAG_SPINE == tag) {
            // The toc id is resolved through manifestMap right here, so a manifest that comes
            // later leaves tocPath null.
            tocPath = manifestMap.get(atts.getValue("toc"));
            parseState = STATE_SPINE;
        } else if (TAG_GUIDE == tag) {
            parseState = STATE_GUIDE;
        } else if (TAG_TOUR == tag) {
            parseState = STATE_TOUR;
        } else if (parseState == STATE_METADATA && TAG_DC_TITLE == tag) {
            readingTitle = true;
        } else if (parseState == STATE_METADATA && TAG_DC_CREATOR == tag) {
            readingAuthor = true;
        } else if (parseState == STATE_MANIFEST && TAG_ITEM == tag) {
            String id = atts.getValue("id");
            String href = atts.getValue("href");

            if (id != null && href != null) {
                // Example: "Text/Chapter%201.xhtml" is stored as "Text/Chapter 1.xhtml"; hrefs
                // resolving outside the book root stay out of the map, so the spine cannot reach
                // them.
                href = BookNameHelper.decodePercent(href);
                if (isInBook(this.basePath + href)) {
                    manifestMap.put(id, href);
                }
            }

            if (id != null && href != null && id.contains("cover")) {
                // Any item whose id contains "cover" and whose raw, undecoded href ends in gif,
                // jpg, jpeg or png sets coverPath; a later match replaces an earlier one.
                String oldCover = atts.getValue("href");
                String coverHref = BookNameHelper.getFileName(oldCover);
                String ext = BookNameHelper.getExtension(coverHref).toLowerCase();
                if ((ext.equals("gif") || ext.equals("jpg") || ext.equals("png") || ext.equals("jpeg"))
                        && isInBook(this.basePath + oldCover)) {
                    coverPath = this.basePath + oldCover;
                    Logger.debug("cover-image:%s", coverPath);
                }
            }
        } else if (parseState == STATE_SPINE && TAG_ITEMREF == tag) {
            String idref = atts.getValue("idref");
            if (idref != null) {
                String href = manifestMap.get(idref);
                if (!TextUtils.isEmpty(href)) {
                    String noExtHref = BookNameHelper.stripExtension(href).toLowerCase();
                    // The comparison includes the directory part, so "cover.xhtml" is skipped but
                    // "Text/cover.xhtml", lowercased to "text/cover", stays in the spine.
                    if (!noExtHref.equals("cover") && !noExtHref.equals("titlepage") && !noExtHref.equals("page")) {
                        spineHrefs.add(href);
                    }
                }
            }
        } else if (parseState == STATE_GUIDE && TAG_REFERENCE == tag) {
            String type = atts.getValue("type");
            String title = atts.getValue("title");
            String href = atts.getValue("href");
            // A guide cover is only taken while no manifest image cover has been found, resolved
            // against the .opf directory and kept only inside the book.
            if (href != null && coverPath == null && COVER_ID.equals(type)) {
                href = BookNameHelper.decodePercent(href);
                String candidate = this.basePath + BookNameHelper.decodePercent(href);
                if (isInBook(candidate)) {
                    coverHtmlPath = candidate;
                }
            }
        }else if (parseState == STATE_TOUR){

        }
        return false;
    }

    @Override
    public boolean onEndElement(String localName) {
        String tag = localName.toLowerCase();
        String prefix = opfPrefix;
        if (prefix != null) {
            if (tag.startsWith(prefix)) {
                tag = tag.substring(prefix.length());
            }
        }
        tag = tag.intern();

        // Only closing one of the section elements returns to STATE_NONE; end tags of elements
        // inside keep the state.
        if (TAG_METADATA == tag || TAG_MANIFEST == tag || TAG_SPINE == tag || TAG_GUIDE == tag || TAG_TOUR == tag) {
            parseState = STATE_NONE;
        }
        return false;
    }

    /**
     * 将xhtml命名空间的eg:format对象存在于内存，可用于获取prefix
     *
     * @param namespaces xhtml属性命名空间
     */
    @Override
    public void onNamespaces(Map<String, String> namespaces) {
        // Reset first so a map without the OPF namespace URI leaves no prefix behind; the key
        // bound to that URI plus ':' becomes the prefix to strip.
        opfPrefix = null;
        for (Map.Entry<String, String> entry : namespaces.entrySet()) {
            if ("http://www.idpf.org/2007/opf".equals(entry.getValue())) {
                opfPrefix = entry.getKey() + ":";
                break;
            }
        }
    }

    @Override
    public void onCharacters(char[] ch, int start, int length) {
        if (parseState == STATE_METADATA && readingTitle) {
            readingTitle = false;
            title = new String(ch, start, length);
            Logger.debug("text:%s", title);
        } else if (parseState == STATE_METADATA && readingAuthor) {
            readingAuthor = false;
            author = new String(ch, start, length);
            Logger.debug("text:%s", author);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isLenient() {
        return true;
    }

    /**
     * Inner class so it can use the outer isInBook and set the outer coverPath.
     */
    private class ImageFinder extends XmlHandler {

        private String baseDir;

        @Override
        public boolean parseFile(File file) {
            // Set before parsing so image sources resolve against the XHTML file's own directory.
            baseDir = BookNameHelper.getDirectoryPath(file);
            return super.parseFile(file);

        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean onStartElement(String localName, XmlAttributes atts) {
            String tag = localName.toLowerCase();
            String href = null;
            if ("img".equals(tag)) {
                href = atts.getValue("src");
            } else if ("image".equals(tag)) {
                // SVG image elements carry their source in the XLink href attribute.
                href = getAttributeNs(atts, "http://www.w3.org/1999/xlink", "href");
            }
            // Returns true once a cover path is set; sources resolving outside the book root are
            // passed over.
            if (href != null && isInBook(baseDir + BookNameHelper.decodePercent(href))) {
                coverPath = baseDir + BookNameHelper.decodePercent(href);
                Logger.debug("XHTMLImageFinder:%s", coverPath);
                return true;
            }
            return false;
        }
    }
}
