/*
 * Collects the navPoint entries of an NCX table of contents into a map ordered by playOrder, each
 * holding its label text and its decoded content src. XmlHandler.parseFile drives the callbacks.
 * onStartElement opens a point and records its position, and onCharacters appends label text while
 * inside a text element. onEndElement trims the label and closes the point. currentPoint and
 * readingLabel carry state from one callback to the next, and parse empties the map before each
 * file.
 */
package com.ixlara.reader.epub;

import com.ixlara.reader.epub.xml.XmlAttributes;
import com.ixlara.reader.epub.xml.XmlHandler;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * ncx目录解析：navPoint的playOrder -> 标题与位置
 */
public class PointsParser extends XmlHandler {

    private final TreeMap<Integer, Point> points = new TreeMap<>();
    private Point currentPoint;
    private boolean readingLabel;

    public static class Point {
        public String label;
        public String position;
    }

    public boolean parse(String path) {
        points.clear();
        return parseFile(new File(path));
    }

    public Map<Integer, Point> getPoints() {
        return points;
    }

    @Override
    public boolean onStartElement(String tagName, XmlAttributes attributes) {
        String tag = BookNameHelper.stripNamespace(tagName.toLowerCase());
        if ("navpoint".equals(tag)) {
            currentPoint = new Point();
            String order = attributes.getValue("playOrder");
            // A missing or non-numeric playOrder falls back to the current count plus one.
            // parseInt also throws NumberFormatException on null, so a missing attribute is caught
            // the same way. Example: with two points stored, the key is 3.
            int key = points.size() + 1;
            try {
                key = Integer.parseInt(order);
            } catch (NumberFormatException ignored) {
            }
            // A duplicate playOrder replaces the earlier point under that key.
            points.put(key, currentPoint);
        } else if ("text".equals(tag) && currentPoint != null) {
            readingLabel = true;
        } else if ("content".equals(tag) && currentPoint != null) {
            currentPoint.position = BookNameHelper.decodePercent(attributes.getValue("src"));
        }
        return false;
    }

    @Override
    public boolean onEndElement(String tagName) {
        String tag = BookNameHelper.stripNamespace(tagName.toLowerCase());
        if ("text".equals(tag)) {
            readingLabel = false;
            if (currentPoint != null && currentPoint.label != null) {
                currentPoint.label = currentPoint.label.trim();
            }
        } else if ("navpoint".equals(tag)) {
            // With nested navPoints, the outer point's later text and content no longer attach to
            // it once an inner one has closed.
            currentPoint = null;
        }
        return false;
    }

    @Override
    public void onCharacters(char[] ch, int start, int length) {
        if (readingLabel && currentPoint != null) {
            String prev = currentPoint.label == null ? "" : currentPoint.label;
            // Text can arrive in several chunks, so each chunk is appended, and trimming waits
            // until the text element ends.
            currentPoint.label = prev + new String(ch, start, length);
        }
    }
}
