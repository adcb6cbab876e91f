/*
 * Builds a settings panel for a command-line tool: run-target radio buttons, each target's own
 * fields, the executable path, output paths and a section of extra options. The constructor
 * creates one run target per provider first, then lays out both sections and registers a listener
 * that rewrites path labels. Switching the selected radio button runs onRunTargetSwitched, which
 * shows or hides the target fields and runs every registered listener. Layout helpers share one
 * GridBagConstraints per grid and move it through a two-column grid: labels in column 0, editors
 * and descriptions in column 1.
 */
package com.intellij.database.cli;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cli.component.CliPathTextField;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.panel.ComponentPanelBuilder;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.panels.HorizontalLayout;
import com.intellij.ui.components.panels.VerticalLayout;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBInsets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class CliPanelDecorator implements Disposable {
  /**
   * Used as a GridBagConstraints.fill value; 2 equals GridBagConstraints.HORIZONTAL.
   */
  private static final int WIDTH = 2;
  private final @NotNull JPanel myPanel;
  private final @NotNull JPanel radioButtonPanel = new JPanel(new HorizontalLayout(16));
  /**
   * One pair per provider, in provider order; getRunTarget scans it for the selected button.
   */
  List<Pair<JBRadioButton, CliRunTarget>> myRunTargets = new SmartList<>();
  private final List<Runnable> myRunTargetChangeListeners = new SmartList<>();
  /**
   * Holds only labels of CliPathTextField components, whose text the run-target listener rewrites.
   */
  private final Map<CliComponent, JBLabel> myMutableLabels = new HashMap<>();
  /**
   * Field label to editor, merged from every run target; on a duplicate label the later provider's
   * editor replaces the earlier one.
   */
  private final Map<@NlsSafe String, JComponent> providerMap = new HashMap<>();
  /**
   * Label and editor of every target field, kept so onRunTargetSwitched can show or hide them
   * together.
   */
  private final ArrayList<JComponent> targetComponents = new ArrayList<>();


  public CliPanelDecorator(@NotNull JComponent pathComponent, @NotNull List<CliComponent> components, @NotNull Project project) {
    myPanel = new JPanel(new VerticalLayout(20));

    // Must run before the layout, which reads radioButtonPanel and providerMap.
    initRunTarget(project);

    myPanel.add(getConfigurationPanel(pathComponent, components));
    myPanel.add(getOptionsPanel(components));

    // Registered after myRunTargets is filled, so each run target gets this listener too.
    addRunTargetChangeListener(
      () -> {
        CliRunTarget runTarget = getRunTarget();
        for (Map.Entry<CliComponent, JBLabel> entry : myMutableLabels.entrySet()) {
          @NlsSafe String rawLabel = entry.getKey().getLabel();
          if (rawLabel == null) continue;
          // The label is rebuilt from the component's raw label each time, so repeated switches
          // never stack changes.
          String label = runTarget.patchPathLabel(rawLabel);
          entry.getValue().setText(label + ":");
        }
      }
    );
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  /**
   * Returns the first selected button's target, or the provider default when no button is
   * selected, for example when no local provider exists.
   */
  public @NotNull CliRunTarget getRunTarget() {
    for (Pair<JBRadioButton, CliRunTarget> entry : myRunTargets) {
      if (entry.getFirst().isSelected()) {
        return entry.getSecond();
      }
    }
    return CliRunTargetProvider.getDefaultRunTarget();
  }

  /**
   * Stored here for switches made through the radio buttons, and also passed to each target so it
   * can report its own changes.
   */
  public void addRunTargetChangeListener(@NotNull Runnable consumer) {
    myRunTargetChangeListeners.add(consumer);
    for (Pair<JBRadioButton, CliRunTarget> pair : myRunTargets) {
      pair.getSecond().addRunTargetChangeListener(consumer);
    }
  }

  /**
   * Selects the target whose provider id matches, then loads that target's saved values from the
   * given properties using keyPrefix.
   */
  public void setRunTargetInfo(@NotNull String providerId, @NotNull PropertiesComponent properties, @NotNull String keyPrefix) {
    for (Pair<JBRadioButton, CliRunTarget> pair : myRunTargets) {
      CliRunTarget runTarget = pair.getSecond();
      JBRadioButton radioButton = pair.getFirst();
      if (runTarget.getProvider().getId().equals(providerId)) {
        radioButton.setSelected(true);
        // setSelected fires no ActionListener, so the switch handling has to be called directly
        // here.
        onRunTargetSwitched();
        runTarget.deserialize(properties, keyPrefix);
      }
    }
  }

  @Override
  public void dispose() {
  }

  /**
   * The ButtonGroup makes the buttons exclusive; the local provider's button starts selected.
   */
  private void initRunTarget(@NotNull Project project) {
    List<CliRunTargetProvider> providers = CliRunTargetProvider.getAllProviders();
    ActionListener actionListener = bt -> onRunTargetSwitched();
    ButtonGroup group = new ButtonGroup();
    for (CliRunTargetProvider provider : providers) {
      JBRadioButton radioButton = new JBRadioButton(provider.getDisplayName());
      if (provider instanceof CliLocalRunTargetProvider) {
        radioButton.setSelected(true);
      }
      radioButtonPanel.add(radioButton);
      radioButton.addActionListener(actionListener);
      group.add(radioButton);

      CliRunTarget runTarget = provider.createRunTarget(project);
      // Ties the run target's lifetime to this panel.
      Disposer.register(this, runTarget);
      myRunTargets.add(Pair.create(radioButton, runTarget));
      providerMap.putAll(runTarget.getComponentMap());
    }
  }

  /**
   * Runs the listeners once, for the selected target only. The target fields are shown when the
   * selected target has fields of its own.
   */
  private void onRunTargetSwitched() {
    for (Pair<JBRadioButton, CliRunTarget> pair : myRunTargets) {
      JBRadioButton radioButton = pair.getFirst();
      boolean selected = radioButton.isSelected();
      if (selected) {
        boolean hasFields = !pair.getSecond().getComponentMap().isEmpty();
        targetComponents.forEach(c -> c.setVisible(hasFields));
        for (Runnable listener : myRunTargetChangeListeners) {
          listener.run();
        }
      }
    }
  }


  private static void addPathToExecutableComponent(@NotNull JPanel panel, @NotNull JComponent component, @NotNull GridBagConstraints gbc) {
    String label = DatabaseBundle.message("database.cli.integration.path.to.executable.pattern");
    JBLabel pathToExecutableLabel = new JBLabel(label);
    addLabeled(panel, pathToExecutableLabel, component, gbc);
  }

  /**
   * Adds one labeled row per providerMap entry, in HashMap order, and hides every row until a
   * switch shows them.
   */
  private void addTargetComponents(JPanel panel, GridBagConstraints gbc){
    providerMap.keySet().forEach(key->{
      JBLabel targetLabel = new JBLabel(key.concat(":"));
      targetComponents.add(targetLabel);

      JComponent value = providerMap.get(key);
      targetComponents.add(value);
      addLabeled(panel, targetLabel, value, gbc);


      targetComponents.forEach(c->c.setVisible(false));
    });
  }
  /**
   * Rows come in this order: target fields, executable path, then the output-path components.
   */
  private JPanel getConfigurations(@NotNull JComponent pathComponent, @NotNull List<CliComponent> components) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = createConstraints();

    addTargetComponents(panel,gbc);



    addPathToExecutableComponent(panel, pathComponent, gbc);

    // Output components belong to this section, so getOptionsPanel leaves them out.
    addComponents(panel, gbc, ContainerUtil.filter(components, c-> isOutputComponent(c)));

    return panel;
  }

  /**
   * Title row with the radio buttons at gridy 0, then the indented configuration grid at gridy 1.
   */
  private JPanel getConfigurationPanel(@NotNull JComponent pathComponent, @NotNull List<CliComponent> components) {
    JPanel titlePanel = new JPanel(new HorizontalLayout(16));
    JLabel titleLabel = new JBLabel(DatabaseBundle.message("database.cli.integration.run.target.panel.title"));

    titlePanel.add(titleLabel);
    titlePanel.add(radioButtonPanel);

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 1;
    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.WEST;
    gbc.anchor = GridBagConstraints.WEST;

    addSeparatorInsets(gbc);
    panel.add(titlePanel, gbc);

    // Lets the inner grid stretch across the full width.
    gbc.fill = WIDTH;
    gbc.gridx = 0;
    gbc.gridy++;
    addInnerInsets(gbc);

    panel.add(getConfigurations(pathComponent, components), gbc);

    return panel;
  }

  /**
   * Three rows: the titled separator, the grid of labeled options, then the unlabeled options in
   * their own grid.
   */
  private JPanel getOptionsPanel(@NotNull List<CliComponent> components) {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    TitledSeparator separator = new TitledSeparator(DatabaseBundle.message("database.cli.integration.options.panel.additionalOptions"), null);
    gbc.weightx = 1;
    gbc.gridy = 0;
    gbc.fill = WIDTH;
    addSeparatorInsets(gbc);
    panel.add(separator, gbc);


    JPanel labeledOptions = new JPanel(new GridBagLayout());
    // Only labeled components go here; unlabeled ones go to simpleOptions below.
    addComponents(labeledOptions, createConstraints(), ContainerUtil.filter(components, c -> c.getLabel() != null && !isOutputComponent(c)));

    addInnerInsets(gbc);
    nextLine(gbc);
    panel.add(labeledOptions, gbc);

    JPanel simpleOptions = new JPanel(new GridBagLayout());
    // Unlabeled components flow two per row, because addSimple never starts a new line.
    addComponents(simpleOptions, createConstraints(), ContainerUtil.filter(components, c -> c.getLabel() == null));
    addInnerInsets(gbc);
    gbc.fill = GridBagConstraints.WEST;
    gbc.anchor = GridBagConstraints.WEST;
    nextLine(gbc);
    panel.add(simpleOptions, gbc);

    return panel;
  }

  private void addComponents(@NotNull JPanel panel, @NotNull GridBagConstraints gbc, @NotNull List<CliComponent> components) {
    for (CliComponent component : components) {
      addComponent(panel, component, gbc);
    }
  }

  /**
   * Compares the label to the localized output-path text, so a component counts as output only by
   * that exact label.
   */
  private static boolean isOutputComponent(@NotNull CliComponent component) {
    return DatabaseBundle.message("database.cli.integration.out.path").equals(component.getLabel());
  }

  private void addComponent(@NotNull JPanel panel, @NotNull CliComponent component, @NotNull GridBagConstraints gbc) {
    if (component.getLabel() == null) {
      addSimple(panel, component, gbc);
    }
    else {
      addLabeled(panel, component, gbc);
    }
  }

  /**
   * Places the component at the current cell, column 0 or 1, then its description in the following
   * cell if it has one.
   */
  private static void addSimple(@NotNull JPanel panel, @NotNull CliComponent component, @NotNull GridBagConstraints gbc) {
    noSpan(gbc);
    addSimpleInsets(gbc);
    addToolTip(component);
    add(panel, component.getComponent(), gbc);
    addDescription(panel, component, gbc);
  }

  private static void addToolTip(@NotNull CliComponent component) {
    // Joins argument strings, leaving out those starting with "--skip"; for example "-a",
    // "--skip-x", "--all" gives "-a, --all".
    String args =
      Arrays.stream(component.getArgument().getArguments()).filter(arg -> !arg.startsWith("--skip")).collect(Collectors.joining(", "));
    component.getComponent().setToolTipText(args);
  }

  /**
   * Wraps the raw label with a trailing colon and keeps path-field labels so they can be rewritten
   * later.
   */
  private void addLabeled(@NotNull JPanel panel, @NotNull CliComponent component, @NotNull GridBagConstraints gbc) {
    JBLabel label = new JBLabel(component.getLabel() + ":");
    addLabeled(panel, label, component.getComponent(), gbc);
    addDescription(panel, component, gbc);
    if (component instanceof CliPathTextField) {
      myMutableLabels.put(component, label);
    }
  }

  /**
   * Starts a new row: the label sits in column 0 without stretching, and the component stretches
   * in column 1. Trace from gridy 0: the label goes to (0,1), the component to (1,1), and the
   * constraints end at (0,2).
   */
  private static void addLabeled(@NotNull JPanel panel, @NotNull JBLabel label, @NotNull JComponent component, @NotNull GridBagConstraints gbc) {
    noSpan(gbc);
    nextLine(gbc);
    addLabeledInsets(gbc);
    add(panel, label, gbc);
    span(gbc);
    addLabeledInsets(gbc);
    add(panel, component, gbc);
  }

  /**
   * After a labeled row the cursor is at column 0, so the description lands in column 1 on the
   * next row, under its component.
   */
  private static void addDescription(@NotNull JPanel panel, @NotNull CliComponent component, @NotNull GridBagConstraints gbc) {
    if (component.getDescription() == null) {
      return;
    }

    nextCell(gbc);
    addDescriptionInsets(gbc);
    add(panel, ComponentPanelBuilder.createCommentComponent(component.getDescription(), true, 100, true), gbc);
  }

  private static GridBagConstraints createConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();
    reset(gbc);
    return gbc;
  }

  private static void reset(@NotNull GridBagConstraints gbc) {
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    noSpan(gbc);
  }

  /**
   * Moves to column 0 of the following row.
   */
  private static void nextLine(@NotNull GridBagConstraints gbc) {
    gbc.gridx = 0;
    gbc.gridy++;
  }

  private static void noSpan(@NotNull GridBagConstraints gbc) {
    gbc.fill = GridBagConstraints.NONE;
    gbc.weightx = 0;
    gbc.weighty = 0;
  }

  /**
   * Makes the cell stretch horizontally and take spare width and height.
   */
  private static void span(@NotNull GridBagConstraints gbc) {
    gbc.fill = WIDTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
  }

  /**
   * The grid has only two columns: from column 1 it wraps to a new row, otherwise it moves to
   * column 1 with labeled insets.
   */
  private static void nextCell(@NotNull GridBagConstraints gbc) {
    if (gbc.gridx == 1) {
      nextLine(gbc);
    }
    else {
      addLabeledInsets(gbc);
      gbc.gridx++;
    }
  }

  private static void addLabeledInsets(@NotNull GridBagConstraints gbc) {
    // Column 0 has no left gap and other columns get 6; every labeled cell keeps a 6 gap below.
    gbc.insets = new JBInsets(0, gbc.gridx == 0 ? 0 : 6, 6, 0);
  }

  private static void addDescriptionInsets(@NotNull GridBagConstraints gbc) {
    gbc.insets = new JBInsets(0, 6, 0, 0);
  }

  private static void addSimpleInsets(@NotNull GridBagConstraints gbc) {
    // Top gap 4 only on the first row, and a left indent of 40 for the second column.
    gbc.insets = new JBInsets(gbc.gridy == 0 ? 4 : 0, gbc.gridx > 0 ? 40 : 0, 4, 0);
  }

  private static void addInnerInsets(@NotNull GridBagConstraints gbc) {
    gbc.insets = new JBInsets(0, 20, 0, 0);
  }

  private static void addSeparatorInsets(@NotNull GridBagConstraints gbc) {
    gbc.insets = new JBInsets(0, 0, 6, 0);
  }

  /**
   * Every add moves the cursor on one cell, so callers only set fill and insets before each
   * placement.
   */
  private static void add(@NotNull JPanel panel, @NotNull JComponent component, @NotNull GridBagConstraints gbc) {
    panel.add(component, gbc);
    nextCell(gbc);
  }
}
