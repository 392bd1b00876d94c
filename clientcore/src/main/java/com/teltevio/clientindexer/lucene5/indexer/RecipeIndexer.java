/*
 * Turns each recipe into a Lucene document and writes it to the open collection's index. Every
 * public method is synchronized and passes its change through write. write uses the open
 * transaction writer after beginIndexationTransaction; otherwise it opens a writer, runs the
 * change and closes it. Closing a writer commits, so changes made inside a transaction become
 * visible together when endIndexationTransaction closes it.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.Logger;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeContent;
import com.teltevio.commons.items.Tag;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

/**
 * Writes recipes to the Lucene index of the open collection. Outside an indexation transaction
 * every add or delete is committed at once.
 */
public class RecipeIndexer implements IRecipeIndexer {

    /**
     * Non-null only between beginIndexationTransaction and endIndexationTransaction. While open it
     * holds the index's write lock, which is why write reuses it instead of opening a second
     * writer.
     */
    private IndexWriter _transactionWriter;

    @Override
    public synchronized boolean createNewIndex() {
        // CREATE discards any existing index; the commit writes an empty one that can be opened
        // afterwards.
        try (IndexWriter writer = openWriter(IndexWriterConfig.OpenMode.CREATE)) {
            writer.commit();
            return true;
        } catch (IOException e) {
            Logger.error("Could not create the recipe index", e);
            return false;
        }
    }

    @Override
    public synchronized void beginIndexationTransaction() {
        try {
            _transactionWriter = openWriter(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized void addRecipe(Recipe recipe, ImmutableFoldersModel folders, ImmutableTagsModel tags, boolean update) {
        Document doc = createDocument(recipe, folders, tags);
        write(writer -> {
            if (update) {
                // Deletes every document whose id term matches, then adds the new one in one step.
                // Recipe 42 is matched by id:"42", an exact match because id is an untokenized
                // StringField.
                writer.updateDocument(new Term(RecipeIndex.ID, String.valueOf(recipe.getId())), doc);
            } else {
                writer.addDocument(doc);
            }
        });
    }

    @Override
    public synchronized void deleteRecipe(int recipeId) {
        write(writer -> writer.deleteDocuments(new Term(RecipeIndex.ID, String.valueOf(recipeId))));
    }

    @Override
    public synchronized void endIndexationTransaction() {
        try {
            // Must follow beginIndexationTransaction. The field is cleared in finally, so a failed
            // close still ends the transaction.
            _transactionWriter.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            _transactionWriter = null;
        }
    }

    private interface IWriterTask {
        void run(IndexWriter writer) throws IOException;
    }

    private void write(IWriterTask task) {
        try {
            if (_transactionWriter != null) {
                task.run(_transactionWriter);
            } else {
                // Outside a transaction, each change is committed when this writer closes;
                // IOExceptions come out unchecked.
                try (IndexWriter writer = openWriter(IndexWriterConfig.OpenMode.CREATE_OR_APPEND)) {
                    task.run(writer);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private IndexWriter openWriter(IndexWriterConfig.OpenMode mode) throws IOException {
        IndexWriterConfig config = new IndexWriterConfig(RecipeIndex.createAnalyzer());
        config.setOpenMode(mode);
        FSDirectory dir = FSDirectory.open(RecipeIndex.getIndexDir());
        try {
            // IndexWriter doesn't close the directory it was given, so this subclass closes it
            // after the writer.
            return new IndexWriter(dir, config) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                    } finally {
                        dir.close();
                    }
                }
            };
        } catch (IOException | RuntimeException e) {
            // If the writer can't be built, the directory is closed here, since no writer exists
            // to close it.
            dir.close();
            throw e;
        }
    }

    private Document createDocument(Recipe recipe, ImmutableFoldersModel folders, ImmutableTagsModel tags) {
        Document doc = new Document();
        String title = StringUtils.defaultString(recipe.getTitle());
        StringBuilder text = new StringBuilder();
        text.append(recipe.getPresentation()).append('\n');

        // Stored so it can be read back from a found document; it is also the term that update and
        // delete match on.
        doc.add(new StringField(RecipeIndex.ID, String.valueOf(recipe.getId()), Field.Store.YES));
        doc.add(new TextField(RecipeIndex.TITLE, title, Field.Store.NO));
        // Lower-cased so that sorting by title ignores case; only one value is added per document,
        // as this field type requires.
        doc.add(new SortedDocValuesField(RecipeIndex.TITLE_SORT, new BytesRef(title.toLowerCase())));
        doc.add(new NumericDocValuesField(RecipeIndex.CREATION_DATE,
                recipe.getCreationDate() == null ? 0 : recipe.getCreationDate().getTime()));
        doc.add(new NumericDocValuesField(RecipeIndex.RATING, recipe.getRating()));
        // Flags are indexed as "1" or "0", so a favourite recipe gets fav:"1".
        doc.add(new StringField(RecipeIndex.FAVORITE, flag(recipe.getFavorite()), Field.Store.NO));
        doc.add(new StringField(RecipeIndex.WITH_PIC, flag(recipe.hasMainPicture()), Field.Store.NO));
        doc.add(new StringField(RecipeIndex.TRIED, flag(recipe.getHasBeenTried()), Field.Store.NO));

        // The folder id is indexed even when the folder model is null or lacks it; only the title
        // needs the model.
        doc.add(new StringField(RecipeIndex.FOLDER, String.valueOf(recipe.getIdFolder()), Field.Store.YES));
        Folder folder = folders == null ? null : folders.getFolder(recipe.getIdFolder());
        if (folder != null) {
            text.append(folder.getTitle()).append('\n');
        }

        // Blank source names are skipped; others are trimmed and indexed both as an exact term and
        // in the full text.
        if (recipe.hasSource() && StringUtils.isNotBlank(recipe.getSourceLink().getName())) {
            String source = recipe.getSourceLink().getName().trim();
            doc.add(new StringField(RecipeIndex.SOURCE, source, Field.Store.YES));
            text.append(source).append('\n');
        }

        RecipeContent content = recipe.getRecipeContent();
        for (Integer tagId : content.getTagIds()) {
            // One StringField per tag makes the field multi-valued, so a recipe matches each of
            // its tag ids.
            doc.add(new StringField(RecipeIndex.TAG, String.valueOf(tagId), Field.Store.YES));
            Tag tag = tags == null ? null : tags.getTag(tagId);
            if (tag != null) {
                text.append(tag.getLabel()).append('\n');
            }
        }
        text.append(StringUtils.defaultString(content.getFreeTags())).append('\n');
        text.append(content.getIngredientsAsPlainText()).append('\n');
        text.append(content.getInstructionsAsPlainText()).append('\n');
        text.append(StringUtils.defaultString(content.getNotes()));
        // All the searchable text goes into one unstored field, one part per line: presentation,
        // folder title, source, tag labels, free tags, ingredients, instructions and notes.
        doc.add(new TextField(RecipeIndex.TEXT, text.toString(), Field.Store.NO));
        return doc;
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }
}
