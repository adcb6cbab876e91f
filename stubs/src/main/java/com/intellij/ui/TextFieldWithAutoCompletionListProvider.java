// Stand-in for the host platform: the completion variants of a text field with auto-completion: a list of items,
// each shown by its lookup string (and icon and tail text).
package com.intellij.ui;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrefixMatcher;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TextFieldWithAutoCompletionListProvider<T> implements java.util.Comparator<T> {
  protected Collection<T> myVariants;

  protected TextFieldWithAutoCompletionListProvider(Collection<T> variants) {
    setItems(variants);
  }

  public void setItems(Collection<T> variants) {
    myVariants = variants == null ? new ArrayList<>() : new ArrayList<>(variants);
  }

  public Collection<T> getItems(String prefix, boolean cached, CompletionParameters parameters) {
    if (prefix == null) return myVariants;
    PrefixMatcher matcher = createPrefixMatcher(prefix);
    List<T> result = new ArrayList<>();
    for (T item : myVariants) if (matcher == null || matcher.prefixMatches(getLookupString(item))) result.add(item);
    return result;
  }

  protected abstract String getLookupString(T item);

  protected Icon getIcon(T item) {
    return null;
  }

  protected String getTailText(T item) {
    return null;
  }

  protected String getTypeText(T item) {
    return null;
  }

  public PrefixMatcher createPrefixMatcher(String prefix) {
    return new PlainPrefixMatcher(prefix);
  }

  public String getPrefix(String text, int offset) {
    int start = offset;
    while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) start--;
    return text.substring(start, offset);
  }

  public boolean isDumbAware() {
    return false;
  }

  public String getAdvertisement() {
    return null;
  }

  /** The order of the items: by lookup string. */
  @Override
  public int compare(T item1, T item2) {
    return getLookupString(item1).compareTo(getLookupString(item2));
  }
}
