// Stand-in for the data grid platform: finds the CSV format of a file (the one remembered for it, or the best of the known ones by its content).
package com.intellij.database.csv;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

public final class CsvFormatResolver {
  public enum FormatGetter { CONTENT, FILE_ATTRIBUTE }

  private CsvFormatResolver() {
  }

  public static @Nullable CsvFormat getFormat(@NotNull Project project, @NotNull VirtualFile file, boolean allowDetection,
                                              @NotNull Supplier<? extends List<CsvFormat>> formats, @NotNull FormatGetter... getters) {
    List<CsvFormat> known = formats.get();
    if (!allowDetection || known.isEmpty()) return known.isEmpty() ? null : known.get(0);
    String text;
    try {
      text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return known.get(0);
    }
    String firstLine = text.lines().findFirst().orElse("");
    CsvFormat best = known.get(0);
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
