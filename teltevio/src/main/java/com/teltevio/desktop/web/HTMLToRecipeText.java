/*
 * Turns pasted HTML into recipe text lines by walking the jsoup tree and cutting lines at element
 * boundaries. parse cleans and parses the HTML, then traverses the body with this visitor. head
 * collects text nodes into a buffer and ends a line when an li starts; tail ends a line after br,
 * p, headings and img. The subclass callbacks turn each finished line or image into ingredients or
 * instruction paragraphs. The buffer and builder are instance state reset by each parse, so one
 * instance serves one parse at a time.
 */
package com.teltevio.desktop.web;

import com.teltevio.commons.items.IngredientList;
import com.teltevio.commons.items.IngredientsListBuilder;
import com.teltevio.commons.items.InstructionsList;
import com.teltevio.commons.items.InstructionsListBuilder;
import com.teltevio.commons.items.RecipeParagraph;
import com.teltevio.commons.items.TextBlockListBuilder;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * HTML to Ingredient  / Instructions list parser, using jsoup
 */
public abstract  class HTMLToRecipeText implements NodeVisitor {


    private StringBuilder _textBuffer;
    private TextBlockListBuilder _builder;

    abstract void onEndTextLine(String text, TextBlockListBuilder builder);
    abstract void onImageFound(String url, TextBlockListBuilder builder);


    /**
     * The closing endTextLine flushes text not followed by a line-ending tag. Empty lines still
     * reach onEndTextLine: "<p>a</p><br>" yields "a", then "" for the br, then "" at the end.
     */
    void parse(String html, TextBlockListBuilder builder) {
        _builder = builder;
        _textBuffer = new StringBuilder();
        // Cleaning first means only tags allowed by basicWithImages, img included, and the
        // headings that tail ends a line on, reach the traversal.
        html = Jsoup.clean(html, Whitelist.basicWithImages().addTags("h1", "h2", "h3", "h4", "h5"));
        Document doc = Jsoup.parse(html);
        NodeTraversor traversor = new NodeTraversor(this);
        Node root = doc.body();
        // Falls back to the whole document if no body element is present.
        if (root == null) {
            root = doc;
        }
        traversor.traverse(root);

        endTextLine();
    }


    @Override
    public void head(org.jsoup.nodes.Node node, int depth) {
        if (node instanceof TextNode) {
            append(((TextNode) node).text());

        } else if  (node.nodeName().equals("li")){
            endTextLine();
        }
    }



    @Override
    public void tail(org.jsoup.nodes.Node node, int depth) {
        String name = node.nodeName();
        if (StringUtil.in(name, "br","p","h1","h2","h3","h4","h5")) {
            endTextLine();
        }else if (name.equals("img")) {
            // Text before the image is flushed first, so the image follows the line it came after.
            endTextLine();
            // Cleaning keeps only http or https src values, and no base URI is given, so this
            // yields such an absolute URL or an empty string.
            String imgUrl = node.absUrl("src");
            onImageFound(imgUrl, _builder);
        }
    }

    private void endTextLine() {
        String text = _textBuffer.toString();
        _textBuffer.setLength(0);
        text = StringEscapeUtils.unescapeHtml4(text);
        // Trimming turns lines of only whitespace into empty strings.
        text = StringUtils.trimToEmpty(text);
        onEndTextLine(text, _builder);

    }


    /**
     * Append text to the current line buffer
     */
    private void append(String text) {
        _textBuffer.append(text);
    }



    public static class HTMLToIngredientsList extends  HTMLToRecipeText  {

        public IngredientList parseIngredients(String html) {
            IngredientsListBuilder builder = new IngredientsListBuilder();

            parse(html, builder);

            return builder.getIngredientsList();
        }

        /**
         * Every line, empty ones included, becomes an ingredient line. The cast holds because
         * parseIngredients always passes an IngredientsListBuilder.
         */
        @Override
        void onEndTextLine(String text, TextBlockListBuilder builder) {
            ((IngredientsListBuilder)builder).appendIngredientLine(text, false, false, null);
        }

        /**
         * Images in pasted ingredients are dropped.
         */
        @Override
        void onImageFound(String url, TextBlockListBuilder builder) {
            // nothing
        }
    }

    public static class HTMLToInstructionList extends  HTMLToRecipeText {

        public InstructionsList parseInstructions(String html) {
            InstructionsListBuilder builder = new InstructionsListBuilder();

            parse(html, builder);

            return builder.getInstructionsList();
        }


        @Override
        void onEndTextLine(String text, TextBlockListBuilder builder) {
            ((InstructionsListBuilder)builder).appendInstructionsParagraph(text, false, false, null, null);
        }

        @Override
        void onImageFound(String imgUrl, TextBlockListBuilder builder) {
            // Each image gets its own paragraph with empty text that carries the URL to download,
            // placed after the text flushed just before it.
            RecipeParagraph parag = ((InstructionsListBuilder)builder).appendInstructionsParagraph("", false, false, null, null);
            parag.setImgToDownloadUrl(imgUrl);
        }
    }

}
