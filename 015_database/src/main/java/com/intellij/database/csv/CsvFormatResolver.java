// Stand-in for the data grid platform: finds the CSV format of a file, asking in the order given: the one remembered for it (STATE,
// the format a table editor of the file was opened with), the one its extension names (FILE: .csv, .tsv), the best of the known
// ones for its content (CONTENT); else the first known one.
package com.intellij.database.csv;

import com.intellij.database.settings.CsvSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class CsvFormatResolver {
  public enum FormatGetter { STATE, FILE, CONTENT }

  private static final Map<String, CsvFormat> REMEMBERED = new ConcurrentHashMap<>();

  private CsvFormatResolver() {
  }

  /** Remembers the format for the file (what STATE finds). */
  public static void setFormat(@NotNull VirtualFile file, @NotNull CsvFormat format) {
    REMEMBERED.put(file.getUrl(), format);
  }

  /** The known formats are the supplier's, or the settings' without one. */
  public static @Nullable CsvFormat getFormat(@NotNull Project project, @NotNull VirtualFile file, boolean allowDetection,
                                              @Nullable Supplier<? extends List<CsvFormat>> formats, @NotNull FormatGetter... getters) {
    List<CsvFormat> known = formats == null ? CsvSettings.getSettings().getCsvFormats() : formats.get();
    for (FormatGetter getter : getters) {
      CsvFormat format = switch (getter) {
        case STATE -> REMEMBERED.get(file.getUrl());
        case FILE -> known.stream().filter(f -> f.name.equalsIgnoreCase(file.getExtension())).findFirst().orElse(null);
        case CONTENT -> allowDetection ? detect(file, known) : null;
      };
      if (format != null) return format;
    }
    return known.isEmpty() ? null : known.get(0);
  }

  /** The known format whose value separator splits the file's first line into the most values. */
  private static @Nullable CsvFormat detect(@NotNull VirtualFile file, @NotNull List<CsvFormat> known) {
    String text;
    try {
      text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return null;
    }
    String firstLine = text.lines().findFirst().orElse("");
    CsvFormat best = null;
    int bestCount = -1;
    for (CsvFormat f : known) {
      String sep = f.dataRecord.valueSeparator;
      if (sep.isEmpty()) continue;
      int count = firstLine.split(java.util.regex.Pattern.quote(sep), -1).length;
      if (count > bestCount) {
        bestCount = count;
        best = f;
      }
    }
    return best;
  }
}
