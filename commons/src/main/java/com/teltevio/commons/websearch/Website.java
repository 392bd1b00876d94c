package com.teltevio.commons.websearch;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Website {

   /**
    * This is one bit inside flags. Test it with (getFlags() & FLAG_DISABLE_JAVASCRIPT) != 0 so
    * other bits do not interfere.
    */
   public static final int FLAG_DISABLE_JAVASCRIPT = 0x00000001;

   private String name;
   private int id;
   private String lang;
   private String url;
   /**
    * This field is public and also reached through getTotalNbrRecipes and setTotalNbrRecipes. Both
    * paths read and write the same value.
    */
   public int totalNbrRcp;
   private int flags;
   /**
    * This is the client user agent. The desktop one is held separately in dua, and each is set on
    * its own.
    */
   private String ua;
   private String dua;

   /* extra attributes (not serialized) */
   @JsonIgnore
   private boolean _isSiteSearchActive;

   @JsonIgnore
   private boolean _isAutoImportActive;

   @JsonIgnore
   private String _extractorClass;
   
   @JsonIgnore
   private String _domain;

   /**
    * @return the name
    */
   public String getName() {
      return name;
   }

   /**
    * @param name the name to set
    */
   public void setName(final String name) {
      this.name = name;
   }

   /**
    * @return the id
    */
   public int getId() {
      return id;
   }

   /**
    * @param id the id to set
    */
   public void setId(final int id) {
      this.id = id;
   }

   /**
    * @return the lang
    */
   public String getLanguage() {
      return lang;
   }

   /**
    * @param language the lang to set
    */
   public void setLanguage(final String language) {
      this.lang = language;
   }

   /**
    * @return the url
    */
   public String getSiteUrl() {
      return url;
   }

   /**
    * @param url the url to set
    */
   public void setSiteUrl(final String url) {
      this.url = url;
   }

   /**
    * @return the totalNbrRcp
    */
   public int getTotalNbrRecipes() {
      return totalNbrRcp;
   }

   /**
    * @param totalNbrRecipes the totalNbrRcp to set
    */
   public void setTotalNbrRecipes(final int totalNbrRecipes) {
      this.totalNbrRcp = totalNbrRecipes;
   }

   /**
    * @return the flags
    */
   public int getFlags() {
      return flags;
   }

   /**
    * @param flags the flags to set
    */
   public void setFlags(final int flags) {
      // This replaces every flag bit at once. To add one bit, OR it into getFlags() before
      // setting.
      this.flags = flags;
   }

   /**
    * @return the ua
    */
   public String getClientUserAgent() {
      return ua;
   }

   /**
    * @param clientUserAgent the ua to set
    */
   public void setClientUserAgent(final String clientUserAgent) {
      this.ua = clientUserAgent;
   }

   /**
    * @return the _extractorClass
    */
   @JsonIgnore
   public String getExtractorClass() {
      return _extractorClass;
   }

   /**
    * @param extractorClass the _extractorClass to set
    */
   @JsonIgnore
   public void setExtractorClass(final String extractorClass) {
      this._extractorClass = extractorClass;
   }

   /**
    * @return the _isSiteSearchActive
    */
   @JsonIgnore
   public boolean isSiteSearchActive() {
      return _isSiteSearchActive;
   }

   /**
    * @param isSiteSearchActive the _isSiteSearchActive to set
    */
   @JsonIgnore
   public void setSiteSearchActive(final boolean isSiteSearchActive) {
      this._isSiteSearchActive = isSiteSearchActive;
   }

   /**
    * @return the _isAutoImportActive
    */
   @JsonIgnore
   public boolean isAutoImportActive() {
      return _isAutoImportActive;
   }

   /**
    * @param isAutoImportActive the _isAutoImportActive to set
    */
   @JsonIgnore
   public void setAutoImportActive(final boolean isAutoImportActive) {
      this._isAutoImportActive = isAutoImportActive;
   }

   /**
    * @return the _domain
    */
   @JsonIgnore
   public String getDomain() {
      return _domain;
   }

   /**
    * @param domain the _domain to set
    */
   @JsonIgnore
   public void setDomain(final String domain) {
      this._domain = domain;
   }


   /**
    * @return the dua
    */
   public String getDesktopUserAgent() {
      return dua;
   }

   /**
    * @param desktopUserAgent the dua to set
    */
   public void setDesktopUserAgent(String desktopUserAgent) {
      this.dua = desktopUserAgent;
   }
   
}
