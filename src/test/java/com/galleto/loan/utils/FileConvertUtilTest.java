/*
 * Tests the document conversions and templating of FileConvertUtil using the loan.doc and
 * loan.docx test resources. Before each test it sets a new picture directory, a font name and a
 * font directory that does not exist. The checks cover the text and font-family rules in the .doc
 * HTML, the picture files and the links to them, leftover open file handles, PDF headers, and
 * template substitution with its edge cases.
 */
package com.galleto.loan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

public class FileConvertUtilTest {

    private static final String FONT = "Test Font";

    private File imgDir;

    @Before
    public void configure() {
        // nanoTime gives each test its own directory, so imgDir.list() counts only pictures
        // written by the current test.
        imgDir = new File("target/test-img/" + System.nanoTime()).getAbsoluteFile();
        FileConvertUtil util = new FileConvertUtil();
        util.setImgPath(imgDir.getPath() + "/");
        util.setFont(FONT);
        // The fonts directory does not exist, so the font-family check can only pass if the
        // configured name is written into the HTML.
        util.setFontsDir(new File("target/no-fonts").getAbsolutePath());
    }

    private static InputStream resource(String name) {
        return FileConvertUtilTest.class.getResourceAsStream("/" + name);
    }

    @Test
    public void docToHtmlKeepsTextUsesFontAndSavesPicture() throws Exception {
        String html = FileConvertUtil.docToHtml(resource("loan.doc"));
        // In the .doc HTML, spaces come out as &nbsp;, while the .docx output keeps plain spaces.
        assertTrue(html.contains("Loan&nbsp;contract&nbsp;42"));
        assertTrue(html.contains("Borrower:&nbsp;Zhang&nbsp;San"));
        // Every font-family declaration must name the configured font, and at least one must be
        // present.
        Matcher fonts = Pattern.compile("font-family:([^;]*);").matcher(html);
        int count = 0;
        while (fonts.find()) {
            assertEquals(FONT, fonts.group(1));
            count++;
        }
        assertTrue(count > 0);
        String[] pictures = imgDir.list();
        assertEquals(1, pictures.length);
        File picture = new File(imgDir, pictures[0]);
        assertTrue(picture.length() > 0);
        // The image is linked by its bare file name, relative to the picture directory.
        assertTrue(html.contains("src=\"" + pictures[0] + "\""));
        // /proc/self/fd exists only on Linux; each entry links to a file this process holds open,
        // so a match means the picture stream was left open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("the picture file is left open", picture.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void docxToHtmlKeepsTextAndExtractsPicture() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileConvertUtil.docxToHtml(resource("loan.docx"), out);
        String html = new String(out.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(html.contains("Loan contract 42"));
        assertTrue(html.contains("Borrower: Zhang San"));
        // .docx pictures are written under the picture directory at their package path
        // word/media/.
        assertTrue(new File(imgDir, "word/media/image1.png").length() > 0);
        assertTrue(html.contains("image1.png"));
    }

    @Test
    public void docHtmlAndXhtmlFileBecomePdf() throws Exception {
        File pdf = new File(imgDir, "loan.pdf");
        FileConvertUtil.htmlToPdf(FileConvertUtil.docToHtml(resource("loan.doc")), new FileOutputStream(pdf));
        assertPdf(pdf);

        File xhtml = new File(imgDir, "small.xhtml");
        FileOutputStream xhtmlOut = new FileOutputStream(xhtml);
        xhtmlOut.write("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Loan 42</p></body></html>".getBytes(StandardCharsets.UTF_8));
        xhtmlOut.close();
        File smallPdf = new File(imgDir, "small.pdf");
        // The File overload is fed namespaced XHTML rather than the output of the .doc conversion.
        FileConvertUtil.htmlToPdf(xhtml, new FileOutputStream(smallPdf));
        assertPdf(smallPdf);
    }

    private static void assertPdf(File pdf) throws Exception {
        byte[] bytes = java.nio.file.Files.readAllBytes(pdf.toPath());
        // Only the five-byte %PDF- header is checked, not the page content.
        assertTrue(new String(bytes, 0, 5, StandardCharsets.US_ASCII).equals("%PDF-"));
    }

    @Test
    public void evaluateFillsParamsAndKeepsUnknownReferences() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", "Zhang San");
        // A reference without a parameter stays as written instead of becoming empty.
        assertEquals("Dear Zhang San, $unknown", FileConvertUtil.evaluate("Dear $name, $unknown", params));

        StringWriter out = new StringWriter();
        // The Reader/Writer overload is checked with the braced ${name} form.
        FileConvertUtil.evaluate(new StringReader("Loan for ${name}"), params, out);
        assertEquals("Loan for Zhang San", out.toString());

        try {
            // The cast picks the String overload; a null template must give
            // IllegalArgumentException.
            FileConvertUtil.evaluate((String) null, params);
            fail("a null template must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
