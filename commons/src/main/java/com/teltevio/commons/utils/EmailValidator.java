package com.teltevio.commons.utils;

/**
 * Email address syntax check; null or blank is invalid.
 */
public class EmailValidator {

   public static boolean validateEmail(String email) {
      return email != null && org.apache.commons.validator.routines.EmailValidator.getInstance().isValid(email.trim());
   }
}
