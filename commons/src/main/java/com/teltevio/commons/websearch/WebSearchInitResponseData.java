/*
 * Carries what a search init returns: where images live, the page size, the websites and the
 * favorite site ids. Values come only from the full constructor; the empty one leaves nulls and a
 * zero page size, and the class has no setters.
 */
package com.teltevio.commons.websearch;

import java.util.Collection;

/**
 * Response object for a search query init.
 */
public class WebSearchInitResponseData {
   
   private String _imgagesLocation;
   private Collection<Website> _websites;
   private short[] _favSites;
   private int _pageSize;
   
   public WebSearchInitResponseData() {
      
   }

   public WebSearchInitResponseData(final String imgagesLocation, final int pageSize, final Collection<Website> websites,
         final short[] favSites) {
      
      _imgagesLocation = imgagesLocation;
      _websites = websites;
      _pageSize = pageSize;
      _favSites = favSites;
      
   }

   public String getImagesLocation() {
      return _imgagesLocation;
   }

   public Collection<Website> getWebsites() {
      return _websites;
   }

   public int getPageSize() {
      return _pageSize;
   }

   public short[] getFavSites() {
      return _favSites;
   }
   

}
