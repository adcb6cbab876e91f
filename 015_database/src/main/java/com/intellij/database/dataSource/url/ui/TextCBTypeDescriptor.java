package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.ParamEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Pattern;

/** A flag of a URL: a check box that writes the true or the false text; the patterns tell which texts mean which. */
public class TextCBTypeDescriptor extends BaseTypeDescriptor {
  private final String myTrueText;
  private final String myFalseText;
  private final Pattern myTrueCheck;
  private final Pattern myFalseCheck;

  public TextCBTypeDescriptor(@NotNull String id, @NotNull String trueText, @NotNull String falseText,
                              @NotNull String trueRegex, @NotNull String falseRegex) {
    super(id);
    myTrueText = trueText;
    myFalseText = falseText;
    myTrueCheck = Pattern.compile(trueRegex, Pattern.CASE_INSENSITIVE);
    myFalseCheck = Pattern.compile(falseRegex, Pattern.CASE_INSENSITIVE);
  }

  @Override
  public @NotNull ParamEditor createField(@NotNull String type, @NotNull String param, @Nullable String configuration,
                                          @NotNull DataInterchange interchange) {
    String caption = formatCaption(type, param);
    return new CheckBoxParamEditor(interchange, caption.substring(0, caption.length() - 1), myTrueText, myFalseText, myTrueCheck, myFalseCheck);
  }
}
