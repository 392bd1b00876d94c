/*
 * Turns a recipe into a UUID by feeding chosen fields into an MD5 hasher and splitting the 16-byte
 * digest into two longs. fullhash also covers difficulty, rating and the favorite and tried flags,
 * while shallowHash uses only text fields, so recipes differing just in rating or flags share a
 * shallow hash but not a full one.
 */
package com.teltevio.commons.utils;

import com.teltevio.commons.items.Recipe;
import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import org.apache.commons.lang3.StringUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class RecipeMD5 {
   
   private final static HashFunction _hf = Hashing.md5();
   /**
    * Each call builds a fresh instance because a Guava Hasher yields one hash and cannot be
    * reused.
    */
   private Hasher _hasher = _hf.newHasher();

   private RecipeMD5() {
      
   }
   
   public static UUID fullhash(final Recipe recipe) {
      final RecipeMD5 md5 = new RecipeMD5();
      md5._hasher.putString(recipe.getTitle(), Charsets.UTF_8);
      md5._hasher.putString(recipe.getRecipeContent().toRawTextForHash(), Charsets.UTF_8);
      md5._hasher.putInt(recipe.getDifficulty());
      md5._hasher.putInt(recipe.getRating());
      md5._hasher.putBoolean(recipe.getFavorite());
      md5._hasher.putBoolean(recipe.getHasBeenTried());
      // A null, empty or whitespace-only presentation adds nothing, so those three cases hash the
      // same.
      if(StringUtils.isNotBlank(recipe.getPresentation())) {
         md5._hasher.putString(recipe.getPresentation(), Charsets.UTF_8);
      }
      
      HashCode hashCode = md5._hasher.hash();
      // ByteBuffer reads big-endian, so digest bytes 0-7 become the UUID's high bits and bytes
      // 8-15 its low bits.
      ByteBuffer bb = ByteBuffer.wrap(hashCode.asBytes());
      return new UUID(bb.getLong(), bb.getLong());
   }
   
   /**
    * Hash based on content
    * @param recipe
    * @return a uuid
    */
   public static UUID shallowHash(final Recipe recipe) {
      final RecipeMD5 md5 = new RecipeMD5();
      md5._hasher.putString(recipe.getTitle(), Charsets.UTF_8);
      md5._hasher.putString(recipe.getRecipeContent().toRawTextForHash(), Charsets.UTF_8);
      md5._hasher.putString(recipe.getTitle(), Charsets.UTF_8);
      if(StringUtils.isNotBlank(recipe.getPresentation())) {
         md5._hasher.putString(recipe.getPresentation(), Charsets.UTF_8);
      }
      
      HashCode hashCode = md5._hasher.hash();
      ByteBuffer bb = ByteBuffer.wrap(hashCode.asBytes());
      return new UUID(bb.getLong(), bb.getLong());
   }

}
