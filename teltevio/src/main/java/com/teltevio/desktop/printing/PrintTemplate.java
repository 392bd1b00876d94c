/*
 * Immutable pair of a display label and a template file path; toString returns the label, which
 * combo boxes show.
 */
package com.teltevio.desktop.printing;

public class PrintTemplate implements IPrintTemplate
{
	private final String _description;
	private final String _templateFile;

	public PrintTemplate(String description, String templateFile)
	{
		_description = description;
		_templateFile = templateFile;
	}

	@Override
	public String toString()
	{
		return _description;
	}

	@Override
	public String getTemplateFile()
	{
		return _templateFile;
	}
}
