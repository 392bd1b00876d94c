/*
 * A print template, given by its string form and the path of its template file.
 */
package com.teltevio.desktop.printing;

public interface IPrintTemplate {
    @Override
    String toString();

    String getTemplateFile();
}
