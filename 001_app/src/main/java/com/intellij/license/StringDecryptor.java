/*
 * Hands out strings by case number, decrypting each one at most once and keeping the result. The
 * static initializer derives a DES key from the seed and decrypts two length-prefixed blobs into
 * nine entries of strings, and each entry is decrypted again later. decrypt packs its short, char
 * and int arguments into a long key and XORs it with the seed. It then uses the case number to
 * pick a slot selector and key constant for decryptString. decryptString derives the slot index
 * and DES key, reuses per-thread cipher objects from threadCache, and fills cache on first access.
 */
package com.intellij.license;

import com.intellij.ide.security.seed.SeedSource;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor {

    /**
     * One entry per slot, each still ciphertext that decryptString decrypts with a per-slot key.
     */
    private static final String[] strings;

    /**
     * Decrypted results indexed like strings; a null entry means that slot has not been requested
     * yet.
     */
    private static final String[] cache;

    private static final long seed = SeedSource.create(-7995180041139399571L, -1317867500085559675L, null).derive(142917780383724L);

    static {
        try {
            long s = seed ^ 0x32829b8475ccl;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[8];
            key[0] = (byte) (s >>> 56);
            for(int i = 1; i < 8; i++) key[i] = (byte) (s << 8 * i >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));

            int n = 0;
            // Nine slots, the same size as cache; n is shared by both blobs, so the second blob's
            // entries follow the first's.
            String[] decoded = new String[9];

            // Each chunk is prefixed by its length; the first chunk's length is given up front
            {
                String o1 = "";
                int o2 = o1.length();
                char o3 = 32;
                int o4 = -1;
                // Trace for a blob of 32 bytes, a length char 16, then 16 bytes: the chunk [0,32)
                // is decoded, o4 becomes 32 and o3 reads 16, o4++ skips the length char, the chunk
                // [33,49) is decoded, and o4 = 49 reaches the end.
                while (true) {
                    o4++;
                    // doFinal resets the cipher to its initialized state, so each chunk is
                    // decrypted independently with the same key and zero IV.
                    decoded[n++] = decodeUtf8(cipher.doFinal(o1.substring(o4, o4 + o3).getBytes("ISO-8859-1"))).intern();
                    if ((o4 += o3) >= o2) break;
                    o3 = o1.charAt(o4);
                }
                // The second blob runs the same loop with the same cipher, and its first chunk is
                // 24 bytes.
                o1 = "";
                o2 = o1.length();
                o3 = 24;
                o4 = -1;
                while (true) {
                    o4++;
                    decoded[n++] = decodeUtf8(cipher.doFinal(o1.substring(o4, o4 + o3).getBytes("ISO-8859-1"))).intern();
                    if ((o4 += o3) >= o2) break;
                    o3 = o1.charAt(o4);
                }
            }
            strings = decoded;
        } catch (Throwable t) {
            throw rethrow(t);
        }

        cache = new String[9];
    }

    public static String decrypt(short a, char b, int c, int d) {
        // Packs a into bits 63 to 48, the zero-extended char b into bits 47 to 32, and d into the
        // low 32 bits; a = 1, b = 2, d = 3 gives 0x0001000200000003.
        long key = (long) a << 48 | (long) b << 48 >>> 16 | (long) d << 32 >>> 32;
        key ^= seed;
        try {
            // Each case passes a slot selector and a constant XORed with the key: decryptString
            // takes the slot index from the low 15 bits and uses all 64 bits as the DES key.
            switch (c) {
                case 0: return decryptString(0x539f, 0x16e53239eee3e1eel ^ key);
                case 1: return decryptString(0x3d14, 0x17e6886d43500f66l ^ key);
                case 2: return decryptString(0x29ca, 0x694e695209fc1bbfl ^ key);
                case 3: return decryptString(0x79e1, 0x1da5909336104b91l ^ key);
                case 4: return decryptString(0x6fea, 0x04f6d7e5869f5d9el ^ key);
                case 5: return decryptString(0x6957, 0x1fa59d8a18fcdb24l ^ key);
                case 6: return decryptString(0x4f54, 0x40858de2bf6cfd23l ^ key);
                case 7: return decryptString(0x7906, 0x558f54628441cb70l ^ key);
            }
            // For any other c, the message is a further decrypted string followed by c.
            throw new IllegalArgumentException(decryptString(0x2fce, 0x7be89f79a94a1db7l ^ key) + c);
        } catch (IllegalArgumentException e) {
            throw doThrow(e);
        }
    }

    private static IllegalArgumentException doThrow(IllegalArgumentException e) {
        return e;
    }

    private static String decodeUtf8(byte[] bytes) {
        char[] utf16Bytes = new char[bytes.length];
        int count = 0;
        for(int i = 0; i < utf16Bytes.length; i++) {
            int b = 0xff & bytes[i];
            if(b < 0xc0) utf16Bytes[count++] = (char) b;
            else if(b < 0xe0) utf16Bytes[count++] = (char) ((char) (b & 0x1f) << 6 | (char) (bytes[++i] & 0x3f));
            else if(i < utf16Bytes.length - 2) utf16Bytes[count++] = (char) ((char) (b & 0xf) << 12 | (char) (bytes[++i] & 0x3f) << 6 | (char) (bytes[++i] & 0x3f));
        }
        return new String(utf16Bytes, 0, count);
    }

    // Decrypts the string at the derived index lazily, reusing one cipher set per thread
    private static String decryptString(int idx, long key) {
        try {
            // The low 15 bits of key are XORed with idx and 0x40d0; the result must fall in 0 to
            // 8, or the array access throws ArrayIndexOutOfBoundsException.
            int index = idx ^ (int) (key & 0x7fff) ^ 0x40d0;
            if(cache[index] == null) {
                Object cipherData;
                try {
                    // Cipher objects are kept per thread id, so a thread reuses its own Cipher and
                    // SecretKeyFactory across calls.
                    Long threadId = Thread.currentThread().getId();
                    cipherData = threadCache.get(threadId);
                    if(cipherData == null) {
                        // Layout used below: slot 0 is the Cipher, slot 1 is the key factory and
                        // slot 2 is the zero IV.
                        cipherData = new Object[] {Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])};
                        threadCache.put(threadId, cipherData);
                    }
                } catch (Exception e) {
                    // A failure to create the cipher objects is wrapped as unchecked, with the
                    // original exception kept as the cause.
                    throw new RuntimeException("", e);
                }
                byte[] key2 = new byte[8];
                key2[0] = (byte) (key >>> 56);
                // Same big-endian split as the static block, but applied to the per-slot key
                // instead of the seed.
                for(int i = 1; i < 8; i++) key2[i] = (byte) ((key << (8 * i)) >>> 56);
                DESKeySpec desKeySpec = new DESKeySpec(key2);
                SecretKey secretKey = ((SecretKeyFactory) ((Object[])cipherData)[1]).generateSecret(desKeySpec);
                ((Cipher)((Object[])cipherData)[0]).init(Cipher.DECRYPT_MODE, secretKey, (IvParameterSpec) ((Object[])cipherData)[2]);
                // ISO-8859-1 turns each char into a single byte, giving back the ciphertext bytes.
                byte[] bytes = strings[index].getBytes("ISO-8859-1");
                cache[index] = decodeUtf8((((Cipher)((Object[])cipherData)[0]).doFinal(bytes)));
            }
            return cache[index];
        } catch (Throwable t) {
            // Padding, key and index failures pass out unwrapped through rethrow.
            throw rethrow(t);
        }
    }

    /**
     * Maps a Long thread id to that thread's Object[] of cipher objects; entries are added and
     * never removed.
     */
    private static final Map threadCache = new HashMap(13);

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
