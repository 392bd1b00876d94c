/*
 * Renders an HTML string to a PDF in the app temp dir with Flying Saucer's ITextRenderer and
 * embedded Roboto fonts. It then loads that file with PDFBox for page counts and previews. The
 * constructor does all the work, and the getters only hand out the temp file and the loaded
 * document. getPreviewImage rasterizes one page into a JavaFX Image.
 */
package com.teltevio.desktop.printing;

import com.teltevio.clientcore.AppConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class PDFDocument {

    private final File _tempPdfFile;
    private final PDDocument _document;

    public PDFDocument(String html) throws Exception {
        File tempOutputDir = AppConfig.getCDRTempDir();
        // A random UUID prefix plus createTempFile's own generated part keep concurrent exports
        // from sharing a file.
        _tempPdfFile = File.createTempFile("cdr_" + UUID.randomUUID(), ".pdf", tempOutputDir);

        try (FileOutputStream os = new FileOutputStream(_tempPdfFile)) {
            final ITextRenderer pdfRenderer = new ITextRenderer();
            // Fonts come from classpath paths, and the true argument embeds them in the PDF.
            pdfRenderer.getFontResolver().addFont("/fonts/Roboto-Regular.ttf", true);
            pdfRenderer.getFontResolver().addFont("/fonts/Roboto-Medium.ttf", true);
            pdfRenderer.getFontResolver().addFont("/fonts/Roboto-Bold.ttf", true);
            pdfRenderer.setDocumentFromString(html);
            pdfRenderer.layout();
            pdfRenderer.createPDF(os, true, 1);
            _document = PDDocument.load(_tempPdfFile);
        }
    }

    public File getPdfFile() {
        return _tempPdfFile;
    }

    public PDDocument getPdfDoc() {
        return _document;
    }

    public int getNbrPages() {
        return _document.getNumberOfPages();
    }

    /**
     * Returns null for an index past the last page; pages are zero-based, so a 3-page document
     * renders indices 0 to 2.
     */
    public Image getPreviewImage(int pageNdx) throws Exception {
        if (_document == null || pageNdx > (_document.getNumberOfPages() - 1)) {
            return null;
        }

        List pages = _document.getDocumentCatalog().getAllPages();
        PDPage page = (PDPage) pages.get(pageNdx);

        // Rasterizes the page with PDFBox, then converts the AWT image into a JavaFX Image.
        BufferedImage image = page.convertToImage();

        return SwingFXUtils.toFXImage(image, null);
    }
}
