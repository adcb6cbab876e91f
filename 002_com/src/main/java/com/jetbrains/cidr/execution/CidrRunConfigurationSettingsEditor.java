package com.jetbrains.cidr.execution;

import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings editor of C/C++ run configurations: the target and its build configuration, the program, and what the
 * program gets.
 */
public abstract class CidrRunConfigurationSettingsEditor<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>,
  CONFIG extends CidrRunConfiguration<BC, TARGET>, HELPER extends CidrBuildConfigurationHelper<BC, TARGET>> extends SettingsEditor<CONFIG> {

  /** The component of the target field and the combo box in it. */
  protected static class ComboBoxComponent {
    public final @NotNull JComponent component;
    public final @NotNull JComboBox<?> comboBox;

    public ComboBoxComponent(@NotNull JComponent component, @NotNull JComboBox<?> comboBox) {
      this.component = component;
      this.comboBox = comboBox;
    }
  }

  protected final @NotNull Project myProject;
  protected final @NotNull HELPER myConfigHelper;
  protected @Nullable CidrRunConfigurationExecutableEditor<BC, TARGET, CONFIG, HELPER> myExecutableEditor;
  private ComboBoxComponent myTargetComboBox;
  private JComboBox<Object> myConfigurationComboBox;
  private CommonProgramParametersPanel myProgramParametersPanel;

  protected CidrRunConfigurationSettingsEditor(@NotNull Project project, @NotNull HELPER configHelper) {
    myProject = project;
    myConfigHelper = configHelper;
  }

  protected boolean shouldCreateExecutableEditor() {
    return false;
  }

  protected @NotNull CidrRunConfigurationExecutableEditor<BC, TARGET, CONFIG, HELPER> createExecutableEditor() {
    return new CidrRunConfigurationExecutableEditor<>(myProject, myConfigHelper, myConfigHelper.hasTargetsInSeveralProjects());
  }

  protected @NotNull ComboBoxComponent createTargetComboBox() {
    JComboBox<Object> comboBox = CidrRunConfigurationEditorUtil.createCombo();
    return new ComboBoxComponent(comboBox, comboBox);
  }

  protected @NotNull CommonProgramParametersPanel createProgramParametersPanel() {
    return new CommonProgramParametersPanel();
  }

  @Override
  protected @NotNull JComponent createEditor() {
    JPanel panel = new JPanel(new GridBagLayout());
    myTargetComboBox = createTargetComboBox();
    myConfigurationComboBox = CidrRunConfigurationEditorUtil.createCombo();
    addRow(panel, 0, "Target:", myTargetComboBox.component);
    addRow(panel, 1, "Configuration:", myConfigurationComboBox);
    if (shouldCreateExecutableEditor()) {
      myExecutableEditor = createExecutableEditor();
      addRow(panel, 2, "Executable:", myExecutableEditor.getComponent());
    }
    myProgramParametersPanel = createProgramParametersPanel();
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 3;
    c.gridwidth = 2;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(myProgramParametersPanel, c);
    myTargetComboBox.comboBox.addActionListener(e -> onTargetSelected(getSelectedTarget()));
    resetTargets();
    return panel;
  }

  private static void addRow(JPanel panel, int row, String label, JComponent field) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(label), c);
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(field, c);
  }

  /** Fills the target choices again from the helper, keeping the selected target. */
  @SuppressWarnings("unchecked")
  protected void resetTargets() {
    if (myTargetComboBox == null) return;
    JComboBox<Object> comboBox = (JComboBox<Object>)myTargetComboBox.comboBox;
    Object selected = comboBox.getSelectedItem();
    comboBox.removeAllItems();
    for (TARGET target : myConfigHelper.getTargets()) comboBox.addItem(target);
    String name = selected instanceof CidrBuildTarget<?> target ? target.getName() : null;
    for (int i = 0; name != null && i < comboBox.getItemCount(); i++) {
      if (((CidrBuildTarget<?>)comboBox.getItemAt(i)).getName().equals(name)) comboBox.setSelectedIndex(i);
    }
  }

  @SuppressWarnings("unchecked")
  protected @Nullable TARGET getSelectedTarget() {
    Object selected = myTargetComboBox.comboBox.getSelectedItem();
    return selected instanceof CidrBuildTarget<?> ? (TARGET)selected : null;
  }

  /** Shows the build configurations of the target, and tells the executable editor. */
  protected void onTargetSelected(@Nullable TARGET target) {
    myConfigurationComboBox.removeAllItems();
    if (target != null) {
      for (BC configuration : target.getBuildConfigurations()) myConfigurationComboBox.addItem(configuration.getName());
    }
    if (myExecutableEditor != null) myExecutableEditor.onTargetSelected(target);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected void resetEditorFrom(@NotNull CONFIG configuration) {
    BuildTargetAndConfigurationData data = configuration.getTargetAndConfigurationData();
    TARGET target = data == null ? null : myConfigHelper.findTarget(data.target);
    CidrRunConfigurationEditorUtil.setSelectedItem(myTargetComboBox.comboBox, target, null);
    onTargetSelected(target);
    if (data != null && data.configurationName != null) myConfigurationComboBox.setSelectedItem(data.configurationName);
    if (myExecutableEditor != null) myExecutableEditor.reset(configuration, target);
    myProgramParametersPanel.reset(configuration);
  }

  @Override
  protected void applyEditorTo(@NotNull CONFIG configuration) throws ConfigurationException {
    TARGET target = getSelectedTarget();
    Object configurationName = myConfigurationComboBox.getSelectedItem();
    configuration.setTargetAndConfigurationData(target == null ? null : new BuildTargetAndConfigurationData(
      new BuildTargetData(target), configurationName == null ? null : configurationName.toString()));
    if (myExecutableEditor != null) myExecutableEditor.apply(configuration);
    myProgramParametersPanel.applyTo(configuration);
  }
}
