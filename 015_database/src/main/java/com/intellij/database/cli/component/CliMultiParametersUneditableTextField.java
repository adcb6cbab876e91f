package com.intellij.database.cli.component;

import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Values the selected objects give (schemas, tables), shown joined by commas: each is written with the argument's prefix. */
public class CliMultiParametersUneditableTextField extends CliSingleParameterUneditableTextField {
  private static final String SEPARATOR = ", ";
  private List<String> myValues = new ArrayList<>();
  /** The pass whose lexemes the values came from: a new pass over the text starts them again. */
  private CliContextDescriptor myPass;

  public CliMultiParametersUneditableTextField(@NotNull StringCliArgument argument) {
    super(argument);
  }

  @Override
  protected @NotNull List<String> getValues() {
    return myValues;
  }

  @Override
  protected void setValues(@NotNull List<String> values) {
    myValues = new ArrayList<>(values);
    myField.setText(StringUtil.join(values, SEPARATOR));
  }

  @Override
  public void changeState(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    String value = getArgument().getComponentValue(text, current, next, cd);
    if (value == null) return;
    List<String> values = cd == myPass ? new ArrayList<>(myValues) : new ArrayList<>();
    myPass = cd;
    values.add(DbCliUtil.clearString(value, getArgument().getUnquoter()));
    setValues(values);
  }
}
