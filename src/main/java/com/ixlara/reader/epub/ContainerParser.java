/*
 * Reads META-INF/container.xml and keeps the full-path attribute of a rootfile element, matched
 * case-insensitively; onStartElement returns true only when that attribute is present, and
 * getFullPath gives null if none was read.
 */
package com.ixlara.reader.epub;

import com.ixlara.reader.epub.xml.XmlAttributes;
import com.ixlara.reader.epub.xml.XmlHandler;

public class ContainerParser extends XmlHandler {

	private String fullPath;

	/**
	 * 解析META-INF/container.xml文件
	 * <rootfiles>
	 *     <rootfile full-path="1570490695854.opf" media-type="application/oebps-package+xml" />
	 * </rootfiles>
	 */
	@Override
	public boolean onStartElement(String name, XmlAttributes atts) {
		if ("rootfile".equalsIgnoreCase(name)) {
			fullPath = atts.getValue("full-path");
            return fullPath != null;
		}
		return false;
	}

    /**
     * 得到.opf文件路径
     */
	public String getFullPath() {
		return fullPath;
	}
}
