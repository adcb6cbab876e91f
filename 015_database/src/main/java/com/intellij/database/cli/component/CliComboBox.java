/*
 * Shows a group of mutually exclusive command-line arguments as a Swing combo box and keeps its
 * selection in step with the command text. The constructor fills the model from the group's
 * arguments and selects the default. isMyLexeme and changeState match a parsed lexeme against the
 * group through DbCliUtil.argumentFinder, and reset restores the default. Selection changes reach
 * listeners through the item listener that calls fireComponentChanged, including changes made from
 * code.
 */
package com.intellij.database.cli.component;

import com.intellij.database.cli.CliArgumentGroup;
import com.intellij.database.cli.CliComponent;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.argument.CliArgument;
import com.intellij.database.cli.argument.DefaultValueCliArgument;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.dsl.listCellRenderer.BuilderKt;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public class CliComboBox extends CliComponent {
  private final CliArgumentGroup<DefaultValueCliArgument> myGroup;
  private final ComboBox<CliArgument> myCombo;

  public CliComboBox(@NotNull CliArgumentGroup<DefaultValueCliArgument> group) {
    super();
    // An empty group is rejected here because getFirst, and through it getDefault, need at least
    // one argument to return.
    if (group.getArguments().length == 0) throw new IllegalArgumentException("Empty argument group");
    myGroup = group;
    myCombo = new ComboBox<>(new DefaultComboBoxModel<>(group.getArguments()));
    myCombo.setRenderer(BuilderKt.textListCellRenderer("", CliArgument::getUiName));
    myCombo.addItemListener(e -> fireComponentChanged());
    myCombo.setSelectedItem(getDefault());
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myCombo;
  }

  @Override
  public @Nullable String getLabel() {
    return myGroup.getUiName();
  }

  @Override
  public @NotNull DefaultValueCliArgument getArgument() {
    // The cast holds because every model item comes from the group's DefaultValueCliArgument
    // array.
    return (DefaultValueCliArgument)myCombo.getSelectedItem();
  }

  @Override
  public @NotNull String getFullArgument(@NotNull CliContextDescriptor cd) {
    return getArgument().getCommandLineArgument(cd);
  }

  @Override
  public boolean isMyLexeme(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    // True when at least one argument of the group matches the lexeme, so the caller can route
    // this lexeme to this component.
    return !ContainerUtil.filter(myGroup.getArguments(), DbCliUtil.argumentFinder(text, current, next, cd)).isEmpty();
  }

  @Override
  public void changeState(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    CliArgument arg = ContainerUtil.find(myGroup.getArguments(), DbCliUtil.argumentFinder(text, current, next, cd));
    // A lexeme that matches no argument falls back to the first argument, not the default one. A
    // lexeme-driven update and reset can therefore select different items.
    myCombo.setSelectedItem(arg == null ? getFirst() : arg);
  }

  @Override
  public void reset(@NotNull CliContextDescriptor cd) {
    myCombo.setSelectedItem(getDefault());
  }

  public @NotNull CliArgument getDefault() {
    // Picks the first argument flagged on by default. For example, [A, B(on), C(on)] gives B, and
    // a group with no flagged argument gives A.
    CliArgument arg = ContainerUtil.find(myGroup.getArguments(), DefaultValueCliArgument::isOnByDefault);
    return arg == null ? getFirst() : arg;
  }

  private @NotNull CliArgument getFirst() {
    return Objects.requireNonNull(ArrayUtil.getFirstElement(myGroup.getArguments()));
  }

  @Override
  public @NotNull String getName() {
    return myGroup.getUiName();
  }
}
