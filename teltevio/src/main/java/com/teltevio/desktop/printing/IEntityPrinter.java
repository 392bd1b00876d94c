/*
 * Contract for an entity that can be printed or exported: it supplies labels, templates,
 * per-template option panes and shared print options, and renders itself to PDF or HTML for a
 * chosen template.
 */
package com.teltevio.desktop.printing;

import java.util.List;

import javafx.scene.layout.Region;

public interface IEntityPrinter {

    String getEntityName();

    String getHeader();

    String getPrintActionText();

    List<IPrintTemplate> getTemplates();

    PDFDocument createPdfDocument(IPrintTemplate template) throws Exception;

    String createHTMLDocument(IPrintTemplate template) throws Exception;

    Region createTemplateOptionPane(IPrintTemplate template);

    PrintOptions getPrintOptions();
}
