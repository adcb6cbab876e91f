/*
 * Defines how a group of CLI arguments becomes UI components. Each nested implementation picks a
 * component class. Most hand a per-argument factory to DbCliUtil.createComponents, but the combo
 * box builds a single component covering the whole group. The group calls back into its type
 * through createComponents.
 */
package com.intellij.database.cli;

import com.intellij.database.cli.argument.BooleanCliArgument;
import com.intellij.database.cli.argument.CliArgument;
import com.intellij.database.cli.argument.DefaultValueCliArgument;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.cli.component.CliCheckBox;
import com.intellij.database.cli.component.CliComboBox;
import com.intellij.database.cli.component.CliMultiParametersUneditableTextField;
import com.intellij.database.cli.component.CliPathTextField;
import com.intellij.database.cli.component.CliSingleParameterUneditableTextField;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CliArgumentUiType<T extends CliArgument> {
  /**
   * Receives the group itself plus the model. Among the implementations here, only Path uses the
   * model.
   */
  @NotNull List<CliComponent> createComponents(@NotNull CliArgumentGroup<T> group, @NotNull CliModel model);

  class Path implements CliArgumentUiType<StringCliArgument> {
    @Override
    public @NotNull List<CliComponent> createComponents(@NotNull CliArgumentGroup<StringCliArgument> group, @NotNull CliModel model) {
      // getSubstitutor is called inside the factory, once each time the factory builds a text
      // field, so an overriding subclass can supply one.
      return DbCliUtil.createComponents(group, arg -> new CliPathTextField(arg, getSubstitutor(), model));
    }

    /**
     * Returns no substitutor by default; subclasses may override this to return one.
     */
    protected @Nullable CliConfiguration.CliSubstitutor getSubstitutor() {return null;}
  }

  class CheckBox implements CliArgumentUiType<BooleanCliArgument> {
    @Override
    public @NotNull List<CliComponent> createComponents(@NotNull CliArgumentGroup<BooleanCliArgument> group, @NotNull CliModel model) {
      return DbCliUtil.createComponents(group, CliCheckBox::new);
    }
  }

  class ComboBox implements CliArgumentUiType<DefaultValueCliArgument> {
    @Override
    public @NotNull List<CliComponent> createComponents(@NotNull CliArgumentGroup<DefaultValueCliArgument> group, @NotNull CliModel model) {
      // Unlike the other types, yields exactly one component, which receives the whole group
      // rather than a single argument.
      return Collections.singletonList(new CliComboBox(group));
    }
  }

  class SingleValueLabel implements CliArgumentUiType<StringCliArgument> {
    @Override
    public @NotNull List<CliComponent> createComponents(@NotNull CliArgumentGroup<StringCliArgument> group, @NotNull CliModel model) {
      return DbCliUtil.createComponents(group, CliSingleParameterUneditableTextField::new);
    }
  }

  class MultiValueLabel implements CliArgumentUiType<StringCliArgument> {
    @Override
    public @NotNull List<CliComponent> createComponents(@NotNull CliArgumentGroup<StringCliArgument> group, @NotNull CliModel model) {
      return DbCliUtil.createComponents(group, CliMultiParametersUneditableTextField::new);
    }
  }
}
