package com.jetbrains.cidr.execution;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathUtil;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program field of a C/C++ run configuration editor: an executable target of the selected build target's
 * project, or the path of a program typed in.
 */
public class CidrRunConfigurationExecutableEditor<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>,
  CONFIG extends CidrRunConfiguration<BC, TARGET>, HELPER extends CidrBuildConfigurationHelper<BC, TARGET>> {
  protected final @NotNull Project myProject;
  protected final @NotNull HELPER myHelper;
  private final boolean myShowProjectNames;
  private final JComboBox<Object> myComboBox = CidrRunConfigurationEditorUtil.createCombo();
  private com.intellij.ui.ComboboxWithBrowseButton myComboboxWithBrowseButton;

  public CidrRunConfigurationExecutableEditor(@NotNull Project project, @NotNull HELPER helper, boolean showProjectNames) {
    myProject = project;
    myHelper = helper;
    myShowProjectNames = showProjectNames;
    myComboBox.setEditable(true);
  }

  public @NotNull JComponent getComponent() {
    return myComboBox;
  }

  /** Tells the file name of each executable chosen (null when none is). */
  public void setExecutableSelectedCallback(@NotNull Consumer<? super @Nullable String> callback) {
    myComboBox.addActionListener(e -> {
      ExecutableData data = getExecutableData();
      String name = data == null ? null : data.path != null ? PathUtil.getFileName(data.path) : data.target != null ? data.target.targetName : null;
      callback.accept(name);
    });
  }

  /** The build target chosen in the editor changed. */
  public void onTargetSelected(@Nullable TARGET target) {
  }

  /** Fills the choices with the run targets of the build target and selects the executable. */
  @SuppressWarnings("unchecked")
  public void resetExecutableModel(@Nullable ExecutableData executableData, @Nullable TARGET buildTarget) {
    myComboBox.removeAllItems();
    List<TARGET> runTargets = myHelper.getRunTargets(buildTarget);
    for (TARGET target : runTargets) myComboBox.addItem(target);
    if (executableData == null) {
      myComboBox.setSelectedItem(null);
    }
    else if (executableData.path != null) {
      myComboBox.setSelectedItem(executableData.path);
    }
    else {
      myComboBox.setSelectedItem(myHelper.findRunTarget(executableData.target));
    }
  }

  /** The executable chosen or typed; null when the field is empty. */
  public @Nullable ExecutableData getExecutableData() {
    Object selected = myComboBox.getSelectedItem();
    if (selected instanceof CidrBuildTarget<?> target) return new ExecutableData(new BuildTargetData(target));
    if (selected == null || selected.toString().isBlank()) return null;
    return new ExecutableData(selected.toString().trim());
  }

  public void reset(@NotNull CONFIG configuration, @Nullable TARGET buildTarget) {
    resetExecutableModel(configuration.getExecutableData(), buildTarget);
  }

  public void apply(@NotNull CONFIG configuration) {
    configuration.setExecutableData(getExecutableData());
  }

  /** The executable field with a button beside it, for forms that lay it out as one (made once, on the first call). */
  public @NotNull com.intellij.ui.ComboboxWithBrowseButton getComboboxWithBrowseButton() {
    if (myComboboxWithBrowseButton == null) myComboboxWithBrowseButton = new com.intellij.ui.ComboboxWithBrowseButton(myComboBox);
    return myComboboxWithBrowseButton;
  }

  public void applyEditorTo(@NotNull CONFIG configuration) {
    apply(configuration);
  }
}
