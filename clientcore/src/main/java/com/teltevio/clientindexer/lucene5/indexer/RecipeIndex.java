/*
 * Holds what the indexer code must agree on: the field names, the index folder of the open
 * collection, and the analysis chain for text fields.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppComponents;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.miscellaneous.ASCIIFoldingFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;

/**
 * Where the index of the open collection lives (the "index" folder of the collection), its fields
 * and its analyzer (words, lower case, accents folded).
 */
final class RecipeIndex {

    /**
     * Renaming a constant leaves documents already written under the old name until the index is
     * rebuilt.
     */
    static final String ID = "id";
    static final String TITLE = "title";
    static final String TEXT = "text";
    static final String FOLDER = "folder";
    static final String TAG = "tag";
    static final String SOURCE = "source";
    static final String FAVORITE = "fav";
    static final String WITH_PIC = "pic";
    static final String TRIED = "tried";
    static final String TITLE_SORT = "title_sort";
    static final String CREATION_DATE = "date";
    static final String RATING = "rating";

    private RecipeIndex() {
    }

    static Path getIndexDir() {
        // Resolved on each call, so a writer opened after a collection switch uses the new
        // collection's folder.
        return Paths.get(AppComponents.getCollectionManager().getCurrentCollectionDir(), "index");
    }

    static Analyzer createAnalyzer() {
        return new Analyzer() {
            @Override
            protected TokenStreamComponents createComponents(String fieldName) {
                Tokenizer tokenizer = new StandardTokenizer();
                // Lower-casing comes before accent folding, so "Crème Brûlée" is indexed as
                // "creme" and "brulee". Text searched in these fields must go through the same
                // chain to match.
                TokenStream stream = new ASCIIFoldingFilter(new LowerCaseFilter(tokenizer));
                return new TokenStreamComponents(tokenizer, stream);
            }
        };
    }
}
