/*
 * Holds the outcome of an HTTP POST as a mutable bean: status code, success flag, reason, response
 * body text, headers and any exception caught. Nothing is computed, and each field reads back as
 * 0, false or null until its setter runs.
 */
package com.teltevio.commons.utils;

import java.util.List;
import java.util.Map;

public class PostResponse {
   
   private int _httpResponseCode;
   private boolean _success;
   private String _reason;
   private String _text;
   private Map<String, List<String>> _headers;
   private Exception _exception;

   public void setHttpResponseCode(final int httpResponseCode) {
      _httpResponseCode = httpResponseCode;
   }
   public void setSuccess(final boolean success) {
      _success = success;
   }
   public void setReason(final String reason) {
      _reason = reason;
   }
   public void setText(final String text) {
      _text = text;
   }
   public int getHttpResponseCode() {
      return _httpResponseCode;
   }
   public boolean isSuccess() {
      return _success;
   }
   public String getReason() {
      return _reason;
   }
   public String getText() {
      return _text;
   }
   public Map<String, List<String>> getHeaders() {
      return _headers;
   }
   public void setHeaders(final Map<String, List<String>> headers) {
      // The map is kept by reference, not copied, so later changes made by the caller show through
      // getHeaders.
      this._headers = headers;
   }
   public Exception getException() {
      return _exception;
   }
   public void setException(final Exception exception) {
      this._exception = exception;
   }

}
