/*
 * Describes a web recipe search: keywords, start index for paging, language, site ids and sort
 * field, set through the constructor or setters. createCacheId flattens these into one string so
 * equal queries map to the same cache key.
 */
package com.teltevio.commons.websearch;

import com.teltevio.commons.items.RecipeSortFields;

import org.apache.commons.lang3.StringUtils;

/**
 * Query to find recipe on web.
 *
 */
public class WebRecipeSearchQuery {
   
   public enum SortField {
      RELEVANCE,
      DATE
   }
   
   private int _fromNdx;   
   private String _keywords;
   private String _lang;
   private int[] _sids;
   private RecipeSortFields _sort;
   
   public WebRecipeSearchQuery() {
      
   }

   /**
    * Arguments are stored as given; the site id array is kept by reference, so changing the
    * caller's array later changes the cache id.
    */
   public WebRecipeSearchQuery(final int fromNdx, final String titleKeyWords, final int[] siteIds, final String lang, final RecipeSortFields sort) {
      _fromNdx = fromNdx;
      _keywords = titleKeyWords;
      _lang = lang;
      _sids = siteIds;
      _sort = sort;
   }
   
   public String getKeywords() {
      return _keywords;
   }

   public int getFromNdx() {
      return _fromNdx;
   }

   public void setFromNdx(final int fromNdx) {
      this._fromNdx = fromNdx;
   }
   
   public void setKeywords(final String keywords) {
      this._keywords = keywords;
   }

   public String getLang() {
      return _lang;
   }

   public void setLang(final String lang) {
      this._lang = lang;
   }

   public int[] getSiteIds() {
      return _sids;
   }

   public void setSiteIds(final int[] siteIds) {
      this._sids = siteIds;
   }

   public RecipeSortFields getSortField() {
      return _sort;
   }

   public void setSortField(final RecipeSortFields sort) {
      this._sort = sort;
   }
   
   /**
    * Return query id for cache search
    * @return
    */
   public String createCacheId() {
      
      final StringBuilder builder = new StringBuilder();
      // Null keywords become "" and outer spaces are dropped, while a null lang or sort prints as
      // "null"; for " pasta ", from 20, lang "en", sort null and sites {3, 7} the id is
      // "pasta|20|en|null|3|7".
      builder.append(StringUtils.trimToEmpty(_keywords));
      builder.append("|").append(_fromNdx);
      builder.append("|").append(_lang);
      builder.append("|").append(_sort);
      if(_sids != null) {
         // Site order counts: {7, 3} gives a different id than {3, 7}, and a null or empty array
         // adds nothing.
         for(int siteid : _sids) {
            builder.append("|").append(siteid);
         }
      }
      return builder.toString();
   }

}
