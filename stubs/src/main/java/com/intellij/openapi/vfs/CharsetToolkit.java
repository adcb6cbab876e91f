// Stand-in for the host platform: charsets and byte-order marks.
package com.intellij.openapi.vfs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CharsetToolkit {
  public static final String UTF8 = "UTF-8";
  public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

  private CharsetToolkit() {}

  /** The stream after a UTF-8 byte-order mark, if it starts with one. */
  public static InputStream inputStreamSkippingBOM(InputStream stream) throws IOException {
    InputStream in = stream.markSupported() ? stream : new BufferedInputStream(stream);
    in.mark(3);
    byte[] head = in.readNBytes(3);
    if (!(head.length == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF)) in.reset();
    return in;
  }

  /** The charset of the file's first bytes: UTF-8 when they decode as UTF-8 (a BOM aside), else the default. */
  public static Charset guessEncoding(java.io.File file, int bytesToRead, Charset defaultCharset) throws IOException {
    byte[] head;
    try (InputStream in = new java.io.FileInputStream(file)) {
      head = in.readNBytes(bytesToRead);
    }
    try {
      StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(head));
      return StandardCharsets.UTF_8;
    }
    catch (java.nio.charset.CharacterCodingException e) {
      return defaultCharset;
    }
  }

  public static Charset getDefaultSystemCharset() {
    return Charset.defaultCharset();
  }
}
