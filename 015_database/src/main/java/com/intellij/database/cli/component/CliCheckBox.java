package com.intellij.database.cli.component;

import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.argument.BooleanCliArgument;
import com.intellij.database.psi.DbElement;
import com.intellij.ui.components.JBCheckBox;

import java.util.Collection;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A switch of the tool as a check box (its name is its text, so it has no label): checked writes the switch, unchecked its off form. */
public class CliCheckBox extends ArgumentComponent<BooleanCliArgument> {
  private final JBCheckBox myCheckBox;

  public CliCheckBox(@NotNull BooleanCliArgument argument) {
    super(argument);
    myCheckBox = new JBCheckBox(argument.getUiName(), argument.isOnByDefault());
    myCheckBox.addItemListener(e -> fireComponentChanged());
  }

  @Override
  public @Nullable String getLabel() {
    return null;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myCheckBox;
  }

  @Override
  public @NotNull String getFullArgument(@NotNull CliContextDescriptor cd) {
    return myCheckBox.isSelected() ? getArgument().getCommandLineArgument(cd) : getArgument().getTurnedOffArgument();
  }

  @Override
  public void changeState(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    myCheckBox.setSelected(getArgument().getCurrentState(cd));
  }

  @Override
  public void reset(@NotNull CliContextDescriptor cd) {
    myCheckBox.setSelected(getArgument().getStateForReset(cd));
  }

  /** A switch on by default that the text must hold to be on is turned on and written at the start. */
  @Override
  public boolean configure(@NotNull Collection<DbElement> elements, @NotNull CliContextDescriptor cd) {
    BooleanCliArgument argument = getArgument();
    if (!argument.isOnByDefault() || argument.getStateForReset(cd) || cd.contains(argument.getArguments())) return false;
    myCheckBox.setSelected(true);
    return true;
  }
}
