/*
 * Formats a Date with a pattern decrypted once at class load and parses the formatted text as an
 * int. The static initializer first sets the shared values array to null, then derives a DES key
 * from the seed byte by byte, decrypts the pattern, decodes it with decodeUtf8 and interns it.
 * Each parseYear call formats with a new SimpleDateFormat, and whenever FlowState.current() is
 * non-null it replaces values with a new two-slot array. getValues and setValues give direct
 * access to that array.
 */
package com.intellij.license;

import com.intellij.ide.security.seed.SeedSource;
import com.jetbrains.common.util.flow.control.state.FlowState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import app.graph.SweepLine;

public class DateYearParser {

    private static final String pattern;

    /**
     * Mutable state shared by all callers: null after class init, and replaced by parseYear or by
     * any caller of setValues.
     */
    private static String[] values;

    private static final long seed = SeedSource.create(-5615336882558470420L, 3879170214754632814L, null).derive(83542519022410L);

    static {
        try {
            long s = seed ^ 0xbd5fe011c70l;
            setValues(null);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[8];
            key[0] = (byte) (s >>> 56);
            // Big-endian split of s: shifting left by 8*i brings byte i to the top and the
            // unsigned shift by 56 isolates it, so key[7] holds the lowest byte of s.
            for(int i = 1; i < 8; i++) key[i] = (byte) (s << 8 * i >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // Interned so that every use of the pattern refers to one String instance.
            pattern = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable t) {
            // A failure in key setup or decryption leaves the class uninitialized, because rethrow
            // lets the checked exception escape unwrapped.
            throw rethrow(t);
        }
    }

    public static int parseYear(Date date, long key) {
        key ^= seed;
        getValues();
        try {
            // A new SimpleDateFormat per call means no formatter is shared, and Locale.US fixes
            // any locale-dependent text. Formatted text such as 37 parses to 37, while text
            // containing letters makes Integer.valueOf throw NumberFormatException, which the
            // catch below does not handle.
            int i = Integer.valueOf(new SimpleDateFormat(pattern, Locale.US).format(date));
            // Only the shared values array changes here; the year already parsed is returned
            // either way.
            if(FlowState.current() != null) {
                setValues(new String[2]);
            }
            return i;
        } catch (SweepLine e) {
            // doThrow returns the same SweepLine, which is thrown unchanged.
            throw doThrow(e);
        }
    }

    /**
     * Overwrites the shared array for every caller; null is accepted.
     */
    public static void setValues(String[] values) {
        DateYearParser.values = values;
    }

    public static String[] getValues() {
        return DateYearParser.values;
    }

    private static SweepLine doThrow(SweepLine e) {
        return e;
    }

    /**
     * Decodes UTF-8 into chars, shortening the output when multi-byte sequences occur. For
     * example, 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
     */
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

    /**
     * Throws t as the inferred unchecked type, so checked exceptions pass out without wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
