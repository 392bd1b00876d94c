/*
 * Turns plain text into HTML unordered lists, one line per item. doFormatFromPlainText reads the
 * input line by line, trims and XML-escapes each line, and then does one of two things. A line
 * that getGroupTitle accepts opens a titled group through openULGroup. Any other line becomes an
 * <li> in the open group, and an untitled group is opened first if none is open. A run of blank
 * lines closes the group through closeULGroup, and a group still open at the end is closed too. No
 * call resets the buffer, the current group or the blank-line count, so output from successive
 * calls on one instance accumulates.
 */
package com.teltevio.desktop.rcpbrowser;

import java.io.BufferedReader;
import java.io.StringReader;

import org.apache.commons.lang3.StringEscapeUtils;

class Formatter {

    private StringBuffer m_buffer;
    private String m_groupStyleWithTitle;
    private String m_groupStyleNormal;

    private static final int GROUP_NONE = -1;
    private static final int GROUP_NORMAL = 1;
    private static final int GROUP_WITH_TITLE = 2;

    /**
     * Tells which kind of list is open, so closeULGroup can write the matching closing tags.
     */
    private int m_currentGroup = GROUP_NONE;
    private int m_numberOfEmptyLineToCloseULGroup;
    /**
     * Counts consecutive blank lines; any non-empty line sets it back to zero.
     */
    private int m_emptyLine = 0;

    public Formatter(String groupStyleNormal, String groupStyleWithTitle, int numberOfEmptyLineToCloseULGroup) {
        m_buffer = new StringBuffer();
        m_groupStyleNormal = groupStyleNormal;
        m_groupStyleWithTitle = groupStyleWithTitle;
        m_numberOfEmptyLineToCloseULGroup = numberOfEmptyLineToCloseULGroup;
    }

    public String doIngredientsFormatFromXML(String userInput) throws Exception {
        return "";
    }

    public String doInstructionsFormatFromXML(String userInput) throws Exception {
        return "";
    }
    public String doFormatFromPlainText(String userInput) throws Exception {
        //Groupe intitulé
        //Ingrédients ou instructions
        BufferedReader reader = new BufferedReader(new StringReader(userInput));
        String line = null;
        while( (line = reader.readLine()) != null )
        {
            line = getStringValue(line, true );
            if( line.length()==0 )
            {
                m_emptyLine++;
                // With a threshold of 2, one blank line keeps the group open and the second closes
                // it. The next item line then opens a new untitled group.
                if( m_emptyLine>=m_numberOfEmptyLineToCloseULGroup)
                {
                    closeULGroup();
                }
                continue;
            }
            String groupTitle = getGroupTitle(line);
            if( groupTitle!=null)
            {
                openULGroup(groupTitle);
            }
            else
            {
                if( m_currentGroup == GROUP_NONE)
                {
                    openULGroup(null);
                }
                m_buffer.append("<li>").append(line).append("</li>\r\n");
            }
            m_emptyLine = 0;
        }
        closeULGroup();

        return m_buffer.toString();
    }

    private static String getStringValue(String val, boolean trimmed)
    {
        if( val==null)
            return "";
        return StringEscapeUtils.escapeXml11( trimmed?val.trim():val );
    }

    private String getGroupTitle(String line) {
        // A title needs at least four characters, so "[X]" is not a title but "[Ab]" gives "Ab".
        if( line.length()<=3 ) //[X]
            return null;

        boolean open = line.startsWith("[") && line.endsWith("]");
        boolean open2 = line.startsWith("«") && line.endsWith("»");
        boolean open3 = line.startsWith("\"") && line.endsWith("\"") && line.length()>=3;
        if( open || open2 || open3 )
        {
            return line.substring(1, line.length()-1);
        }

        return null;
    }

    private void openULGroup(String groupTitle) {
        // Any open group is closed first, so a titled group never nests inside an earlier one.
        closeULGroup();
        if( groupTitle!=null )
        {
            m_currentGroup = GROUP_WITH_TITLE;
            m_buffer.append( "<ul class=\"").append(m_groupStyleWithTitle).append("\">\r\n");
            m_buffer.append( "<li>").append(groupTitle).append("<ul>");
        }
        else
        {
            m_currentGroup = GROUP_NORMAL;
            m_buffer.append( "<ul class=\"").append(m_groupStyleNormal).append("\">\r\n");
        }
    }

    private void closeULGroup() {
        if( m_currentGroup==GROUP_WITH_TITLE)
        {
            m_buffer.append("</ul>\r\n</li>\r\n</ul>\r\n");
        }
        else if (m_currentGroup==GROUP_NORMAL)
        {
            m_buffer.append( "</ul>\r\n");
        }
        m_currentGroup = GROUP_NONE;
    }
}
