/*
 * Extends the CSV formats editor with a toolbar button that opens a popup of three save actions:
 * Save, Save As and Save All. Changes are detected by comparing the form's formats with those
 * stored in CsvSettings. Save and Save As hand the format to a pluggable SaveActionSupport and
 * stay disabled when none was given. Save All writes to CsvSettings directly. The factory methods
 * build a form whose support writes into CsvSettings and load the stored formats into it.
 */
package com.intellij.database.csv.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.csv.CsvFormat;
import com.intellij.database.settings.CsvSettings;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.NlsActions;
import com.intellij.ui.ToolbarDecorator;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * UI for CSV formats selection, supporting the "save" formats actions.
 */
public class CsvFormatsSelectionUI extends CsvFormatsSettingsUI {
  /**
   * May be null, in which case every save action's update disables it.
   */
  private final SaveActionSupport mySaveActionSupport;

  public CsvFormatsSelectionUI(@NotNull Disposable parentDisposable,
                               @Nullable SaveActionSupport saveActionSupport,
                               @NotNull CsvFormatUISettings formatUISettings) {
    super(false, parentDisposable, formatUISettings);
    mySaveActionSupport = saveActionSupport;
  }

  /**
   * Clears the format's modified mark, so Save and Save As stay disabled for it until it is edited
   * again.
   */
  public void notifySaved(@NotNull CsvFormat format) {
    getFormatsListComponent().markUnmodified(format);
  }

  @Override
  protected @NotNull ToolbarDecorator createFormatListDecorator() {
    // The button's enablement depends only on whether the form differs from the stored settings,
    // not on the save support.
    DumbAwareAction saveActionsGroupAction = new DumbAwareAction("", null, AllIcons.Actions.MenuSaveall) {
      // Built once, when the decorator is created, and reused on every click.
      final ActionGroup group = getSaveActionsGroup();

      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(hasChanges());
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // The popup is placed just below the clicked component, at x 0 and y equal to its height;
        // with no component nothing is shown.
        Component component = e.getInputEvent().getComponent();
        if (component == null) return;

        ActionManager.getInstance().createActionPopupMenu("ProjectViewToolbar", group).getComponent().
          show(component, 0, component.getHeight());
      }
    };

    // Keeps the base decorator's actions, removes the up and down buttons and appends the save
    // button.
    return super.createFormatListDecorator().
      disableUpDownActions().
      addExtraAction(saveActionsGroupAction);
  }

  private @NotNull ActionGroup getSaveActionsGroup() {
    // An action only runs while enabled, and it is enabled only with a selected, modified format,
    // so the requireNonNull calls below do not fail in that case.
    abstract class SaveAction extends AnAction {
      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
      }

      SaveAction(@Nullable @NlsActions.ActionText String text) {
        super(text);
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        CsvFormat selectedFormat = getSelectedFormat();
        e.getPresentation().
          setEnabled(mySaveActionSupport != null && selectedFormat != null && getFormatsListComponent().isModified(selectedFormat));
      }
    }

    DefaultActionGroup saveActionsGroup = new DefaultActionGroup(
      new SaveAction(DatabaseBundle.message("action.save.text")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          mySaveActionSupport.save(CsvFormatsSelectionUI.this, Objects.requireNonNull(getSelectedFormat()));
        }
      },
      new SaveAction(DatabaseBundle.message("action.save.as.text")) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          // The selected format is read before resetFormat, so newFormat copies it as it was
          // selected, and the save happens only in the rename callback.
          CsvFormat toSaveAs = Objects.requireNonNull(getSelectedFormat());
          CsvFormatsListComponent formatsList = getFormatsListComponent();
          formatsList.resetFormat(toSaveAs.name);
          CsvFormat newFormat = formatsList.newFormat(toSaveAs);
          formatsList.editFormatName(newFormat, format -> mySaveActionSupport.save(CsvFormatsSelectionUI.this, format));
        }
      },
      new SaveAction(DatabaseBundle.message("action.save.all.text")) {
        // Unlike the other two, needs no selection: enabled whenever any format differs from the
        // stored list.
        @Override
        public void update(@NotNull AnActionEvent e) {
          e.getPresentation().setEnabled(mySaveActionSupport != null && hasChanges());
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          // Stores every format at once without going through mySaveActionSupport, clears each
          // mark, then fires a single change event.
          List<CsvFormat> formats = getFormats();
          CsvSettings settings = CsvSettings.getSettings();

          settings.setCsvFormats(formats);
          for (CsvFormat format : formats) {
            getFormatsListComponent().markUnmodified(format);
          }
          settings.fireChanged();
        }
      }
    );
    saveActionsGroup.setPopup(true);
    return saveActionsGroup;
  }

  private boolean hasChanges() {
    // List equality depends on order and element equals, so reordering alone counts as a change.
    return !getFormats().equals(CsvSettings.getSettings().getCsvFormats());
  }

  public static @NotNull CsvFormatsSelectionUI createDatabaseSettingsBackedForm(@NotNull Disposable parent) {
    return createDatabaseSettingsBackedForm(parent, CsvFormatUISettings.DEFAULT);
  }

  public static @NotNull CsvFormatsSelectionUI createDatabaseSettingsBackedForm(@NotNull Disposable parent,
                                                                                @NotNull CsvFormatUISettings formatUISettings) {
    CsvFormatsSelectionUI form = new CsvFormatsSelectionUI(parent, new DatabaseSettingsSaveActionSupport(), formatUISettings);
    // Starts the form from the currently stored formats.
    form.reset(CsvSettings.getSettings().getCsvFormats(), null);
    return form;
  }

  public interface SaveActionSupport {
    void save(@NotNull CsvFormatsSelectionUI form, @NotNull CsvFormat format);
  }

  private static class DatabaseSettingsSaveActionSupport implements SaveActionSupport {

    @Override
    public void save(@NotNull CsvFormatsSelectionUI form, @NotNull CsvFormat format) {
      CsvSettings settings = CsvSettings.getSettings();
      // Edits a copy and passes the result to setCsvFormats.
      List<CsvFormat> formats = new ArrayList<>(settings.getCsvFormats());
      // Matching is by name: with stored A and B, saving B replaces index 1, while saving C
      // appends it at index 2.
      int idx = CsvFormat.indexOfFormatNamed(formats, format.name);
      if (idx != -1) {
        formats.set(idx, format);
      }
      else{
        formats.add(format);
      }

      settings.setCsvFormats(formats);
      settings.fireChanged();
      // Runs after the settings are stored and listeners notified, clearing the format's modified
      // mark in the form.
      form.notifySaved(format);
    }
  }

}
