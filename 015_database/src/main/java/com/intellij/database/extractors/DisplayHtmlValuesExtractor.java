// Stand-in for the data grid platform: the HTML table of rows shown in a hint, on the hint's background, the given
// percent of its width wide.
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;

public class DisplayHtmlValuesExtractor extends HtmlValuesExtractor {
  private final Color myBackground;
  private final int myWidthPercent;

  public DisplayHtmlValuesExtractor(@NotNull Color background, @NotNull ObjectFormatter formatter, int widthPercent) {
    super(formatter);
    myBackground = background;
    myWidthPercent = widthPercent;
  }

  /** The table as wide as the hint. */
  public DisplayHtmlValuesExtractor(@NotNull Color background, @NotNull ObjectFormatter formatter) {
    this(background, formatter, 100);
  }

  /** The start of a hint's HTML the tables go in. */
  public static @NotNull String getHeader() {
    return "<html><head><style>table {border-collapse: collapse}</style></head><body>";
  }

  @Override
  protected @NotNull String tableAttributes() {
    return super.tableAttributes() + " width=\"" + myWidthPercent + "%\" bgcolor=\"#" +
           String.format("%06x", myBackground.getRGB() & 0xFFFFFF) + "\"";
  }
}
