package com.teltevio.commons.utils;

public class Version {
   private int m_major;
   private int m_minor1;
   private int m_minor2;

   /**
    * @param version version
    */
   public Version(final String version) {
      // The string needs at least "major.minor". A missing second part throws
      // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException. A
      // missing third part stays 0, so "2.1" equals "2.1.0", and parts past the third are ignored.
      final String[] versionParts = version.split("\\.");
      m_major = Integer.parseInt(versionParts[0]);
      m_minor1 = Integer.parseInt(versionParts[1]);
      if (versionParts.length > 2) {
         m_minor2 = Integer.parseInt(versionParts[2]);
      }
   }

   /**
    * @param major major
    * @param minor1 minor1
    * @param minor2 minor2
    */
   public Version(final int major, final int minor1, final int minor2) {
      m_major = major;
      m_minor1 = minor1;
      m_minor2 = minor2;
   }

   /**
    * @param version Version object to compare
    * @return 1 if this is greater, 0 if it's equal, and -1 if it less
    */
   public int compare(final Version version) {
      // Parts compare as numbers in order major, minor1, minor2, so 1.10 is greater than 1.9.
      if (m_major > version.m_major) {
         return 1;
      } else if (m_major < version.m_major) {
         return -1;
      }
      if (m_minor1 > version.m_minor1) {
         return 1;
      } else if (m_minor1 < version.m_minor1) {
         return -1;
      }
      if (m_minor2 > version.m_minor2) {
         return 1;
      } else if (m_minor2 < version.m_minor2) {
         return -1;
      }
      return 0;
   }

   /**
    * @param version Version object to compare
    * @return result
    */
   public boolean isGreaterThan(final Version version) {
      return compare(version) > 0;

   }

   @Override
   public String toString() {
      return m_major + "." + m_minor1 + "." + m_minor2;
   }

   public String toShortString() {
      return m_major + "." + m_minor1;
   }
}
