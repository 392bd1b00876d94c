package com.teltevio.clientcore.indexer;

/**
 * Rebuilds the whole index of the open collection.
 */
public interface IReindexer {

    interface IProgressListener {
        void onProgress(int current, int total);
    }

    void reindexRecipes(IProgressListener progressListener) throws Exception;
}
