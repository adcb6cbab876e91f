package com.intellij.database.dbimport.csv;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.CsvRecordFormat;
import com.intellij.database.dbimport.ImportInfo;
import com.intellij.database.dbimport.ReaderTask;
import com.intellij.database.remote.dbimport.BatchRecords;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.Consumer;
import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a CSV file in the import's format: records split at the format's record separator, values at its value
 * separator, quoted values taken whole (a doubled quote inside is one quote), the null text read as null; the header record,
 * when the format has one, is skipped. Rows are read in batches, each with the file line it starts on.
 */
public class CsvSource implements ReaderTask.Source {
  private static final int BATCH_SIZE = 1000;
  private static final int PREVIEW_CHARACTER_COUNT = 64 * 1024;

  private final ThrowableComputable<? extends InputStream, IOException> myStreamFactory;
  private final Charset myCharset;
  private final CsvFormat myFormat;
  private final int myMaxRecordLength;
  private final long mySizeInBytes;
  private Reader myReader;
  private long myBytesRead;
  private long myLine = 1;
  private boolean myHeaderSkipped;
  private boolean myEnd;
  private int myPushBack = -2;

  public CsvSource(@NotNull ThrowableComputable<? extends InputStream, IOException> stream, @NotNull Charset charset,
                   @NotNull ImportInfo info, int maxRecordLength, long sizeInBytes) {
    this(stream, charset, info.getCsvFormat() == null ? CsvFormat.CSV : info.getCsvFormat(), maxRecordLength, sizeInBytes);
  }

  public CsvSource(@NotNull ThrowableComputable<? extends InputStream, IOException> stream, @NotNull Charset charset,
                   @NotNull CsvFormat format, int maxRecordLength, long sizeInBytes) {
    myStreamFactory = stream;
    myCharset = charset;
    myFormat = format;
    myMaxRecordLength = maxRecordLength;
    mySizeInBytes = sizeInBytes;
  }

  /** How many characters of a file the previews of CSV files show. */
  public static int getPreviewCharacterCount() {
    return PREVIEW_CHARACTER_COUNT;
  }

  public @NotNull CsvFormat getFormat() {
    return myFormat;
  }

  public long getSizeInBytes() {
    return mySizeInBytes;
  }

  @Override
  public @Nullable ReaderTask.Result read() throws Exception {
    if (myReader == null) {
      myReader = new InputStreamReader(new FilterInputStream(myStreamFactory.compute()) {
        @Override
        public int read() throws IOException {
          int b = super.read();
          if (b >= 0) myBytesRead++;
          return b;
        }

        @Override
        public int read(byte @NotNull [] b, int off, int len) throws IOException {
          int n = super.read(b, off, len);
          if (n > 0) myBytesRead += n;
          return n;
        }
      }, myCharset);
    }
    long skipped = 0;
    if (!myHeaderSkipped) {
      myHeaderSkipped = true;
      if (myFormat.headerRecord != null && readRecord(myFormat.headerRecord) != null) skipped = 1;
    }
    List<Object[]> rows = new ArrayList<>();
    Int2LongMap lines = new Int2LongOpenHashMap();
    while (rows.size() < BATCH_SIZE) {
      long line = myLine;
      Object[] row = readRecord(myFormat.dataRecord);
      if (row == null) break;
      lines.put(rows.size(), line);
      rows.add(row);
    }
    if (rows.isEmpty()) return null;
    return new ReaderTask.ResultImpl(new BatchRecords(rows, lines, myBytesRead), skipped);
  }

  private int next() throws IOException {
    if (myPushBack != -2) {
      int c = myPushBack;
      myPushBack = -2;
      return c;
    }
    int c = myReader.read();
    if (c == '\n') myLine++;
    return c;
  }

  /** The next record's values, or null at the end of the file; an empty line is no record. */
  private Object @Nullable [] readRecord(@NotNull CsvRecordFormat format) throws IOException {
    while (!myEnd) {
      List<Object> values = new ArrayList<>();
      boolean any = false;
      int length = 0;
      while (true) {
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        int stop = readValue(format, value);
        if (stop == QUOTED_VALUE) {
          quoted = true;
          stop = readValue(format, value);
        }
        length += value.length();
        if (length > myMaxRecordLength) throw new IOException("Record at line " + myLine + " is longer than " + myMaxRecordLength + " characters");
        any |= quoted || value.length() > 0 || stop == VALUE_END;
        values.add(toValue(format, value.toString(), quoted));
        if (stop != VALUE_END) break;
      }
      if (any) return values.toArray();
    }
    return null;
  }

  private static final int VALUE_END = 0, RECORD_END = 1, QUOTED_VALUE = 2;

  /** Reads up to the end of a value; the text before a quote that opens a value is dropped (it is white space). */
  private int readValue(@NotNull CsvRecordFormat format, @NotNull StringBuilder value) throws IOException {
    String sep = format.valueSeparator, rec = format.recordSeparator;
    CsvRecordFormat.Quotes quotes = format.quotes.isEmpty() ? null : format.quotes.get(0);
    while (true) {
      int c = next();
      if (c < 0) {
        myEnd = true;
        return RECORD_END;
      }
      char ch = (char)c;
      if (quotes != null && value.toString().isBlank() && startsWith(ch, quotes.leftQuote())) {
        value.setLength(0);
        readQuoted(quotes, value);
        return QUOTED_VALUE;
      }
      if (startsWith(ch, sep)) return VALUE_END;
      if (ch == '\r' && rec.equals("\n")) continue;
      if (startsWith(ch, rec)) return RECORD_END;
      value.append(ch);
    }
  }

  /** Whether the character starts the token, reading the token's other characters when it does (putting back none). */
  private boolean startsWith(char first, @NotNull String token) throws IOException {
    if (token.isEmpty() || token.charAt(0) != first) return false;
    for (int i = 1; i < token.length(); i++) {
      int c = next();
      if (c != token.charAt(i)) {
        myPushBack = c;
        return false;
      }
    }
    return true;
  }

  private void readQuoted(@NotNull CsvRecordFormat.Quotes quotes, @NotNull StringBuilder value) throws IOException {
    String right = quotes.rightQuote();
    while (true) {
      int c = next();
      if (c < 0) return;
      if (startsWith((char)c, right)) {
        int n = next();
        if (n >= 0 && right.equals(String.valueOf((char)n))) {
          value.append(right);
          continue;
        }
        myPushBack = n;
        return;
      }
      value.append((char)c);
    }
  }

  private static @Nullable Object toValue(@NotNull CsvRecordFormat format, @NotNull String text, boolean quoted) {
    String s = quoted || !format.trimWhitespace ? text : text.trim();
    if (!quoted && format.nullText != null && !format.nullText.isEmpty() && s.equals(format.nullText)) return null;
    return s;
  }

  @Override
  public void calculateSize(@NotNull Consumer<Double> callback) {
    callback.consume((double)mySizeInBytes);
  }

  @Override
  public void close() throws IOException {
    if (myReader != null) myReader.close();
  }
}
