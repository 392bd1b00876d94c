/*
 * Holds one page of search hits as parallel arrays, where position i in ids, titles, urls, site
 * ids and the picture bit set all describe the same hit.
 */
package com.teltevio.commons.websearch;

import java.util.BitSet;

/**
 * Lightweight web recipe search query results.
 */
public class WebSearchResult {

   private static final int VERSION = 2;
   
   private int _fromNdx = 0;
   private boolean _includeFacets;
   private int _totalHits;
   private int[] _rcpIds;
   private String[] _titles;
   private String[] _urls;
   private short[] _siteIds;
   private BitSet _hasPic;
   
   public WebSearchResult(final int fromNdx, final boolean includeFacets, final int totalHits, final int nbrResult) {
      _fromNdx = fromNdx;
      _includeFacets = includeFacets;
      _totalHits = totalHits;
      // Every array is sized nbrResult up front and the getters return them directly, so callers
      // fill them in place; picture bits start false and a negative count throws here.
      _rcpIds = new int[nbrResult];
      _titles = new String[nbrResult];
      _urls = new String[nbrResult];
      _siteIds = new short[nbrResult];
      _hasPic = new BitSet(nbrResult);
   }

  
   public int getTotalHits() {
      return _totalHits;
   }

   public int[] getRcpIds() {
      return _rcpIds;
   }

   public String[] getTitles() {
      return _titles;
   }

   public String[] getUrls() {
      return _urls;
   }


   public BitSet getHasPic() {
      return _hasPic;
   }


   public short[] getSiteIds() {
      return _siteIds;
   }

}
