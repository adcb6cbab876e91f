/*
 * Text field for typing a time zone ID, with completion drawn from a list of zone names.
 * Completion accepts a name that starts with the typed text or that the NameUtil matcher built
 * from it matches. The field's preferred width is fixed at creation to fit the longest zone ID the
 * JVM reports.
 */
package com.intellij.database.util;

import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.MinusculeMatcher;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;

import java.time.ZoneId;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimeZoneTextField extends TextFieldWithAutoCompletion<String> {

  private TimeZoneTextField(@Nullable Project project, @NotNull TextFieldWithAutoCompletionListProvider<String> provider, boolean showCompletionHint, @Nullable String text) {
    super(project, provider, showCompletionHint, text);
    adjustPreferredWidth();
  }

  /**
   * Briefly puts the longest ID into the field, measures its preferred width, then restores the
   * text; ties keep the first ID found. The full JVM zone set is measured even when create was
   * given a narrower list.
   */
  private void adjustPreferredWidth() {
    int maxLength = Integer.MIN_VALUE;
    String maxZone = null;
    for (String zone : ZoneId.getAvailableZoneIds()) {
      if (zone.length() > maxLength) {
        maxLength = zone.length();
        maxZone = zone;
      }
    }
    String initialText = getText();
    setText(maxZone);
    ensureWillComputePreferredSize();
    setPreferredWidth(getPreferredSize().width);
    setText(initialText);
  }


  public static TimeZoneTextField create(@Nullable Project project) {
    return create(project, ZoneId.getAvailableZoneIds());
  }

  public static TimeZoneTextField create(@Nullable Project project, @NotNull Collection<String> zones) {
    // The completion hint is shown only when there is at least one zone to offer, and the field
    // starts empty.
    return new TimeZoneTextField(project, new TimeZoneCompletionProvider(zones), !zones.isEmpty(), "");
  }

  private static class TimeZoneCompletionProvider extends StringsCompletionProvider {

    TimeZoneCompletionProvider(@NotNull Collection<String> variants) {
      super(variants, null);
    }

    @Override
    public @Nullable PrefixMatcher createPrefixMatcher(@NotNull String prefix) {
      return new TimeZonePrefixMatcher(prefix);
    }
  }

  private static class TimeZonePrefixMatcher extends PlainPrefixMatcher {

    private final MinusculeMatcher myMatcher;

    TimeZonePrefixMatcher(@NotNull String prefix) {
      super(prefix);
      myMatcher = NameUtil.buildMatcher(prefix).build();
    }

    @Override
    public boolean prefixMatches(@NotNull String name) {
      return super.prefixMatches(name) || myMatcher.matches(name);
    }

    @Override
    public @NotNull PrefixMatcher cloneWithPrefix(@NotNull String prefix) {
      return new TimeZonePrefixMatcher(prefix);
    }
  }
}
