package com.intellij.database.model.properties;

import com.intellij.database.model.meta.BasicMetaType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/** The standard property types and the line-by-line text form of values made of several lines. */
public final class PropertyConverter {
  public static final BasicMetaType<Boolean> T_BOOLEAN = BasicMetaType.createType(Boolean.class, Boolean::valueOf, String::valueOf);
  public static final BasicMetaType<String> T_STRING = BasicMetaType.createType(String.class, s -> s, s -> s);
  public static final BasicMetaType<Integer> T_INTEGER = BasicMetaType.createType(Integer.class, Integer::valueOf, String::valueOf);
  public static final BasicMetaType<Long> T_LONG = BasicMetaType.createType(Long.class, Long::valueOf, String::valueOf);
  public static final BasicMetaType<BigInteger> T_BIG_INTEGER = BasicMetaType.createType(BigInteger.class, BigInteger::new, String::valueOf);

  private PropertyConverter() {
  }

  /** Reads the lines of a value written by {@link MultilineExporter}; escaped line breaks inside a line come back. */
  public static final class MultilineImporter {
    private final List<String> myLines = new ArrayList<>();
    private int myIndex;

    public MultilineImporter(@NotNull String text, boolean unescape) {
      for (String line : text.split("\n", -1)) myLines.add(unescape ? line.replace("\\n", "\n").replace("\\\\", "\\") : line);
      if (!myLines.isEmpty() && myLines.get(myLines.size() - 1).isEmpty()) myLines.remove(myLines.size() - 1);
    }

    public boolean hasNext() {
      return myIndex < myLines.size();
    }

    public @Nullable String next() {
      return hasNext() ? myLines.get(myIndex++) : null;
    }

    public @NotNull String nextOr(@NotNull String defaultValue) {
      String s = next();
      return s == null ? defaultValue : s;
    }
  }

  /** Writes a value line by line; line breaks inside a line are escaped. */
  public static final class MultilineExporter {
    private final StringBuilder myText = new StringBuilder();

    public @NotNull MultilineExporter append(@NotNull String s) {
      myText.append(s.replace("\\", "\\\\").replace("\n", "\\n"));
      return this;
    }

    public @NotNull MultilineExporter newLine() {
      myText.append('\n');
      return this;
    }

    public @NotNull String build() {
      return myText.toString();
    }
  }
}
