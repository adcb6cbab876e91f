// Stand-in for the host platform: an editor text field whose completion variants come from a list provider.
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import java.util.Collection;
import java.util.List;

public class TextFieldWithAutoCompletion<T> extends EditorTextField {
  @SuppressWarnings("rawtypes")
  public static final TextFieldWithAutoCompletionListProvider EMPTY_COMPLETION = new StringsCompletionProvider(List.of(), null);
  private TextFieldWithAutoCompletionListProvider<T> myProvider;

  public TextFieldWithAutoCompletion(Project project, TextFieldWithAutoCompletionListProvider<T> provider, boolean showCompletionHint,
                                     String text) {
    this(project, provider, showCompletionHint, true, text);
  }

  public TextFieldWithAutoCompletion(Project project, TextFieldWithAutoCompletionListProvider<T> provider, boolean showCompletionHint,
                                     boolean oneLineMode, String text) {
    super(null, project, null, false, oneLineMode);
    myProvider = provider;
    if (text != null) setText(text);
  }

  @SuppressWarnings("unchecked")
  public void installProvider(TextFieldWithAutoCompletionListProvider<?> provider) {
    myProvider = (TextFieldWithAutoCompletionListProvider<T>)provider;
  }

  public TextFieldWithAutoCompletionListProvider<T> getProvider() {
    return myProvider;
  }

  public void setVariants(Collection<T> variants) {
    myProvider.setItems(variants);
  }

  /** The variants for the text before the caret (the stand-in offers them on request, no popup). */
  public Collection<T> getVariants() {
    String text = getText();
    return myProvider.getItems(myProvider.getPrefix(text, text.length()), true, null);
  }

  public JComponent getFocusTarget() {
    return getEditor().getContentComponent();
  }

  public static TextFieldWithAutoCompletion<String> create(Project project, Collection<String> items, boolean showCompletionHint,
                                                           String text) {
    return new TextFieldWithAutoCompletion<>(project, new StringsCompletionProvider(items, null), showCompletionHint, text);
  }

  /** Completion over strings. */
  public static class StringsCompletionProvider extends TextFieldWithAutoCompletionListProvider<String> {
    private final javax.swing.Icon myIcon;

    public StringsCompletionProvider(Collection<String> variants, javax.swing.Icon icon) {
      super(variants);
      myIcon = icon;
    }

    @Override
    protected String getLookupString(String item) {
      return item;
    }

    @Override
    protected javax.swing.Icon getIcon(String item) {
      return myIcon;
    }
  }
}
