package com.intellij.database.dbimport.csv;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The beginning of a CSV file as the import dialog previews it: the bytes read once, and their text in the charset chosen
 * for the file (decoded again when the charset changes).
 */
public class CsvPreviewModel {
  private final byte[] myBytes;
  private Charset myCharset;
  private String myText;

  public CsvPreviewModel(byte @NotNull [] bytes, @NotNull Charset charset) {
    myBytes = bytes;
    myCharset = charset;
    acceptCharset();
  }

  /** The preview of the file's first {@code byteCount} bytes, or null when the file can't be read. */
  public static @Nullable CsvPreviewModel create(@NotNull VirtualFile file, @NotNull Charset charset, int byteCount) {
    try (InputStream stream = file.getInputStream()) {
      byte[] bytes = stream.readNBytes(byteCount);
      return new CsvPreviewModel(Arrays.copyOf(bytes, bytes.length), charset);
    }
    catch (IOException e) {
      return null;
    }
  }

  public @NotNull Charset getCharset() {
    return myCharset;
  }

  public void setCharset(@NotNull Charset charset) {
    myCharset = charset;
  }

  /** Decodes the bytes again in the charset last set. */
  public void acceptCharset() {
    myText = new String(myBytes, myCharset);
  }

  public @NotNull String getText() {
    return myText;
  }
}
