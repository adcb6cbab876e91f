package com.intellij.database.cli.component;

import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/** A value the selected objects give (the database to dump), shown and not typed: the command's text changes it. */
public class CliSingleParameterUneditableTextField extends ArgumentComponent<StringCliArgument> {
  protected final JBTextField myField = new JBTextField();

  public CliSingleParameterUneditableTextField(@NotNull StringCliArgument argument) {
    super(argument);
    myField.setEditable(false);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myField;
  }

  protected @NotNull List<String> getValues() {
    return StringUtil.isEmpty(myField.getText()) ? List.of() : List.of(myField.getText());
  }

  protected void setValues(@NotNull List<String> values) {
    myField.setText(StringUtil.notNullize(ContainerUtil.getFirstItem(values)));
  }

  @Override
  public @NotNull String getFullArgument(@NotNull CliContextDescriptor cd) {
    StringCliArgument argument = getArgument();
    return DbCliUtil.fromListToArgument(getValues(), argument.getPrefix(), argument.getQuoter());
  }

  @Override
  public boolean configure(@NotNull Collection<DbElement> elements, @NotNull CliContextDescriptor cd) {
    List<String> values = getArgument().getStringsFromElements(elements, cd);
    if (values.isEmpty()) return false;
    setValues(values);
    return true;
  }

  @Override
  public void changeState(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    String value = getArgument().getComponentValue(text, current, next, cd);
    if (value != null) setValues(List.of(DbCliUtil.clearString(value, getArgument().getUnquoter())));
  }

  @Override
  public void reset(@NotNull CliContextDescriptor cd) {
    setValues(List.of());
  }
}
