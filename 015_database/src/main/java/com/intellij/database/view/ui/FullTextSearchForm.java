package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.fulltextsearch.FtsUtilKt;
import com.intellij.database.fulltextsearch.FullTextSearchOptions;
import com.intellij.database.psi.DbTable;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.fields.IntegerField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The full-text search dialog's fields: the text, whether its case must match, which columns are searched, where the text stands in a
 * value, and how many rows of a table are fetched at most; below them the tables searched, and the first statements the search runs.
 */
public class FullTextSearchForm {
  private static final int MAX_FIRST_QUERIES = 3;

  final JPanel myPanel = new JPanel(new BorderLayout());
  private final JTextField mySearchText = new JTextField(30);
  private final JCheckBox myMatchCase = new JCheckBox(DatabaseBundle.message("FullTextSearch.match.case"));
  private final JComboBox<FullTextSearchOptions.SearchScope> mySearchScope = new JComboBox<>(FullTextSearchOptions.SearchScope.values());
  private final JComboBox<FullTextSearchOptions.Location> myLocation = new JComboBox<>(FullTextSearchOptions.Location.values());
  private final IntegerField myMaximumHitsCount = new IntegerField(DatabaseBundle.message("FullTextSearch.maximum.hits"), 1, 1000);
  private final JLabel myTargetsLabel = new JLabel();
  private final List<DbTable> myTargets = new ArrayList<>();

  public FullTextSearchForm(@NotNull Project project) {
    JPanel fields = new JPanel(new GridLayout(0, 2, 8, 4));
    fields.add(new JLabel(DatabaseBundle.message("FullTextSearch.search.for")));
    fields.add(mySearchText);
    fields.add(myMatchCase);
    fields.add(new JLabel());
    fields.add(new JLabel(DatabaseBundle.message("FullTextSearch.search.in")));
    fields.add(mySearchScope);
    fields.add(new JLabel(DatabaseBundle.message("FullTextSearch.location")));
    fields.add(myLocation);
    fields.add(new JLabel(DatabaseBundle.message("FullTextSearch.maximum.hits")));
    fields.add(myMaximumHitsCount);
    myPanel.add(fields, BorderLayout.NORTH);
    myPanel.add(myTargetsLabel, BorderLayout.SOUTH);
  }

  /** Shows the options and the tables searched. */
  public void apply(@NotNull FullTextSearchOptions options, @NotNull Collection<DbTable> targets) {
    mySearchText.setText(options.getText());
    myMatchCase.setSelected(options.isMatchCase());
    mySearchScope.setSelectedItem(options.getSearchScope());
    myLocation.setSelectedItem(options.getLocation());
    myMaximumHitsCount.setValue(options.getMaxNumOfFetchedRows());
    myTargets.clear();
    myTargets.addAll(targets);
    myTargetsLabel.setText(DatabaseBundle.message("FullTextSearch.targets", targets.size()));
    if (!targets.isEmpty()) {
      String queries = FtsUtilKt.getQueryForFirstNElements(myTargets, MAX_FIRST_QUERIES, getOptions());
      myTargetsLabel.setToolTipText(queries);
    }
  }

  public @NotNull FullTextSearchOptions getOptions() {
    return new FullTextSearchOptions(mySearchText.getText(), myMatchCase.isSelected(),
                                     (FullTextSearchOptions.SearchScope)mySearchScope.getSelectedItem(),
                                     (FullTextSearchOptions.Location)myLocation.getSelectedItem(), myMaximumHitsCount.getValue());
  }

  public @NotNull Collection<DbTable> getTargets() {
    return myTargets;
  }

  public @NotNull JTextField getSearchText() {
    return mySearchText;
  }

  public @NotNull JComboBox<FullTextSearchOptions.SearchScope> getSearchScopeCombobox() {
    return mySearchScope;
  }

  public @NotNull IntegerField getMaximumHitsCount() {
    return myMaximumHitsCount;
  }
}
