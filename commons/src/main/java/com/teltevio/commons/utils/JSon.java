/*
 * Turns objects into JSON text and back through one shared Jackson ObjectMapper. The mapper reads
 * and writes fields of any visibility and skips getters, setters, is-getters and creators.
 * Properties in the JSON that match no field are ignored. java.time values are handled. Both
 * fromJson overloads and toJson go through this same mapper.
 */
package com.teltevio.commons.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

/**
 * JSON over the objects' fields (the `_x` fields name the properties); getters and setters are ignored.
 * Failures are thrown as UncheckedIOException.
 */
public class JSon {
   /**
    * Built once when the class loads and used by every call below; getMapper hands out this same
    * instance, so a setting a caller changes on it applies to every later toJson and fromJson.
    */
   private static final ObjectMapper _mapper = createMapper();

   /**
    * Gives a new mapper with the same settings, for callers that need their own instance.
    */
   public static ObjectMapper createMapper() {
      ObjectMapper mapper = new ObjectMapper();
      // The order matters: ALL set to NONE also hides fields, so FIELD must be re-enabled to ANY
      // afterwards; the reverse order would leave nothing visible.
      mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
      mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      // Without JavaTimeModule, Jackson can't read or write LocalDate and other java.time values.
      mapper.registerModule(new JavaTimeModule());
      return mapper;
   }

   public static ObjectMapper getMapper() {
      return _mapper;
   }

   public static String toJson(Object obj) {
      try {
         return _mapper.writeValueAsString(obj);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   public static <T> T fromJson(String json, Class<T> type) {
      try {
         return _mapper.readValue(json, type);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   public static <T> T fromJson(Reader reader, Class<T> type) {
      try {
         return _mapper.readValue(reader, type);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }
}
