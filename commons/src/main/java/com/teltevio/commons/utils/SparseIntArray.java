/*
 * Maps int keys to int values with two parallel arrays. get binary-searches the keys. put either
 * overwrites the value at the found index or grows both arrays by one at the insertion point.
 * Absent keys read as 0 or as a caller's default, and nothing is ever removed.
 */
package com.teltevio.commons.utils;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An int to int map kept as two arrays sorted by key, so keyAt(i) walks the keys in order.
 */
public class SparseIntArray implements Serializable {
   /**
    * _values[i] belongs to _keys[i]; _keys stays strictly ascending with no duplicates, which
    * Arrays.binarySearch needs.
    */
   private int[] _keys = new int[0];
   private int[] _values = new int[0];

   public SparseIntArray() {
   }

   public int get(int key) {
      return get(key, 0);
   }

   public int get(int key, int valueIfAbsent) {
      int i = Arrays.binarySearch(_keys, key);
      return i >= 0 ? _values[i] : valueIfAbsent;
   }

   public void put(int key, int value) {
      int i = Arrays.binarySearch(_keys, key);
      if (i >= 0) {
         _values[i] = value;
         return;
      }
      // For an absent key binarySearch returned -(insertion point) - 1; e.g. keys {2, 5} and
      // put(3) give -2, so i = 1 and keys become {2, 3, 5}.
      i = -i - 1;
      // Each new key copies both arrays, so adding n keys one by one costs O(n²) in all.
      _keys = insert(_keys, i, key);
      _values = insert(_values, i, value);
   }

   public int size() {
      return _keys.length;
   }

   /**
    * index is a position from 0 to size() - 1, not a key; outside that range the array access
    * throws.
    */
   public int keyAt(int index) {
      return _keys[index];
   }

   /**
    * Copies array[0..index), places value, then shifts the rest one slot right.
    */
   private static int[] insert(int[] array, int index, int value) {
      int[] result = new int[array.length + 1];
      System.arraycopy(array, 0, result, 0, index);
      result[index] = value;
      System.arraycopy(array, index, result, index + 1, array.length - index);
      return result;
   }
}
