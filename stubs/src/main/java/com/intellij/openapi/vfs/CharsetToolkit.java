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

  public static Charset getDefaultSystemCharset() {
    return Charset.defaultCharset();
  }
}
