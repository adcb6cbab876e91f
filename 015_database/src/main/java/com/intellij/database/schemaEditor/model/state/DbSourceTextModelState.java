/*
 * Text state that keeps the compact definition as its value through the base class and,
 * separately, the original text it came from. setValue(original, compact) stores both, while the
 * one-argument setValue and setText clear the original. Each actual change fires modified()
 * exactly once.
 */
package com.intellij.database.schemaEditor.model.state;

import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.openapi.util.Comparing;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSourceTextModelState extends DbSingleValueModelState<CompositeText> implements DbTextModelState {
  private CompositeText myOriginal;

  public DbSourceTextModelState() {
    // Starts with no value, so getText returns an empty string.
    super(null);
  }

  public @Nullable CompositeText getOriginal() {
    return myOriginal;
  }

  /**
   * Sets final model text.
   */
  public void setValue(@Nullable CompositeText original, @Nullable CompositeText compact) {
    // Skipped only when both the original and the compact text are unchanged.
    if (Objects.equals(myOriginal, original) && Objects.equals(getValue(), compact)) return;
    setValueImpl(original, compact);
  }

  private void setValueImpl(@Nullable CompositeText original, @Nullable CompositeText compact) {
    myOriginal = original;
    // Calls the base single-argument store, which does not notify, so modified() below runs once
    // per change.
    setValueImpl(compact);
    modified();
  }

  @Override
  public @NotNull String getText() {
    CompositeText value = getValue();
    // A null value reads as "", which setText relies on for its equality check.
    return value == null ? "" : value.getText().toString();
  }

  @Override
  public void setText(@NotNull String text) {
    // Because a null value reads as "", calling setText("") on an empty state changes nothing.
    if (text.equals(getText())) return;
    // The new text is wrapped as a compact definition and goes through the overridden setValue,
    // which clears the original.
    setValue(new SimpleCompositeText(text, CompositeText.Kind.COMPACT_DEFINITION));
  }

  @Override
  public void setValue(@Nullable CompositeText value) {
    // Only the compact value is compared, so re-setting the same value keeps the stored original
    // instead of clearing it.
    if (Comparing.equal(value, getValue())) return;
    setValueImpl(null, value);
  }

  @Override
  public boolean isSmall() {
    return false;
  }

  @Override
  public boolean isMultiline() {
    return true;
  }
}
