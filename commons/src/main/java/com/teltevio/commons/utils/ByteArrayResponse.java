package com.teltevio.commons.utils;

/**
 * A binary web API response: HTTP status and body bytes.
 */
public class ByteArrayResponse {
   public int _statusCode;
   public byte[] _data;

   public ByteArrayResponse(int statusCode, byte[] data) {
      _statusCode = statusCode;
      _data = data;
   }
}
