/*
 * Picks a chapter title out of an XHTML file: while the XmlHandler base parses it, start tags for
 * title, h1 and h2 set currentState, the text callbacks collect text inside that element, and
 * their end tags reset both states. Because of that reset, the next heading's first text replaces
 * titleText, so the last such element with usable text wins: "<title>Book</title>…<h1>Chapter
 * 1</h1>" gives "Chapter 1". getTitle passes the result through ReaderUtils.formatChapterName.
 */
package com.ixlara.reader.epub;

import android.text.TextUtils;

import com.ixlara.reader.epub.xml.XmlAttributes;
import com.ixlara.reader.epub.xml.XmlHandler;
import com.ixlara.reader.guard.ReaderUtils;

import java.io.File;

/**
 * 章节解析
 */
public class ChapterParser extends XmlHandler {

    /**
     * 标签名称
     */
    private static final String TAG_TITLE = "title";
    private static final String TAG_H1 = "h1";
    private static final String TAG_H2 = "h2";

    /**
     * 解析状态标识
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_TITLE = 1;
    private static final int STATE_H1 = 2;
    private static final int STATE_H2 = 3;

    private String chapterId;
    private String titleText;
    /**
     * currentState is the heading being read; lastState becomes equal to it after that heading's
     * first kept text, which switches later chunks from replacing to appending.
     */
    int currentState;
    int lastState;

    {
        currentState = STATE_NONE;
        lastState = currentState;
    }

    @Override
    public boolean onStartElement(String localName, XmlAttributes atts) {
        // Interned so onEndElement can compare with == against the interned constant literals.
        String tag = localName.toLowerCase().intern();

        if (tag.equals(TAG_TITLE)) {
            currentState = STATE_TITLE;
        } else if (tag.equals(TAG_H1)) {
            currentState = STATE_H1;
        } else if (tag.equals(TAG_H2)) {
            currentState = STATE_H2;
        }
        return false;
    }

    /**
     * 章节标题获取并规则化输出
     */
    @Override
    public void onTextChunk(char[] ch, int start, int length) {
        if (currentState == STATE_TITLE || currentState == STATE_H1 || currentState == STATE_H2) {
            String title = new String(ch, start, length);
            // Text containing "content" in any case is dropped; other chunks are joined with a
            // space unless already part of the title, and titleText is set here before lastState
            // can match.
            if (!TextUtils.isEmpty(title) && !title.toLowerCase().contains("content")) {
                if (lastState != currentState) {
                    lastState = currentState;
                    titleText = title;
                } else if (!titleText.contains(title)) {
                    titleText += " " + title;
                }
            }
        }
    }

    boolean parseChapter(String chapterPath) {
        File chapterFile = new File(chapterPath);
        this.chapterId = BookNameHelper.stripNamespace(BookNameHelper.getDirectoryPath(chapterFile));
        return parseFile(chapterFile);
    }



    public String getTitle() {
        return ReaderUtils.formatChapterName(titleText);
    }

    @Override
    public boolean onEndElement(String localName) {
        String tag = localName.toLowerCase().intern();
        if (TAG_TITLE == tag || TAG_H1 == tag || TAG_H2 == tag) {
            // Only these three end tags reset the state; closing a nested span inside an h1 keeps
            // collecting.
            lastState = currentState = STATE_NONE;
        }
        return false;
    }

    @Override
    public void onCharacters(char[] ch, int start, int length) {
        if (currentState == STATE_TITLE || currentState == STATE_H1 || currentState == STATE_H2) {
            String title = new String(ch, start, length);
            // Same rule as onTextChunk, so text from either callback is collected alike.
            if (!TextUtils.isEmpty(title) && !title.toLowerCase().contains("content")) {
                if (lastState != currentState) {
                    lastState = currentState;
                    titleText = title;
                } else if (!titleText.contains(title)) {
                    titleText += " " + title;
                }
            }
        }

    }
}
