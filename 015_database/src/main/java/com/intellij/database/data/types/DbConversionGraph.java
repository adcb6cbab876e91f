// Stand-in for the data grid platform: the conversions of values of grids of database data.
package com.intellij.database.data.types;

import com.intellij.database.extractors.FormatterCreator;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.run.ui.grid.editors.FormatsCache;
import org.jetbrains.annotations.NotNull;

import java.util.function.Supplier;

public class DbConversionGraph extends BaseConversionGraph {
  private final FormatsCache myFormats;
  private final FormatterCreator myFormatterCreator;
  private final Supplier<? extends ObjectFormatter> myFormatter;

  public DbConversionGraph(@NotNull FormatsCache formats, @NotNull FormatterCreator formatterCreator,
                           @NotNull Supplier<? extends ObjectFormatter> formatter) {
    myFormats = formats;
    myFormatterCreator = formatterCreator;
    myFormatter = formatter;
  }

  public @NotNull FormatsCache getFormats() {
    return myFormats;
  }

  public @NotNull FormatterCreator getFormatterCreator() {
    return myFormatterCreator;
  }

  public @NotNull ObjectFormatter getFormatter() {
    return myFormatter.get();
  }
}
