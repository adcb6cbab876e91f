// Stand-in for the host platform.
package com.intellij.util;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.CharFilter;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The completion of a text field computed from its whole text: the variants the provider adds for the text, the caret
 * offset and the prefix (the last word by default), matched by the prefix (case-insensitively if asked).
 */
public abstract class TextFieldCompletionProvider extends TextFieldWithAutoCompletionListProvider<String> {
  private final boolean myCaseInsensitivity;
  private String myText = "";

  protected TextFieldCompletionProvider() {
    this(false);
  }

  protected TextFieldCompletionProvider(boolean caseInsensitivity) {
    super(List.of());
    myCaseInsensitivity = caseInsensitivity;
  }

  /** The part of the text before the caret that the variants complete. */
  public String getPrefix(String currentTextPrefix) {
    int space = currentTextPrefix.lastIndexOf(' ');
    return currentTextPrefix.substring(space + 1);
  }

  /** What typing the char does while the variants show (null: the default). */
  public CharFilter.Result acceptChar(char c) {
    return null;
  }

  protected abstract void addCompletionVariants(String text, int offset, String prefix, CompletionResultSet result);

  /** The variants for the text with the caret at its end. */
  public List<LookupElement> getVariants(String text) {
    String prefix = getPrefix(text);
    CompletionResultSet result = new CompletionResultSet().withPrefixMatcher(myCaseInsensitivity ? "" : prefix);
    addCompletionVariants(text, text.length(), prefix, result);
    List<LookupElement> variants = new ArrayList<>();
    for (LookupElement element : result.getElements()) {
      if (!myCaseInsensitivity || element.getLookupString().toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT))) {
        variants.add(element);
      }
    }
    return variants;
  }

  @Override
  public Collection<String> getItems(String prefix, boolean cached, CompletionParameters parameters) {
    List<String> items = new ArrayList<>();
    for (LookupElement element : getVariants(myText)) items.add(element.getLookupString());
    return items;
  }

  /** The field's text, which the variants are computed for. */
  public void setText(String text) {
    myText = text;
  }

  @Override
  protected String getLookupString(String item) {
    return item;
  }
}
