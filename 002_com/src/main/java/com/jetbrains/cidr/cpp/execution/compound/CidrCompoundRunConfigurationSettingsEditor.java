/*
 * Edits compound run configurations and keeps the target list and executable model in step with
 * the selected target and with external build targets. When the editor UI is created, it
 * subscribes to external-target change events for the editor's lifetime, and each event reloads
 * the target list. The executable editor records the context of the last selected target in shared
 * state and rebuilds its executable model only when a newly selected target falls outside that
 * context. The target combo box gets a gear button that opens the external target settings.
 */
package com.jetbrains.cidr.cpp.execution.compound;

import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildManagerEvent;
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildManagerListener;
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildUtilKt;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.CidrRunConfiguration;
import com.jetbrains.cidr.execution.CidrRunConfigurationEditorUtil;
import com.jetbrains.cidr.execution.CidrRunConfigurationExecutableEditor;
import com.jetbrains.cidr.execution.CidrRunConfigurationSettingsEditor;
import com.jetbrains.cidr.ui.CidrProgramParametersPanel;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CidrCompoundRunConfigurationSettingsEditor extends CidrRunConfigurationSettingsEditor<CidrBuildConfiguration, CidrBuildTarget<CidrBuildConfiguration>,
  CidrRunConfiguration<CidrBuildConfiguration, CidrBuildTarget<CidrBuildConfiguration>>,
  CidrBuildConfigurationHelper<CidrBuildConfiguration, CidrBuildTarget<CidrBuildConfiguration>>> {
  /**
   * Context of the last target that caused a model rebuild; it stays null until the first
   * selection, so the first selected target always triggers a rebuild.
   */
  @Nullable
  private CidrCompoundConfigurationContext myCurrentContext = null;

  public CidrCompoundRunConfigurationSettingsEditor(@NotNull Project project,
                                                    @NotNull CidrCompoundConfigurationHelper configHelper) {
    super(project, configHelper);
  }

  @Override
  protected @NotNull JComponent createEditor() {
    // The message bus connection is tied to this editor as its parent disposable, so the
    // subscription ends when the editor is disposed; nothing is subscribed for an already disposed
    // project.
    if (!myProject.isDisposed()) {
      myProject.getMessageBus().connect(this).subscribe(CLionExternalBuildManagerListener.TOPIC, new UpdateTargetsListener());
    }
    return super.createEditor();
  }

  @Override
  protected boolean shouldCreateExecutableEditor() {
    // Always true, so the base class builds the executable editor supplied below.
    return true;
  }

  @Override
  protected @NotNull CidrRunConfigurationExecutableEditor<CidrBuildConfiguration, CidrBuildTarget<CidrBuildConfiguration>,
    CidrRunConfiguration<CidrBuildConfiguration, CidrBuildTarget<CidrBuildConfiguration>>,
    CidrBuildConfigurationHelper<CidrBuildConfiguration, CidrBuildTarget<CidrBuildConfiguration>>> createExecutableEditor() {
    return new CidrRunConfigurationExecutableEditor<>(myProject,
                                                      myConfigHelper,
                                                      myConfigHelper.hasTargetsInSeveralProjects()) {
      @Override
      public void onTargetSelected(@Nullable CidrBuildTarget target) {
        // Rebuild the executable model when the new target belongs to a different context
        if (myCurrentContext == null || !myCurrentContext.isCompatible(target)) {
          // The reset runs before the base handling so that the base class works on a model built
          // for the new target's context; for targets A then B in one compatible context, only A
          // resets the model.
          resetExecutableModel(null, target);
          myCurrentContext = CidrCompoundConfigurationContextKt.getContext(target);
        }

        super.onTargetSelected(target);
      }
    };
  }

  @Override
  protected @NotNull ComboBoxComponent createTargetComboBox() {
    JComboBox<?> comboBox = CidrRunConfigurationEditorUtil.createCombo();
    // The raw cast is needed to pass a wildcard-typed combo box to the wrapper; the inner combo
    // box is also handed to ComboBoxComponent so both the wrapper and the bare combo stay
    // reachable.
    ComboboxWithBrowseButton result = new ComboboxWithBrowseButton((JComboBox)comboBox);
    result.setButtonIcon(AllIcons.General.GearPlain);
    result.getButton().setToolTipText(CLionExecutionBundle.message("external.run.configuration.targetsLink"));
    // The gear button opens the external target settings for this project.
    result.addActionListener(e -> CLionExternalBuildUtilKt.showExternalTargetSettings(myProject, null));
    return new ComboBoxComponent(result, comboBox);
  }

  private class UpdateTargetsListener implements CLionExternalBuildManagerListener {
    @Override
    public void externalTargetsChanged(@NotNull List<? extends CLionExternalBuildManagerEvent> events) {
      // The event list is not inspected, so any change to external targets triggers a full target
      // reset.
      resetTargets();
    }
  }

  @Override
  protected @NotNull CommonProgramParametersPanel createProgramParametersPanel() {
    return new CidrProgramParametersPanel();
  }

  @ApiStatus.Internal
  public @Nullable CidrRunConfigurationExecutableEditor<?, ?, ?, ?> getExecutableEditor() {
    return myExecutableEditor;
  }
}
