package com.intellij.database.psi.documentation;

import com.intellij.database.run.ui.DbDocumentationHelper;
import org.jetbrains.annotations.NotNull;

/** The quick documentation of database elements: its sections that a link's answer (loaded from the server) replaces. */
public final class DbElementDocumentationTarget {
  private DbElementDocumentationTarget() {
  }

  /**
   * The documentation with the section's text (between its markers) replaced by the html, which stays marked as the section (so
   * that a later answer replaces it again); the documentation as it is when it has no such section.
   */
  public static @NotNull String substitute(@NotNull String content, @NotNull String section, @NotNull String html) {
    String start = DbDocumentationHelper.sectionStart(section);
    String end = DbDocumentationHelper.sectionEnd(section);
    int from = content.indexOf(start);
    int to = from < 0 ? -1 : content.indexOf(end, from);
    if (to < 0) return content;
    String marked = html.startsWith(start) ? html : start + html + end;
    return content.substring(0, from) + marked + content.substring(to + end.length());
  }

  /** The documentation while the section is loaded from the server. */
  public static @NotNull String substituteConnecting(@NotNull String content, @NotNull String section) {
    return substitute(content, section, "<i>Connecting...</i>");
  }
}
