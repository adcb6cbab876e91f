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

@SuppressWarnings("unchecked")
public class CliComboBox extends CliComponent {
  private final CliArgumentGroup<DefaultValueCliArgument> myGroup;
  private final ComboBox<CliArgument> myCombo;

  public CliComboBox(@NotNull CliArgumentGroup<DefaultValueCliArgument> group) {
    // The first element is the fallback for both the default and unmatched lexemes, so an empty
    // group is rejected up front instead of failing later.
    if (group.getArguments().length == 0) {
      throw new IllegalArgumentException("Empty argument group");
    }
    myGroup = group;
    myCombo = new ComboBox<>(new DefaultComboBoxModel<CliArgument>(group.getArguments()));
    myCombo.setRenderer(BuilderKt.textListCellRenderer("", CliArgument::getUiName));
    myCombo.addItemListener(e -> fireComponentChanged());
    // Runs after the item listener is attached, so selecting the default here also fires a
    // component change.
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
    // The model is built from the group's arguments only, so the cast holds unless other items are
    // put into the combo.
    DefaultValueCliArgument selectedItem = (DefaultValueCliArgument)myCombo.getSelectedItem();
    return selectedItem;
  }

  @Override
  public @NotNull String getFullArgument(@NotNull CliContextDescriptor cd) {
    String commandLineArgument = getArgument().getCommandLineArgument(cd);
    return commandLineArgument;
  }

  @Override
  public boolean isMyLexeme(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    // True when at least one argument of the group matches the lexeme at this position.
    return !ContainerUtil.filter(myGroup.getArguments(), DbCliUtil.argumentFinder(text, current, next, cd)).isEmpty();
  }

  @Override
  public void changeState(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    CliArgument arg = ContainerUtil.find(myGroup.getArguments(), DbCliUtil.argumentFinder(text, current, next, cd));
    // A lexeme with no matching argument selects the first argument, not the default.
    myCombo.setSelectedItem(arg == null ? getFirst() : arg);
  }

  @Override
  public void reset(@NotNull CliContextDescriptor cd) {
    myCombo.setSelectedItem(getDefault());
  }

  /**
   * The first argument marked on-by-default wins; with none marked, the first argument is used.
   */
  public @NotNull CliArgument getDefault() {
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
