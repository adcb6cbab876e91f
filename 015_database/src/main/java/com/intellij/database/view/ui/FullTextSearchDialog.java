/*
 * Collects full-text search options for a set of tables, validates them, and on OK stores the
 * options and starts the search; cancel stores the options as well. Validation checks for
 * non-empty text, a numeric text in the numeric-columns scope, the hit count range, and whether
 * any searchable target exists. That last check is bounded and cached. The cache is recomputed
 * when the search-scope combobox selects an item, but only after the first validation, so filling
 * the form in the constructor does not run it.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.FullTextSearchAction;
import com.intellij.database.fulltextsearch.FtsUtilKt;
import com.intellij.database.fulltextsearch.FullTextSearchOptions;
import com.intellij.database.fulltextsearch.FullTextSearchOptionsStorage;
import com.intellij.database.fulltextsearch.SearchableTargetsSearchResult;
import com.intellij.database.psi.DbTable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.fields.IntegerField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JComponent;

import org.apache.commons.lang3.math.NumberUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FullTextSearchDialog extends DialogWrapper {
  /**
   * Passed as the limit to tryFindSearchableTargets, which keeps the check made during validation
   * bounded.
   */
  private static final int DURING_VALIDATION_CHECK_AT_MOST = 5000;
  private final Project myProject;
  private final FullTextSearchForm myForm;
  /**
   * Stays null until the first validation or a later scope change, and a NOT_FOUND value makes
   * validation fail.
   */
  private SearchableTargetsSearchResult myHasSearchableTargetsCache = null;
  private boolean validationStarted = false;  // to exclude search-scope item notification during initialization

  public FullTextSearchDialog(@NotNull Project project, @NotNull FullTextSearchOptions options, @NotNull Collection<DbTable> targets) {
    super(project);
    myProject = project;
    myForm = new FullTextSearchForm(project);
    myForm.apply(options, targets);
    // A combobox change also fires DESELECTED for the old item, so only SELECTED events are
    // handled, which avoids recomputing twice.
    myForm.getSearchScopeCombobox().addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() != ItemEvent.SELECTED)  return;
        if (validationStarted) {
          myHasSearchableTargetsCache = hasSuitableTables();
        }
      }
    });
    setTitle(DatabaseBundle.message("FullTextSearch.title"));
    setOKButtonText(DatabaseBundle.message("FullTextSearch.ok.text"));
    init();
  }

  @NotNull
  private SearchableTargetsSearchResult hasSuitableTables() {
    return FtsUtilKt.tryFindSearchableTargets(myForm.getTargets(), DURING_VALIDATION_CHECK_AT_MOST, myForm.getOptions());
  }

  @Override
  @NotNull
  protected String getHelpId() {
    return "Full_text_search_for_databases";
  }

  /**
   * Checks run in a fixed order, and the first failure is returned attached to the component at
   * fault.
   */
  @Override
  @Nullable
  protected ValidationInfo doValidate() {
    validationStarted = true;
    FullTextSearchOptions options = myForm.getOptions();
    String text = options.getText();
    if (text.isEmpty()) {
      return new ValidationInfo(DatabaseBundle.message("FullTextSearch.text.should.not.be.empty"), myForm.getSearchText());
    }

    if (options.getSearchScope() == FullTextSearchOptions.SearchScope.NUMERIC_COLUMNS) {
      // NumberUtils.isCreatable accepts Java number literals such as "42", "-1.5e3" or "0x1F", but
      // rejects "12abc".
      boolean number = NumberUtils.isCreatable(text);
      if (!number) {
        String messageScope = StringUtil.toLowerCase(FullTextSearchOptions.SearchScope.NUMERIC_COLUMNS.getName());
        return new ValidationInfo(DatabaseBundle.message("FullTextSearch.field.must.contain.number", messageScope), myForm.getSearchText());
      }
    }
    IntegerField field = myForm.getMaximumHitsCount();
    int min = field.getMinValue();
    int max = field.getMaxValue();
    // Both bounds are inclusive: with a range of 1 to 100, the value 100 passes and 101 fails.
    if (field.getValue().compareTo(min) < 0 || field.getValue().compareTo(max) > 0) {
      return new ValidationInfo(DatabaseBundle.message("FullTextSearch.number.should.be.in", min, max), field);
    }

    // The result is computed once, lazily. Only a scope change refreshes it, so edits to the text
    // do not.
    if (myHasSearchableTargetsCache == null) myHasSearchableTargetsCache = hasSuitableTables();
    if (myHasSearchableTargetsCache == SearchableTargetsSearchResult.NOT_FOUND) {
      return new ValidationInfo(DatabaseBundle.message("FullTextSearch.no.results.found"), myForm.getSearchScopeCombobox());
    }

    return null;
  }

  @Override
  @Nullable
  protected JComponent createCenterPanel() {
    return myForm.myPanel;
  }

  @Override
  protected void doOKAction() {
    // Returns without storing or searching while OK is disabled.
    if (!isOKActionEnabled()) {
      return;
    }

    FullTextSearchOptionsStorage.store(myForm.getOptions());
    FullTextSearchAction.Companion.search(myProject, myForm.getOptions(), myForm.getTargets(), null);
    super.doOKAction();
  }

  @Override
  public void doCancelAction() {
    // The options entered are stored even when the dialog is cancelled.
    FullTextSearchOptionsStorage.store(myForm.getOptions());
    super.doCancelAction();
  }

  @Override
  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return myForm.getSearchText();
  }
}
