/*
 * Holds the fields of one license (product code, version, edition, seat count, level, trial days,
 * purchase and expiry dates) and a shared DEFAULT instance built when the class loads. The labels
 * used by toString and the default product code come from decryptString. It maps an index and a
 * long to one slot of a nine-entry table, DES-decrypts that entry with a key taken from the long's
 * eight bytes, and caches the result. The static initializer must run first: it fills the table
 * with an earlier decryption pass and creates the cache arrays before DEFAULT is built.
 */
package com.intellij.license;

import com.intellij.ide.security.keys.KeySource;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Fields are public and mutable, so callers set them directly; equality covers every field,
 * hashing only productCode.
 */
public class License implements Cloneable {
  /**
   * Its version keeps the constructor's -1, because the static initializer never assigns it.
   */
  public static License DEFAULT;
  public String productCode;
  public int version;
  public int edition;
  public int seatCount;
  public int level;
  public int trialDays;
  public Date purchaseDate;
  public Date expiryDate;

  public License() {
    // -1 marks a version not yet set; the other int fields start at zero and the dates at null.
    version = -1;
  }

  public Object clone() {
    try {
      // Object.clone copies field references, so the copy shares both Date objects with this
      // license.
      return super.clone();
    }
    catch (CloneNotSupportedException ex) {
      ex.printStackTrace();
      // Callers receive null here, though with Cloneable implemented this branch is not reached.
      return null;
    }
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof License)) {
      return false;
    }
    License license = (License) obj;
    if (this.version != license.version) {
      return false;
    }
    if (this.seatCount != license.seatCount) {
      return false;
    }
    if (this.level != license.level) {
      return false;
    }
    if (this.trialDays != license.trialDays) {
      return false;
    }
    if (this.edition != license.edition) {
      return false;
    }
    // Dates and productCode are compared null-safely: two nulls match, a single null does not.
    if (this.expiryDate == null ? license.expiryDate != null : !this.expiryDate.equals(license.expiryDate)) {
      return false;
    }
    if (this.purchaseDate == null ? license.purchaseDate != null : !this.purchaseDate.equals(license.purchaseDate)) {
      return false;
    }
    if (this.productCode == null ? license.productCode != null : !this.productCode.equals(license.productCode)) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // Equal licenses always have equal productCode values, so hashing on it alone keeps the equals
    // and hashCode contract.
    return productCode == null ? 0 : productCode.hashCode();
  }

  public String toString() {
    // Each label's key is this seed XOR a per-label constant; decryptString folds the low 15 bits
    // of that key into its index.
    long seed = seedKey ^ 0x1b70701d9920L;
    long editionKey = seed ^ 0x2af0b146bfa7L;
    long seatKey = seed ^ 0x6b63330f5fd6L;
    // The seat count formatter takes its key split into three parts
    int seatKeyHigh = (int) (seatKey >>> 48);
    // The shift pairs isolate bits 47..32 and 31..0: the left shift drops higher bits and the
    // unsigned right shift drops lower ones.
    int seatKeyMiddle = (int) (seatKey << 16 >>> 48);
    int seatKeyLow = (int) (seatKey << 32 >>> 32);
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n");
    buffer.append(decryptString(3226, 0x592f1b4703e1ffcdL ^ seed) + productCode + "\n");
    buffer.append(decryptString(6094, 0x783603fa1f8f6498L ^ seed) + version + "\n");
    buffer.append(decryptString(26769, 0x3eade8010e191bc4L ^ seed) + EditionFormat.format(edition, editionKey) + "\n");
    buffer.append(decryptString(6094, 0x419ea31540f6e49aL ^ seed) + SeatCountFormat.format((short) seatKeyHigh, (char) seatKeyMiddle, seatCount, seatKeyLow) + "\n");
    buffer.append(decryptString(23516, 0x2974ab8a5ea0a88fL ^ seed) + level + "\n");
    buffer.append(decryptString(3717, 0x510e1a8603ba7dd7L ^ seed) + trialDays + "\n");
    buffer.append(decryptString(7363, 0x474a507e033c6f92L ^ seed) + purchaseDate + "\n");
    buffer.append(decryptString(26282, 0x2e27828a828f95faL ^ seed) + expiryDate + "\n");
    return buffer.toString();
  }

  /**
   * Every key in the class is XORed from this value, and it is set before the static block below
   * because static initializers run in textual order.
   */
  private static final long seedKey = KeySource.create(72824610064936420l, 3136626878611400589l, null).derive(67160155245738l);
  private static final String[] encryptedStrings;
  private static final String[] decryptedCache;
  private static final Map cipherCache;

  static {
    try {
      long seed = seedKey ^ 0x2bd16e731d6cL;
      long dateKey = seed ^ 0x6d8df8c9a19eL;
      cipherCache = new HashMap(13);
      Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
      SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
      byte[] keyValue = new byte[8];
      keyValue[0] = (byte) (seed >>> 56);
      for (int i = 1; i < 8; ++i) {
        // Key byte i is bits 63-8i down to 56-8i of seed, so seed 0x0102030405060708 gives bytes
        // 01 through 08.
        keyValue[i] = (byte) (seed << i * 8 >>> 56);
      }
      // One initialized cipher decrypts every chunk of both blocks, since doFinal resets it for
      // the next call.
      decipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyValue)), new IvParameterSpec(new byte[8]));
      String[] strings = new String[9];
      int idx = 0;
      // Each block holds chunks whose length is given by the char before them; the first length is fixed
      String c1 = "";
      int end1 = c1.length();
      char prg = ' ';
      int pos = -1;
      while (true) {
        pos++;
        // pos first steps past the length char, then prg chars are decrypted, decoded and interned
        // into the next slot.
        strings[idx++] = decode(decipher.doFinal(c1.substring(pos, pos + prg).getBytes("ISO-8859-1"))).intern();
        if ((pos += prg) >= end1) {
          break;
        }
        prg = c1.charAt(pos);
      }
      String c2 = "";
      int end2 = c2.length();
      // The second block's first length is fixed at 24 chars rather than read from the text.
      prg = '\u0018';
      pos = -1;
      while (true) {
        pos++;
        strings[idx++] = decode(decipher.doFinal(c2.substring(pos, pos + prg).getBytes("ISO-8859-1"))).intern();
        if ((pos += prg) >= end2) {
          break;
        }
        prg = c2.charAt(pos);
      }
      // These arrays must be assigned before DEFAULT is built, because decryptString reads them.
      encryptedStrings = strings;
      decryptedCache = new String[9];
      DEFAULT = new License();
      DEFAULT.productCode = decryptString(1559, 0x3037d885205cf104L ^ seed);
      DEFAULT.edition = 0;
      DEFAULT.seatCount = 1;
      DEFAULT.level = 1;
      DEFAULT.trialDays = 0;
      DEFAULT.purchaseDate = DateFactory.createDate(1995, dateKey, 1, 1);
      DEFAULT.expiryDate = DateFactory.createDate(1995, dateKey, 1, 2);
    } catch (Throwable ex) {
      // The throwable is rethrown unchanged; the JVM then reports it as
      // ExceptionInInitializerError unless it is an Error.
      throw sneakyThrow(ex);
    }
  }

  private static String decode(byte[] buff) {
    char[] val = new char[buff.length];
    int pos = 0;
    for (int i = 0, end = buff.length; i < end; ++i) {
      // Mask off high-order bits
      int c = 0xff & buff[i];
      // Bytes below 192, including 128..191, become one char each.
      if (c < 192) {
        val[pos++] = (char) c;
      } else if (c < 224) {
        // Example: bytes 0xC3 0xA9 give (0x03 << 6) | 0x29 = 0xE9.
        char c2 = (char) (c & 0x1f);
        c2 <<= 6;
        c2 |= (char) (buff[++i] & 0x3f);
        val[pos++] = c2;
      } else if (i < (end-2)) { // c < 256
        char c2 = (char) (c & 0x0f);
        c2 <<= 12;
        c2 |= (char) ((buff[++i] & 0x3f) << 6);
        c2 |= (char) (buff[++i] & 0x3f);
        val[pos++] = c2;
      }
    }
    // pos can be below the array length, since a multi-byte sequence yields a single char.
    return new String(val, 0, pos);
  }

  // Decrypts the string at the index derived from idx and seed, caching the result
  private static String decryptString(int idx, long seed) {
    try {
      // Only the low 15 bits of seed affect the index, and the result must fall within 0..8 for
      // the nine-slot arrays.
      idx ^= ((int) (seed & 0x7fff)) ^ 0x5ee;
      if (decryptedCache[idx] == null) {
        Cipher decipher;
        SecretKeyFactory skf;
        IvParameterSpec iv;
        try {
          // A Cipher keeps state between init and doFinal, so each thread gets its own set from
          // cipherCache.
          long threadId = Thread.currentThread().getId();
          Object[] ciphers = (Object[]) cipherCache.get(threadId);
          if (ciphers == null) {
            ciphers = new Object[3];
            ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
            ciphers[1] = SecretKeyFactory.getInstance("DES");
            ciphers[2] = new IvParameterSpec(new byte[8]);
            cipherCache.put(threadId, ciphers);
          }
          decipher = (Cipher) ciphers[0];
          skf = (SecretKeyFactory) ciphers[1];
          iv = (IvParameterSpec) ciphers[2];
        } catch (Exception ex) {
          throw new RuntimeException("", ex);
        }
        byte[] keyValue = new byte[8];
        keyValue[0] = (byte) (seed >>> 56);
        for (int i = 1; i < 8; ++i) {
          keyValue[i] = (byte) (seed << i * 8 >>> 56);
        }
        DESKeySpec spec = new DESKeySpec(keyValue);
        SecretKey key = skf.generateSecret(spec);
        // Re-initializing with this call's key lets one cached Cipher serve every entry.
        decipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] buff = encryptedStrings[idx].getBytes("ISO-8859-1");
        // The slot is filled on first use only; later calls resolving to the same index skip
        // decryption.
        decryptedCache[idx] = decode(decipher.doFinal(buff));
      }
      return decryptedCache[idx];
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  // Rethrows any throwable without wrapping it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T lets a checked exception leave without a throws clause; the return
    // type only allows writing throw sneakyThrow(ex).
    throw (T) thrown;
  }
}
