package com.intellij.database.psi.documentation;

import com.intellij.database.psi.DbElement;
import com.intellij.database.run.ui.DbDocumentationHelper;
import com.intellij.database.util.common.StringFun;
import com.intellij.model.Pointer;
import com.intellij.platform.backend.documentation.DocumentationResult;
import com.intellij.platform.backend.documentation.DocumentationTarget;
import com.intellij.platform.backend.presentation.TargetPresentation;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The quick documentation of a database element, as the documentation delegate registered for it writes it; its sections that a link's
 * answer (loaded again) replaces.
 */
public class DbElementDocumentationTarget<E extends DbElement> implements DocumentationTarget {
  protected final E myElement;

  public DbElementDocumentationTarget(@NotNull E element) {
    myElement = element;
  }

  public @NotNull E getElement() {
    return myElement;
  }

  @Override
  public @NotNull Pointer<? extends DocumentationTarget> createPointer() {
    return Pointer.hardPointer(this);
  }

  @Override
  public @NotNull TargetPresentation computePresentation() {
    return TargetPresentation.builder(myElement.getName()).locationText(myElement.getDataSource().getName()).presentation();
  }

  @Override
  public @Nullable DocumentationResult computeDocumentation() {
    String html = computeHtml();
    return html == null ? null : DocumentationResult.documentation(html);
  }

  /** The element's documentation from the first delegate that takes it; null when none does. */
  protected @Nullable String computeHtml() {
    DbDocumentationDelegate delegate = DbDocumentationDelegate.forElement(myElement);
    return delegate == null ? null : StringFun.wrapWithHtmlTag(delegate.getDocumentation(myElement, false));
  }

  /**
   * The documentation with the section as the target's documentation, computed again, now has it (the connecting notice replaced);
   * the section stays as it is when the documentation has it no more.
   */
  public static @NotNull String loadAndSubstitute(@NotNull String content, @NotNull DbElementDocumentationTarget<?> target, @NotNull String section) {
    String html = target.computeHtml();
    String start = DbDocumentationHelper.sectionStart(section);
    String end = DbDocumentationHelper.sectionEnd(section);
    int from = html == null ? -1 : html.indexOf(start);
    int to = from < 0 ? -1 : html.indexOf(end, from);
    return to < 0 ? content : substitute(content, section, html.substring(from, to + end.length()));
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
