/*
 * Edits a parameter with a ThreeStateCheckBox while treating the raw text as the real value.
 * setText sorts the text by the true and false patterns into checked, unchecked or the third
 * state. A user click keeps the current text if it already matches the pattern for the new state,
 * otherwise substitutes the configured true or false text, and then notifies listeners.
 */
package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.ThreeStateCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Parameter editor shown as a check box. The text is matched against the true and false patterns
 * to decide the check box state; text matching neither is shown as the third state.
 */
public class CheckBoxParamEditor extends ParamEditorBase<ThreeStateCheckBox> {
  private final String myTrueText;
  private final String myFalseText;
  private final Pattern myTrueCheck;
  private final Pattern myFalseCheck;
  /**
   * The real value, which may differ from myTrueText or myFalseText as long as it matches the
   * pattern for the current state; for example, "yes" is kept while checked if trueCheck matches
   * it.
   */
  private String myText;


  public CheckBoxParamEditor(@NotNull DataInterchange interchange,
                             @NlsContexts.Label @NotNull String caption,
                             @NotNull String trueText,
                             @NotNull String falseText,
                             @NotNull Pattern trueCheck,
                             @NotNull Pattern falseCheck) {
    super(new ThreeStateCheckBox(caption), interchange, FieldSize.SMALL, null);
    myTrueText = trueText;
    myFalseText = falseText;
    myTrueCheck = trueCheck;
    myFalseCheck = falseCheck;
    // Users can only toggle between checked and unchecked, so the third state appears only when
    // setText gets text matching neither pattern.
    getEditorComponent().setThirdStateEnabled(false);
    getEditorComponent().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (getEditorComponent().getState() == ThreeStateCheckBox.State.SELECTED) {
          // Keeps an existing matching spelling instead of replacing it with myTrueText.
          if (!myTrueCheck.matcher(myText).matches()) {
            myText = myTrueText;
          }
        }
        else if (getEditorComponent().getState() == ThreeStateCheckBox.State.NOT_SELECTED) {
          if (!myFalseCheck.matcher(myText).matches()) {
            myText = myFalseText;
          }
        }
        fireChanged();
      }
    });
    // Sets myText, which is null until here and is read by the click listener. Because "" never
    // equals null, the early return is skipped and the box gets a state.
    setText("");
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public void setText(@NotNull String text) {
    text = StringUtil.notNullize(text);
    // Unchanged text returns early, leaving the current box state untouched.
    if (text.equals(myText)) return;
    myText = text;
    // The true pattern is tested first, so text that matches both patterns shows as checked.
    if (myTrueCheck.matcher(myText).matches()) {
      getEditorComponent().setState(ThreeStateCheckBox.State.SELECTED);
    }
    else if (myFalseCheck.matcher(myText).matches()) {
      getEditorComponent().setState(ThreeStateCheckBox.State.NOT_SELECTED);
    }
    else {
      getEditorComponent().setState(ThreeStateCheckBox.State.DONT_CARE);
    }
  }
}
