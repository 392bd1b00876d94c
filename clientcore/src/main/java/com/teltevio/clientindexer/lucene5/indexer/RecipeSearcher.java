/*
 * Turns a RecipeQuery into a Lucene boolean query and sort, then runs it on a cached
 * DirectoryReader over the current index directory. It builds a RecipeQueryResult whose recipes
 * are looked up by stored id and whose folder, tag and source counts are tallied from the stored
 * fields of each hit. openSearcher is the only route to the index. It reopens the reader when the
 * collection directory changes, refreshes it after new commits, and returns null when no index
 * exists, which both public methods turn into an empty answer. Both public methods are
 * synchronized because they share the reader and its directory.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.indexer.IRecipeSearcher;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.commons.items.RecipeForList;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

/**
 * Runs RecipeQuery on the Lucene index of the open collection. The recipes of the result come
 * from the recipe manager's list lookup, in the order the query sorts them.
 */
public class RecipeSearcher implements IRecipeSearcher {

    /**
     * Used only by analyze(), so keyword text is split into words by the same analyzer RecipeIndex
     * hands out; one instance is reused for every query.
     */
    private final Analyzer _analyzer = RecipeIndex.createAnalyzer();
    /**
     * Directory the cached reader was opened on, compared with RecipeIndex.getIndexDir() on each
     * call to notice a switch of collection.
     */
    private Path _readerDir;
    /**
     * Cached reader, null until an index is first found; this class closes it, and closes its
     * directory only on a switch of collection.
     */
    private DirectoryReader _reader;

    @Override
    public synchronized RecipeQueryResult executeRecipeQuery(RecipeQuery query) {
        try {
            IndexSearcher searcher = openSearcher();
            // No index yet gives an empty list with a grand total of 0 rather than an error.
            if (searcher == null) {
                return new RecipeQueryResult(query, new ArrayList<>(), 0);
            }
            // maxDoc bounds the number of possible hits, so every match is returned with no
            // paging; Lucene rejects a hit count of 0, hence the floor of 1 for an empty index.
            int max = Math.max(1, searcher.getIndexReader().maxDoc());
            // The two false flags skip storing per-hit scores and the max score; a FIELD_SCORE
            // sort still orders by score.
            TopDocs topDocs = searcher.search(createQuery(query), max, createSort(query), false, false);
            List<RecipeForList> recipes = new ArrayList<>(topDocs.scoreDocs.length);
            // The grand total is numDocs, the live documents in the whole index whatever the query
            // matches, e.g. 3 in the test even when fewer recipes match.
            RecipeQueryResult result = new RecipeQueryResult(query, recipes, searcher.getIndexReader().numDocs());
            for (ScoreDoc scoreDoc : topDocs.scoreDocs) {
                Document doc = searcher.doc(scoreDoc.doc);
                List<Integer> tagIds = new ArrayList<>();
                // A recipe has one TAG field per tag, each holding the decimal tag id.
                for (IndexableField tag : doc.getFields(RecipeIndex.TAG)) {
                    tagIds.add(Integer.valueOf(tag.stringValue()));
                }
                // Facets are counted per hit, so they reflect every filter of the query, not the
                // whole collection.
                result.countFacets(Integer.parseInt(doc.get(RecipeIndex.FOLDER)), tagIds, doc.get(RecipeIndex.SOURCE));
                // List items keep the hit order chosen by createSort.
                recipes.add(AppComponents.getRecipeManager().getRecipeForList(Integer.parseInt(doc.get(RecipeIndex.ID))));
            }
            return result;
        } catch (IOException e) {
            // Wrapped because the method declares no checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized Collection<String> getAllSources() {
        List<String> sources = new ArrayList<>();
        try {
            IndexSearcher searcher = openSearcher();
            Terms terms = searcher == null ? null : MultiFields.getTerms(searcher.getIndexReader(), RecipeIndex.SOURCE);
            // Null when there is no index or no recipe has stored a source.
            if (terms == null) {
                return sources;
            }
            // Lucene enumerates terms in sorted byte order, so the sources come out sorted, e.g.
            // "Bistro" before "Grandma".
            TermsEnum termsEnum = terms.iterator();
            BytesRef term;
            while ((term = termsEnum.next()) != null) {
                // Terms of deleted recipes stay until segments merge: keep only those still used.
                String source = term.utf8ToString();
                // One count query per distinct term.
                if (searcher.count(new TermQuery(new Term(RecipeIndex.SOURCE, source))) > 0) {
                    sources.add(source);
                }
            }
            return sources;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Searcher on the newest commit of the open collection's index; null when it has no index yet.
     */
    private IndexSearcher openSearcher() throws IOException {
        Path dir = RecipeIndex.getIndexDir();
        // On a switch of collection the old reader and its FSDirectory are both closed before
        // opening the new one.
        if (_reader != null && !dir.equals(_readerDir)) {
            _reader.close();
            _reader.directory().close();
            _reader = null;
        }
        if (_reader == null) {
            FSDirectory directory = FSDirectory.open(dir);
            // The directory is closed again when empty, so the next call retries from scratch and
            // picks up an index created since.
            if (!DirectoryReader.indexExists(directory)) {
                directory.close();
                return null;
            }
            _reader = DirectoryReader.open(directory);
            _readerDir = dir;
        } else {
            // openIfChanged returns null when nothing was committed since; the new reader shares
            // the same directory, so only the old reader is closed.
            DirectoryReader newReader = DirectoryReader.openIfChanged(_reader);
            if (newReader != null) {
                _reader.close();
                _reader = newReader;
            }
        }
        // A searcher is cheap, so one is made per call over whatever reader is current.
        return new IndexSearcher(_reader);
    }

    private Query createQuery(RecipeQuery query) throws IOException {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        // A BooleanQuery with no clauses matches nothing; this required, non-scoring clause makes
        // a query with no words and no filters match every recipe.
        builder.add(new MatchAllDocsQuery(), BooleanClause.Occur.FILTER);
        for (String word : analyze(query.getKeywords())) {
            // Each word must be in the title (weighs most) or the text; the last may be a prefix.
            BooleanQuery.Builder wordQuery = new BooleanQuery.Builder();
            // A word found exactly in the title hits both this boosted term and the title prefix
            // clause, which ranks title matches above text-only ones.
            wordQuery.add(new BoostQuery(new TermQuery(new Term(RecipeIndex.TITLE, word)), 3f), BooleanClause.Occur.SHOULD);
            wordQuery.add(new TermQuery(new Term(RecipeIndex.TEXT, word)), BooleanClause.Occur.SHOULD);
            // The prefix clauses apply to every word, so "pomme" also matches "pommes".
            wordQuery.add(new PrefixQuery(new Term(RecipeIndex.TITLE, word)), BooleanClause.Occur.SHOULD);
            wordQuery.add(new PrefixQuery(new Term(RecipeIndex.TEXT, word)), BooleanClause.Occur.SHOULD);
            // MUST per word: every keyword has to match somewhere, so "OIGNONS bouillon" finds
            // only the recipe holding both.
            builder.add(wordQuery.build(), BooleanClause.Occur.MUST);
        }
        // -1 means no folder filter.
        if (query.getFolderId() != -1) {
            filter(builder, RecipeIndex.FOLDER, String.valueOf(query.getFolderId()));
        }
        // One required clause per tag, so a recipe must carry all selected tags, e.g. tags 20 and
        // 21 leave only recipe 3.
        for (Integer tagId : query.getTags()) {
            filter(builder, RecipeIndex.TAG, String.valueOf(tagId));
        }
        // Null means no source filter; the value must equal the indexed term exactly.
        if (query.getSource() != null) {
            filter(builder, RecipeIndex.SOURCE, query.getSource());
        }
        if (query.getFavorites()) {
            filter(builder, RecipeIndex.FAVORITE, "1");
        }
        if (query.getWithPics()) {
            filter(builder, RecipeIndex.WITH_PIC, "1");
        }
        if (query.getTried()) {
            filter(builder, RecipeIndex.TRIED, "1");
        }
        // Tried and not-tried are separate clauses on one field, so setting both requires a recipe
        // to hold both "1" and "0".
        if (query.getNotTried()) {
            filter(builder, RecipeIndex.TRIED, "0");
        }
        return builder.build();
    }

    /**
     * FILTER clauses are required but add no score, so filters never change relevance order.
     */
    private static void filter(BooleanQuery.Builder builder, String field, String value) {
        builder.add(new TermQuery(new Term(field, value)), BooleanClause.Occur.FILTER);
    }

    /**
     * The title sort key breaks ties in every order.
     */
    private static Sort createSort(RecipeQuery query) {
        SortField byTitle = new SortField(RecipeIndex.TITLE_SORT, SortField.Type.STRING);
        switch (query.getSort()) {
            case Title:
                return new Sort(byTitle);
            case CreationDate:
                // Reverse flag true: newest first, e.g. 2022, 2021, 2020 gives recipes 2, 3, 1.
                return new Sort(new SortField(RecipeIndex.CREATION_DATE, SortField.Type.LONG, true), byTitle);
            case Rating:
                // Highest rating first, e.g. ratings 5, 4, 3 give recipes 1, 3, 2.
                return new Sort(new SortField(RecipeIndex.RATING, SortField.Type.LONG, true), byTitle);
            default:
                return new Sort(SortField.FIELD_SCORE, byTitle);
        }
    }

    private List<String> analyze(String text) throws IOException {
        List<String> words = new ArrayList<>();
        // Blank or null text gives no words, so no keyword clauses are added.
        if (StringUtils.isBlank(text)) {
            return words;
        }
        try (TokenStream stream = _analyzer.tokenStream(RecipeIndex.TEXT, text)) {
            CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
            // The TokenStream contract requires reset() before incrementToken() and end() after
            // the last token; try-with-resources then closes the stream.
            stream.reset();
            while (stream.incrementToken()) {
                words.add(term.toString());
            }
            stream.end();
        }
        return words;
    }
}
