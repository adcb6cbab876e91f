/*
 * Builds a Date at midnight for a given year, month and day in a fixed time zone whose id is
 * decrypted once when the class loads. The static initializer turns the seed into an 8-byte DES
 * key, decrypts the zone id in CBC mode with a zero IV, decodes it with decodeUtf8 and interns it.
 * makeDate then hands fillDate a fresh US-locale calendar in that zone.
 */
package com.intellij.license;

import com.intellij.ide.security.seed.SeedSource;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DateBuilder {

    private static final String timeZoneId;

    /**
     * Key material shared by the class: the static block XORs it with a constant to form the DES
     * key, and makeDate XORs its key argument with it.
     */
    private static final long seed = SeedSource.create(-705014083759754679L, -5288698024727691283L, null).derive(234152530097447L);

    static {
        try {
            long s = seed ^ 0x43654630df17l;
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[8];
            key[0] = (byte) (s >>> 56);
            // Splits s into big-endian bytes: shifting left by 8*i moves byte i to the top and the
            // unsigned shift by 56 isolates it, so for i = 1 the second-highest byte of s lands in
            // key[1].
            for(int i = 1; i < 8; i++) key[i] = (byte) (s << 8 * i >>> 56);
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            timeZoneId = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable t) {
            // Any cipher failure escapes the initializer unwrapped, so the class fails to
            // initialize; the throw keyword only satisfies the compiler, since rethrow itself
            // throws.
            throw rethrow(t);
        }
    }

    public static Date makeDate(int year, long key, int month, int day) {
        key ^= seed;
        // Each call gets its own Calendar, so no calendar state is shared between callers.
        return fillDate(year, month, day, Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US));
    }

    /**
     * clear() resets every field, including hour, minute, second and millisecond, so the result is
     * midnight of that day in the calendar's zone; month is zero-based as in Calendar, so month 0
     * with day 15 gives January 15.
     */
    public static Date fillDate(int year, int month, int day, Calendar calendar) {
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences into chars, and count tracks how many
     * chars were written. For example, 0xC3 followed by 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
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
     * The generic throws clause lets a checked Throwable leave a method that declares none;
     * callers write throw rethrow(t) so the compiler sees the statement end the block.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
