// Stand-in for the host platform: a text field whose completion comes from a provider.
package com.intellij.util.textCompletion;

import com.intellij.openapi.project.Project;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;

public class TextFieldWithCompletion extends TextFieldWithAutoCompletion<Object> {
  @SuppressWarnings("unchecked")
  public TextFieldWithCompletion(Project project, TextFieldWithAutoCompletionListProvider<?> provider, String value, boolean oneLineMode,
                                 boolean autoPopup, boolean forceAutoPopup) {
    super(project, (TextFieldWithAutoCompletionListProvider<Object>)provider, autoPopup, oneLineMode, value);
  }

  public TextFieldWithCompletion(Project project, TextFieldWithAutoCompletionListProvider<?> provider, String value, boolean oneLineMode,
                                 boolean autoPopup, boolean forceAutoPopup, boolean showHint) {
    this(project, provider, value, oneLineMode, autoPopup, forceAutoPopup);
  }
}
