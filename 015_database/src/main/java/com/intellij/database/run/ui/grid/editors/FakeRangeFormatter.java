// Stand-in for the data grid platform: the formatter of range values ([lower,upper), (lower,upper], empty) made of the formatter of
// their bounds: the text of each bound is parsed by it and written again as it formats it; the value is the range's text.
package com.intellij.database.run.ui.grid.editors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class FakeRangeFormatter implements Formatter {
  private final Formatter myBounds;

  public FakeRangeFormatter(@NotNull Formatter bounds) {
    myBounds = bounds;
  }

  @Override
  public @NotNull String format(@Nullable Object value) {
    return value == null ? "" : value.toString();
  }

  @Override
  public @NotNull Object parse(@NotNull String text) throws ParseException {
    String t = text.trim();
    if (t.equalsIgnoreCase("empty")) return "empty";
    if (t.length() < 2 || "[(".indexOf(t.charAt(0)) < 0 || "])".indexOf(t.charAt(t.length() - 1)) < 0) {
      throw new ParseException("not a range: " + text, 0);
    }
    List<String> bounds = new ArrayList<>();
    StringBuilder bound = new StringBuilder();
    boolean quoted = false;
    for (int i = 1; i < t.length() - 1; i++) {
      char c = t.charAt(i);
      if (c == '"') quoted = !quoted;
      else if (c == ',' && !quoted) {
        bounds.add(bound.toString());
        bound.setLength(0);
      }
      else bound.append(c);
    }
    bounds.add(bound.toString());
    if (bounds.size() != 2) throw new ParseException("a range has two bounds: " + text, 0);
    StringBuilder range = new StringBuilder().append(t.charAt(0));
    for (int i = 0; i < 2; i++) {
      String b = bounds.get(i).trim();
      if (i > 0) range.append(',');
      if (b.isEmpty()) continue;
      String s = myBounds.format(myBounds.parse(b));
      range.append(s.matches("[\\w.:+-]*") ? s : "\"" + s + "\"");
    }
    return range.append(t.charAt(t.length() - 1)).toString();
  }
}
