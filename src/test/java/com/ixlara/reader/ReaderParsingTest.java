/*
 * Builds small books in a TemporaryFolder and feeds them to the reader's parsers. Epub books are
 * zipped from name and text pairs and unpacked with ZipUtils, while txt books are written
 * directly. The epub and txt parsers write a catalog file into the book folder, which the tests
 * poll for and search as JSON text. Several cases place a real file just outside the book folder,
 * so a path leading there would work if followed. The asserts then show that path was refused.
 */
package com.ixlara.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixlara.corelibrary.BaseApplication;
import com.ixlara.reader.catalog.CatalogParser;
import com.ixlara.reader.epub.EpubLoader;
import com.ixlara.reader.model.book.BookInfo;
import com.ixlara.reader.zip.ZipUtils;

import net.lingala.zip4j.exception.ZipException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The reader library's local-book parsing (job 62): epub, txt catalogue, zip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ReaderParsingTest {

    /**
     * The folder is deleted after each test, so files written outside one book folder never carry
     * over to the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Manifest item x points two folders up. With the OPF in book/OEBPS, that resolves to the
     * temporary root, where secret.xhtml is written. The spine lists x between the two real
     * chapters.
     */
    private static final String OPF = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" version=\"2.0\">"
            + "<metadata><dc:title>Small Book</dc:title><dc:creator>An Author</dc:creator></metadata>"
            + "<manifest><item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"x\" href=\"../../secret.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
            + "<spine><itemref idref=\"c1\"/><itemref idref=\"x\"/><itemref idref=\"c2\"/></spine></package>";

    /**
     * A minimal XHTML chapter with the title both in the head and in the body text.
     */
    private static String chapter(String title) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                + "<head><title>" + title + "</title></head><body><p>Text of " + title + ".</p></body></html>";
    }

    private static void write(File file, String text) throws Exception {
        // Parent folders are created first so nested paths like sub/b.txt can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Zips the entries (name, text) into an .epub, then unzips it with ZipUtils into bookDir. */
    private File unzipEpub(String name, String... entries) throws Exception {
        File epub = new File(tmp.getRoot(), name + ".epub");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(epub))) {
            // entries must hold an even number of strings, with names at even indexes and each
            // content right after its name. An odd count would index past the end.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File bookDir = new File(tmp.getRoot(), name);
        bookDir.mkdirs();
        File[] files = ZipUtils.unzip(epub, bookDir.getPath(), null);
        // One extracted file per zip entry is expected.
        assertEquals(entries.length / 2, files.length);
        return bookDir;
    }

    /**
     * The catalog may appear after the parser returns, so this polls for up to about five seconds.
     * It then waits 50 ms more so writing can finish before reading. A file that never appears
     * makes readAllBytes throw.
     */
    private static String waitForFile(File file) throws Exception {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(50);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void epubGivesChaptersAndCatalog() throws Exception {
        File bookDir = unzipEpub("book",
                "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                        + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                        + "</rootfiles></container>",
                "OEBPS/content.opf", OPF,
                "OEBPS/ch1.xhtml", chapter("Chapter One"),
                "OEBPS/ch2.xhtml", chapter("Chapter Two"));
        // This file lands exactly where ../../secret.xhtml from OEBPS points. Leaving it out of
        // the catalog is therefore a refusal, not a missing file.
        write(new File(tmp.getRoot(), "secret.xhtml"), chapter("Outside"));

        BookInfo book = new EpubLoader().loadBook(bookDir);

        assertNotNull(book);
        assertEquals("Small Book", book.getAuthor());
        assertEquals("An Author", book.getBookId());
        // The manifest item pointing outside the book is dropped, so its spine entry is skipped.
        assertEquals(2, book.getStatus());
        String catalog = waitForFile(new File(bookDir, "catalog"));
        // Chapters are numbered from 1 in spine order, and the skipped entry leaves no gap:
        // Chapter Two is index 2, not 3.
        assertTrue(catalog, catalog.contains("\"chapterName\":\"Chapter One\",\"chapterIndex\":1"));
        assertTrue(catalog, catalog.contains("\"chapterName\":\"Chapter Two\",\"chapterIndex\":2"));
        assertTrue(catalog, !catalog.contains("Outside"));
    }

    @Test
    public void epubContainerErrors() throws Exception {
        // No container.xml: the .opf in the book root is used instead.
        File rootOpf = unzipEpub("noContainer",
                "content.opf", OPF,
                "ch1.xhtml", chapter("Chapter One"),
                "ch2.xhtml", chapter("Chapter Two"));
        // Here the chapter hrefs resolve against the book folder itself, and ../../secret.xhtml
        // points above the temporary root, where no file exists.
        BookInfo book = new EpubLoader().loadBook(rootOpf);
        assertNotNull(book);
        assertEquals(2, book.getStatus());

        // A container whose full-path leads outside the book is refused.
        write(new File(tmp.getRoot(), "outside.opf"), OPF);
        // outside.opf is written at the temporary root first, which ../outside.opf from the
        // escaping folder reaches. A null from findOpfFile therefore shows refusal, not absence.
        File escaping = unzipEpub("escaping",
                "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
                        + "<rootfile full-path=\"../outside.opf\"/></rootfiles></container>",
                "OEBPS/ch1.xhtml", chapter("Chapter One"));
        assertNull(new EpubLoader().findOpfFile(escaping));
        // With no usable OPF, loadBook returns null as well.
        assertNull(new EpubLoader().loadBook(escaping));
    }

    @Test
    public void txtIsSplitByChapterHeadings() throws Exception {
        File dir = tmp.newFolder("txt");
        File txt = new File(dir, "MyBook.txt");
        // Two heading lines, each followed by body text, with CRLF line ends, written as UTF-8.
        write(txt, "第一章 开始\r\n这是第一章的正文内容。\r\n\r\n第二章 继续\r\n这是第二章的正文内容。\r\n");

        BookInfo book = new CatalogParser().analyzeBook(txt, dir.getPath(), "b1");

        assertEquals(2, book.getStatus());
        // The expected name is the file name lower-cased without its extension: MyBook.txt gives
        // mybook.
        assertEquals("mybook", book.getAuthor());
        String catalog = waitForFile(new File(dir, "catalog"));
        assertTrue(catalog, catalog.contains("\"chapterName\":\"第一章 开始\""));
        assertTrue(catalog, catalog.contains("\"chapterName\":\"第二章 继续\""));
    }

    @Test
    public void txtWithoutHeadingIsOneChapterNamedAfterTheBook() throws Exception {
        File dir = tmp.newFolder("plain");
        File txt = new File(dir, "Plain.txt");
        write(txt, "只有正文，没有任何章节标题。\r\n第二行正文。\r\n");

        BookInfo book = new CatalogParser().analyzeBook(txt, dir.getPath(), "b2");

        // With no heading, the whole text becomes one chapter, named the same way: Plain.txt gives
        // plain, index 1.
        assertEquals(1, book.getStatus());
        String catalog = waitForFile(new File(dir, "catalog"));
        assertTrue(catalog, catalog.contains("\"chapterName\":\"plain\",\"chapterIndex\":1"));
    }

    @Test
    public void zipCompressesAndRefusesEntriesOutsideTheTarget() throws Exception {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "sub/b.txt"), "beta");
        // The output folder is passed with a trailing separator, and the zip is named after the
        // source folder: src gives out/src.zip.
        String zip = ZipUtils.compress(src.getPath(), tmp.getRoot().getPath() + File.separator + "out" + File.separator, null);
        assertEquals(new File(tmp.getRoot(), "out/src.zip").getPath(), zip);

        File target = tmp.newFolder("target");
        File[] files = ZipUtils.unzip(zip, target.getPath(), null);
        assertEquals(2, files.length);
        // Entries keep the source folder name as their first path part, so b.txt comes out at
        // target/src/sub/b.txt.
        assertEquals("beta", new String(Files.readAllBytes(new File(target, "src/sub/b.txt").toPath()), StandardCharsets.UTF_8));

        File evil = new File(tmp.getRoot(), "evil.zip");
        // putNextEntry closes the previous entry. Only the second entry's name climbs out of the
        // target folder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            out.putNextEntry(new ZipEntry("ok.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
        }
        File evilTarget = tmp.newFolder("evilTarget");
        try {
            ZipUtils.unzip(evil, evilTarget.getPath(), null);
            fail("entry outside the target folder was accepted");
        } catch (ZipException expected) {
        }
        assertTrue(!new File(tmp.getRoot(), "escaped.txt").exists());
        // ok.txt comes first in the zip yet is not extracted either, so entry names are checked
        // before anything is written.
        assertTrue(!new File(evilTarget, "ok.txt").exists());
    }
}
