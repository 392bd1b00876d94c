package com.teltevio.commons.utils;

/**
 * The result of a JSON web API call: the JSON body on success, an error text otherwise.
 */
public class JSonRPCResult {
   private final boolean _success;
   private final String _json;
   private final String _error;

   public JSonRPCResult(boolean success, String json, String error) {
      _success = success;
      _json = json;
      _error = error;
   }

   public boolean isSuccess() {
      return _success;
   }

   public String getJson() {
      return _json;
   }

   public String errorToString() {
      return _error;
   }
}
