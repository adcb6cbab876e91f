/*
 * Wraps a text field with a browse button as the editable form of a string command-line argument,
 * holding a file path. Typing in the field notifies the owning form through fireComponentChanged,
 * and parsed command text is pushed back into the field by changeState. When the field is empty,
 * configure fills in a default dump file path under the user's home directory. getFullArgument
 * turns the field text into the argument string. The browse dialog's file descriptor is taken from
 * the model's run target, both at initialize and whenever the panel reports a run target change.
 */
package com.intellij.database.cli.component;

import com.intellij.database.cli.CliConfiguration;
import com.intellij.database.cli.CliContextDescriptor;
import com.intellij.database.cli.CliLexeme;
import com.intellij.database.cli.CliModel;
import com.intellij.database.cli.CliPanelDecorator;
import com.intellij.database.cli.DbCliUtil;
import com.intellij.database.cli.argument.StringCliArgument;
import com.intellij.database.psi.DbElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CliPathTextField extends ArgumentComponent<StringCliArgument> {

  private final CliPathTextFieldWithBrowseButton myField;
  private final CliConfiguration.CliSubstitutor mySubstitutor;

  public CliPathTextField(@NotNull StringCliArgument argument, @Nullable CliConfiguration.CliSubstitutor substitutor, @NotNull CliModel model) {
    super(argument);
    mySubstitutor = substitutor;
    // The descriptor provider asks the current run target for its path chooser descriptor, which
    // may be null.
    myField = new CliPathTextFieldWithBrowseButton(model, target -> target.createPathChooserDescriptor());
    myField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      public void textChanged(@NotNull DocumentEvent e) {
        fireComponentChanged();
      }
    });
  }

  @Override
  public void initialize(@NotNull CliPanelDecorator panelDecorator) {
    myField.updateFileDescriptor();
    // The chooser descriptor depends on the run target, so it is rebuilt each time the target
    // changes.
    panelDecorator.addRunTargetChangeListener(() -> myField.updateFileDescriptor());
  }

  @Override
  public void reset(@NotNull CliContextDescriptor cd) {
    myField.setText("");
  }

  @Override
  public @Nullable String getDescription() {
    return mySubstitutor == null ? null : mySubstitutor.getDocumentation();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myField;
  }

  @Override
  public void changeState(@NotNull String text, @NotNull CliLexeme current, @NotNull CliLexeme next, @NotNull CliContextDescriptor cd) {
    String value = getArgument().getComponentValue(text, current, next, cd);
    // A null value means the argument yields nothing for this lexeme, so the field keeps its
    // current text.
    if (value == null) return;
    String parameter = DbCliUtil.clearString(value, getArgument().getUnquoter());
    // Skipping equal text avoids document events that would call fireComponentChanged again for a
    // value the field already shows.
    if (StringUtil.equals(parameter, myField.getText())) return;
    myField.setText(parameter);
  }

  @Override
  public boolean configure(@NotNull Collection<DbElement> elements, @NotNull CliContextDescriptor cd) {
    // Only an empty field gets the default; the result reports whether the text was filled in.
    if (myField.getText().isEmpty()) {
      myField.setText(getDefaultText());
      return true;
    }
    return false;
  }

  private @NotNull String getDefaultText() {
    // With default patterns x and y, a home of /home/u and a separator of /, this gives
    // /home/u/x-y-dump.sql; with no substitutor it gives /home/u/dump.sql.
    return SystemProperties.getUserHome() + File.separator + getPatterns() + "dump.sql";
  }

  @Override
  public @NotNull String getFullArgument(@NotNull CliContextDescriptor cd) {
    StringCliArgument argument = getArgument();
    // Blank or whitespace-only text produces an empty string, so no argument is emitted; otherwise
    // the single path is formatted with the argument's prefix and quoter.
    String result = StringUtil.isEmptyOrSpaces(myField.getText())
                    ? ""
                    : DbCliUtil.fromListToArgument(
                      Collections.singletonList(myField.getText()), argument.getPrefix(), argument.getQuoter());
    return result;
  }

  @Override
  public boolean isHideable() {
    return false;
  }

  private @NotNull String getPatterns() {
    String s = mySubstitutor == null ? "" : StringUtil.join(mySubstitutor.getDefaultPatterns(), "-") + "-";
    return s;
  }
}
