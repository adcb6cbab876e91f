package com.intellij.database.run.ui;

import com.intellij.database.extractors.ImageInfo;
import com.intellij.openapi.util.text.HtmlChunk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Image;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The parts of the database's quick documentation: sections a link's answer replaces (between markers), the links that ask for
 * them, the row count and the images of cells.
 */
public final class DbDocumentationHelper {
  private static final String DB_SUBSTITUTE_URL = "db-substitute:";
  private static final String IMAGE_REF = "db-image:";
  private static final Map<String, ImageInfo> IMAGES = new ConcurrentHashMap<>();
  private static final AtomicInteger IMAGE_COUNT = new AtomicInteger();

  private DbDocumentationHelper() {
  }

  /** The link that asks for the section. */
  public static @NotNull String dbSubstituteUrl(@NotNull String section) {
    return DB_SUBSTITUTE_URL + section;
  }

  /** The section a link asks for; null for a link that isn't one of these. */
  public static @Nullable String extractDbSubstituteSection(@NotNull String link) {
    return link.startsWith(DB_SUBSTITUTE_URL) ? link.substring(DB_SUBSTITUTE_URL.length()) : null;
  }

  public static @NotNull String sectionStart(@NotNull String section) {
    return "<!--db-section " + section + "-->";
  }

  public static @NotNull String sectionEnd(@NotNull String section) {
    return "<!--/db-section " + section + "-->";
  }

  /** The count of rows, with the link that counts them (again, once counted). */
  public static @NotNull String getRowCountSection(@NotNull String count, boolean precise) {
    return sectionStart(DataGridDocumentationCommand.COUNT.code()) + "<b>Rows:</b> " +
           count + getCountCommand(precise) + sectionEnd(DataGridDocumentationCommand.COUNT.code());
  }

  /** The count the server gave (null: it couldn't be counted). */
  public static @NotNull String getRowCountSection(@Nullable Long count) {
    return count == null ? getRowCountSection("?", false) : getRowCountSection(String.valueOf(count), true);
  }

  /** The link that counts the rows: Count, or Refresh once they were counted. */
  public static @NotNull String getCountCommand(boolean counted) {
    return "&nbsp;" + HtmlChunk.link(dbSubstituteUrl(DataGridDocumentationCommand.COUNT.code()),
                                     counted ? "Refresh" : "Count");
  }

  /** The text of an image cell with a reference to its picture, which {@link #resolveImageRef} gives. */
  public static @NotNull String createImageRefTag(@NotNull ImageInfo info, @Nullable String text) {
    String ref = IMAGE_REF + IMAGE_COUNT.incrementAndGet();
    IMAGES.put(ref, info);
    return "<img src=\"" + ref + "\"><br>" + (text == null ? "" : text);
  }

  public static @Nullable Image resolveImageRef(@NotNull String imageSpec) {
    ImageInfo info = IMAGES.get(imageSpec);
    return info == null ? null : info.createImage();
  }
}
