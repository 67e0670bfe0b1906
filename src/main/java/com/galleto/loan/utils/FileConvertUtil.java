/*
 * Converts Word files to HTML, HTML to PDF, and renders Velocity templates, using static settings
 * shared by the whole process. A legacy .doc file goes through POI's WordToHtmlConverter; its
 * pictures are written under imgPath and linked by file name, then the HTML is serialized, every
 * font family is forced to one name, spaces in the body become non-breaking, and Jsoup normalizes
 * the result. htmlToPdf registers fonts from fontsDir and uses imgPath as the base URL, so the
 * relative picture links produced by docToHtml resolve when both calls see the same imgPath. The
 * instance setters change these static fields for every caller.
 */
package com.galleto.loan.utils;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.PicturesManager;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.PictureType;
import org.apache.poi.xwpf.converter.core.FileImageExtractor;
import org.apache.poi.xwpf.converter.core.FileURIResolver;
import org.apache.poi.xwpf.converter.xhtml.XHTMLConverter;
import org.apache.poi.xwpf.converter.xhtml.XHTMLOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Text;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;
import org.jsoup.Jsoup;
import org.springframework.util.Assert;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * doc转换成html
 */
public class FileConvertUtil {

	/**
	 * Charset for the HTML serializer, for htmlparser input, and for the bytes written by the
	 * OutputStream variant.
	 */
	private final static String encoding = "UTF-8";
	/**
	 * Pictures from docToHtml are written here, docx images are extracted here, and PDF rendering
	 * resolves relative links against it.
	 */
	private static String imgPath = "D:/d/d/";// 图片输出路径
	/**
	 * May name a single font file or a directory; in a directory only the top-level files are
	 * registered.
	 */
	private static String fontsDir = "D:\\fonts";// 字体文件地址
	/**
	 * Every font-family declaration in the doc output is rewritten to this family.
	 */
	private static String font = "Arial Unicode MS";

	/**
	 * Closes both the input and the writer, even when conversion fails, so callers must not reuse
	 * either.
	 */
	public static void docToHtml(InputStream in, Writer out) throws IOException, ParserConfigurationException, TransformerException, ParserException {
		try {
			out.write(docToHtml(in));
			out.flush();
		} finally {
			StreamHelper.safeCloseStream(in);
			StreamHelper.safeCloseStream(out);
		}
	}

	/**
	 * Result starts with an XHTML Transitional doctype and then holds the converted html element.
	 */
	public static String docToHtml(InputStream in) throws IOException, ParserConfigurationException, TransformerException, ParserException {
		String html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		StringWriter sw = null;
		try {
			HWPFDocument wordDocument = new HWPFDocument(in);
			// The converter builds its output into a fresh, empty DOM document.
			WordToHtmlConverter converter = new WordToHtmlConverter(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
			File imgDir = new File(imgPath);
			if (!imgDir.exists()) {
				imgDir.mkdirs();
			}
			final Map<Object, String> pictPath = new HashMap<Object, String>();
			// Records a key derived from the picture bytes against POI's suggested name and
			// returns that name, so each img src is a bare file name relative to imgPath.
			converter.setPicturesManager(new PicturesManager() {
				public String savePicture(byte[] content, PictureType pictureType, String suggestedName, float widthInches, float heightInches) {
					pictPath.put(new String(content).hashCode(), suggestedName);
					return suggestedName;
				}
			});
			converter.processDocument(wordDocument);
			// 获得所有图片数据
			List<Picture> pics = wordDocument.getPicturesTable().getAllPictures();
			if (pics != null) {
				for (Picture pic : pics) {
					try {
						// 保存到指定的目录中去
						File img = new File(imgPath + File.separator + pictPath.get(new String(pic.getContent()).hashCode()));
						// Existing files are kept, so a picture name already on disk is not
						// rewritten.
						if (!img.exists()) {
							FileOutputStream imgOut = new FileOutputStream(img);
							try {
								pic.writeImageContent(imgOut);
							} finally {
								StreamHelper.safeCloseStream(imgOut);
							}
						}
					} catch (FileNotFoundException e) {
						// A file that cannot be opened is printed and skipped; the loop moves on
						// to the next picture.
						e.printStackTrace();
					}
				}
			}
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, encoding);
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			// HTML output method with indentation, encoded as UTF-8.
			serializer.setOutputProperty(OutputKeys.METHOD, "html");
			// 将Document转换成字符串
			// 保存最终的输出结果
			sw = new StringWriter();
			serializer.transform(new DOMSource(converter.getDocument()), new StreamResult(sw));
			// Closing a StringWriter has no effect on its buffer, so toString still returns the
			// full text.
			sw.close();
			String content = sw.toString();
			// Replaces from "font-family:" up to the next semicolon, so "font-family:Times New
			// Roman;" becomes "font-family:Arial Unicode MS;" by default; a declaration without a
			// trailing semicolon is left alone.
			content = content.replaceAll("font-family:[^;]*;", "font-family:" + font + ";");
			Parser parser = Parser.createParser(content, encoding);
			NodeList nodes = parser.parse(new TagNameFilter("body"));
			// Takes the first body element matched by the filter.
			Node body = nodes.elementAt(0);
			// Only text nodes are visited, so tags and attribute values keep their plain spaces.
			body.accept(new NodeVisitor() {
				public void visitStringNode(Text string) {
					// Spaces become &nbsp; so runs of spaces survive HTML whitespace collapsing.
					string.setText(string.getText().replace(" ", "&nbsp;"));
				}
			});
			// Appends the body's parent element after the doctype with a CRLF; Jsoup then
			// re-parses and re-serializes the whole string.
			html += "\r\n" + body.getParent().toHtml();
			// 得到整个html
			html = Jsoup.parse(html).outerHtml();
		} finally {
			// The input is closed here, so the wrapper overloads that close it again are closing
			// an already-closed stream.
			StreamHelper.safeCloseStream(sw);
			StreamHelper.safeCloseStream(in);
		}
		return html;
	}

	/**
	 * Converts .docx through XHTMLConverter, extracting images into imgPath and resolving their
	 * URIs there; neither stream is closed here.
	 */
	public static void docxToHtml(InputStream in, OutputStream out) throws IOException, ParserConfigurationException, TransformerException {
		XWPFDocument document = new XWPFDocument(in);
		File imageFolderFile = new File(imgPath);
		XHTMLOptions options = XHTMLOptions.create().URIResolver(new FileURIResolver(imageFolderFile));
		options.setExtractor(new FileImageExtractor(imageFolderFile));
		options.setIgnoreStylesIfUnused(false);
		XHTMLConverter.getInstance().convert(document, out, options);
	}

	/**
	 * Same as the Writer variant but writes UTF-8 bytes; closes the output first, then the input.
	 */
	public static void docToHtml(InputStream in, OutputStream out) throws ParserConfigurationException, TransformerException, ParserException, IOException {
		try {
			out.write(docToHtml(in).getBytes(encoding));
			out.flush();
		} finally {
			StreamHelper.safeCloseStream(out);
			StreamHelper.safeCloseStream(in);
		}
	}

	/**
	 * Order matters: the document is set, fonts and the base URL are configured, and only then
	 * layout runs, so the fonts and image links take effect. Fonts are added with Identity-H
	 * encoding and the embedding flag off. The output stream is always closed.
	 */
	public static void htmlToPdf(String content, OutputStream out) throws IOException, DocumentException {
		try {
			ITextRenderer renderer = new ITextRenderer();
			renderer.setDocumentFromString(content);
			ITextFontResolver fontResolver = renderer.getFontResolver();
			File file = new File(fontsDir);
			if (file.isFile()) {
				fontResolver.addFont(fontsDir, BaseFont.IDENTITY_H, false);
			} else if (file.isDirectory()) {
				File[] fontFiles = file.listFiles();
				// Subdirectories are skipped rather than searched.
				for (File fontFile : fontFiles) {
					if (!fontFile.isDirectory()) {
						fontResolver.addFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, false);
					}
				}
			}
			if ("\\".equals(File.separator)) {
				renderer.getSharedContext().setBaseURL("file:///" + imgPath);
			} else if ("/".equals(File.separator)) {
				renderer.getSharedContext().setBaseURL("file://" + imgPath);
			}
			renderer.layout();
			renderer.createPDF(out);
			out.flush();
		} finally {
			StreamHelper.safeCloseStream(out);
		}
	}

	/**
	 * Same pipeline as the String overload, but the renderer loads the HTML from a file.
	 */
	public static void htmlToPdf(File htmlfile, OutputStream out) throws IOException, DocumentException {
		try {
			ITextRenderer renderer = new ITextRenderer();
			renderer.setDocument(htmlfile);
			ITextFontResolver fontResolver = renderer.getFontResolver();
			File file = new File(fontsDir);
			if (file.isFile()) {
				fontResolver.addFont(fontsDir, BaseFont.IDENTITY_H, false);
			} else if (file.isDirectory()) {
				File[] fontFiles = file.listFiles();
				for (File fontFile : fontFiles) {
					if (!fontFile.isDirectory()) {
						fontResolver.addFont(fontFile.getAbsolutePath(), BaseFont.IDENTITY_H, false);
					}
				}
			}
			if ("\\".equals(File.separator)) {
				renderer.getSharedContext().setBaseURL("file:///" + imgPath);
			} else if ("/".equals(File.separator)) {
				renderer.getSharedContext().setBaseURL("file://" + imgPath);
			}
			renderer.layout();
			renderer.createPDF(out);
			out.close();
		} finally {
			StreamHelper.safeCloseStream(out);
		}
	}

	/**
	 * Converts a fixed local .doc to HTML, prints the HTML, then renders it to a PDF next to it.
	 */
	public static void main(String[] args) throws Exception {
		String html = FileConvertUtil.docToHtml(new FileInputStream("D:\\d\\d.doc"));
		System.out.println(html);
		FileConvertUtil.htmlToPdf(html, new FileOutputStream(new File("D:\\d\\d.pdf")));
	}

	/**
	 * Creates and initializes a new Velocity engine on every call, copies each parameter into the
	 * context, and renders the template string; null params means no variables are set. A null
	 * template fails Spring's Assert with IllegalArgumentException.
	 */
	public static String evaluate(String inString, Map<String, Object> params) throws IOException {
		Assert.notNull(inString);
		StringWriter sw = null;
		try {
			VelocityEngine ve = new VelocityEngine();
			ve.init();
			VelocityContext ctx = new VelocityContext();
			if (params != null) {
				Set<String> keys = params.keySet();
				for (String key : keys) {
					ctx.put(key, params.get(key));
				}
			}
			sw = new StringWriter();
			ve.evaluate(ctx, sw, "", inString);
		} finally {
			if (sw != null) {
				sw.close();
			}
		}
		// sw is non-null here because any exception before it was created leaves the method early.
		return sw.toString();
	}

	/**
	 * Renders from the reader into the caller's writer, which is neither flushed nor closed here.
	 */
	public static void evaluate(Reader reader, Map<String, Object> params, Writer out) throws IOException {
		Assert.notNull(reader);
		VelocityEngine ve = new VelocityEngine();
		ve.init();
		VelocityContext ctx = new VelocityContext();
		if (params != null) {
			Set<String> keys = params.keySet();
			for (String key : keys) {
				ctx.put(key, params.get(key));
			}
		}
		ve.evaluate(ctx, out, "", reader);
	}

	public String getImgPath() {
		return imgPath;
	}

	/**
	 * These instance setters assign the static fields, so one call reconfigures every later
	 * conversion in the process.
	 */
	public void setImgPath(String imgPath) {
		FileConvertUtil.imgPath = imgPath;
	}

	public String getFontsDir() {
		return fontsDir;
	}

	public void setFontsDir(String fontsDir) {
		FileConvertUtil.fontsDir = fontsDir;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		FileConvertUtil.font = font;
	}
}
