/*
 * Shows a dialog where the user picks one command-line configuration for a local data source,
 * edits its settings and runs it. The dialog holds one MyPanel. A pack with a single configuration
 * gets a plain panel. Any other pack gets a card panel with a toggle toolbar that switches which
 * model is shown. Validation, focus and the OK action all go to the model and validator the panel
 * currently reports. On OK the chosen configuration is remembered, values are read from the model
 * and stored, the dialog closes and a CliRunner is started with those values.
 */
package com.intellij.database.cli;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WslPath;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CliDialog extends DialogWrapper {
  /**
   * DialogWrapper saves and restores the dialog's size under this key through
   * getDimensionServiceKey.
   */
  private static final String DIMENSION_KEY = "DUMP_DIALOG_DIMENSION_KEY";
  private static final Dimension MIN_SIZE = JBUI.size(300, 100);
  private static final Dimension PREFERRED_SIZE = JBUI.size(600, 400);

  private final LocalDataSource myDataSource;
  private final Project myProject;
  private final CliConfigurationPack myPack;
  private final MyPanel myPanel;

  public CliDialog(@NotNull Project project,
                   @NotNull LocalDataSource dataSource,
                   @NotNull Collection<DbElement> elements,
                   @NotNull CliConfigurationPack configurations,
                   @NotNull @NlsContexts.DialogTitle String title) {
    super(project);

    myDataSource = dataSource;
    myProject = project;
    myPack = configurations;
    // Each configuration in a multi-configuration pack gets its own model, and all of them are
    // built up front.
    myPanel = configurations.isSingleConfiguration()
              ? new MySingleConfigurationPanel(project, elements, configurations, dataSource)
              : new MyMultiConfigurationPanel(project, elements, configurations, dataSource);
    // Disposal chain: the dialog disposes the panel, the panel disposes each model, and each model
    // disposes its validator.
    Disposer.register(getDisposable(), myPanel);
    setTitle(title);

    // myPanel must be assigned before init, because init builds the UI and calls
    // createCenterPanel, which reads myPanel.
    initValidation();
    init();
  }

  @Override
  protected void createDefaultActions() {
    super.createDefaultActions();
    // Relabels the OK button with the bundle's run text.
    myOKAction.putValue(Action.NAME, DatabaseBundle.message("database.cli.integration.run.action"));
  }

  @Override
  protected void doOKAction() {
    // doOKAction can be reached while validation has disabled OK, so the run is refused here
    // instead of only greying the button.
    if (!getOKAction().isEnabled()) return;
    // Everything the runner needs is read before super.doOKAction closes the dialog, which also
    // disposes the panel and its models.
    CliProperties.storeLastUsedConfiguration(myPack, myPanel.configuration());
    CliModel model = myPanel.model();
    String executable = model.getExecutableCommand();
    List<String> parameterizable = model.getParameterizable();
    // The WSL distribution is taken from the executable path and is only non-null when that path
    // is a WSL UNC path.
    WSLDistribution wslDistribution = WslPath.getDistributionByWindowsUncPath(model.getPathToExecutable());
    model.store();
    super.doOKAction();
    // The process starts only after the dialog has closed, with the command and parameters
    // captured above.
    new CliRunner(myProject, myDataSource, myPanel.configuration(), parameterizable, executable, model.getRunTarget(), wslDistribution).run();
  }

  @Override
  protected boolean shouldAddErrorNearButtons() {
    // Errors appear next to the buttons unless the help button has been moved to the left.
    return !isMoveHelpButtonLeft();
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() {
    return myPanel.model().getPreferredFocusableComponent();
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    // In multi mode this always checks the currently visible model, so switching toggles changes
    // what is validated.
    return myPanel.validator().createInfo(myPanel.model());
  }

  @Override
  protected @Nullable String getDimensionServiceKey() {
    return DIMENSION_KEY;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JComponent component = myPanel.component();
    component.setMinimumSize(MIN_SIZE);
    component.setPreferredSize(PREFERRED_SIZE);
    return component;
  }


  /**
   * Common view that lets the dialog treat single and multi panels alike.
   */
  private interface MyPanel extends Disposable {
    @NotNull
    CliDialogValidator validator();

    @NotNull
    CliConfiguration configuration();

    @NotNull
    CliModel model();

    @NotNull
    JComponent component();
  }

  private static class MyMultiConfigurationPanel extends JPanel implements MyPanel {
    private final CardLayout myLayout = new CardLayout();
    /**
     * Each configuration maps to its validator and model, and the selected configuration is looked
     * up here on every call.
     */
    private final Map<CliConfiguration, Data> myMap = new HashMap<>();
    /**
     * Cards are added and shown by configuration name, so a name identifies a card.
     */
    private final JPanel myCardPanel = new JPanel(myLayout);
    private final ActionToolbar myToolbar;
    private CliConfiguration mySelectedConfiguration;

    MyMultiConfigurationPanel(@NotNull Project project,
                              @NotNull Collection<DbElement> elements,
                              @NotNull CliConfigurationPack configurations,
                              @NotNull LocalDataSource dataSource) {
      super(new BorderLayout());

      configurations.getConfigurations().forEach(c -> {
        CliDialogValidator validator = c.getValidator();
        CliModel model = new CliModel(project, c.getObjectsPreparer().prepare(elements).get(), c, dataSource);
        Disposer.register(this, model);
        // Each validator is disposed when its model is disposed.
        Disposer.register(model, validator);
        myMap.put(c, new Data(validator, model));
        myCardPanel.add(model.getComponent(), c.getName());
      });

      List<AnAction> actions = new ArrayList<>();
      // Separators go between toggles only. For example, three configurations give toggle,
      // separator, toggle, separator, toggle.
      boolean first = true;
      for (CliConfiguration configuration : configurations.getConfigurations()) {
        if (!first) actions.add(new Separator());
        first = false;
        actions.add(new MyToggle(configuration));
      }
      myToolbar = ActionManager.getInstance().createActionToolbar("toolbar", new DefaultActionGroup(actions), true);
      add(myToolbar.getComponent(), BorderLayout.NORTH);
      add(myCardPanel, BorderLayout.CENTER);

      // Starts on the last-used configuration and falls back to the pack's first one. The
      // requireNonNull below throws if both are null.
      mySelectedConfiguration = ObjectUtils.notNull(CliProperties.getLastUsedConfigurationKey(configurations), configurations.first());
      myLayout.show(myCardPanel, Objects.requireNonNull(mySelectedConfiguration).getName());
    }

    @Override
    public @NotNull CliConfiguration configuration() {
      return mySelectedConfiguration;
    }

    @Override
    public @NotNull CliDialogValidator validator() {
      // Assumes the selected configuration is one of the keys added in the constructor; otherwise
      // get returns null and this throws.
      return myMap.get(mySelectedConfiguration).validator;
    }

    @Override
    public @NotNull CliModel model() {
      return myMap.get(mySelectedConfiguration).model;
    }

    @Override
    public @NotNull JComponent component() {
      return this;
    }

    /**
     * Empty because the models and validators are released through their Disposer registrations.
     */
    @Override
    public void dispose() {
    }

    /**
     * Holds the validator and model that belong to one configuration.
     */
    private static final class Data {
      final CliDialogValidator validator;
      final CliModel model;

      private Data(@NotNull CliDialogValidator validator, @NotNull CliModel model) {
        this.validator = validator;
        this.model = model;
      }
    }

    /**
     * Behaves like a radio button: it is selected exactly when its configuration is the current
     * one.
     */
    private final class MyToggle extends ToggleAction implements DumbAware {
      private final CliConfiguration myConfiguration;

      private MyToggle(@NotNull CliConfiguration configuration) {
        // Escapes mnemonic markers so the configuration name shows literally.
        super(StringUtil.escapeMnemonics(configuration.getName()));
        myConfiguration = configuration;
        // A zero-size icon, together with displayTextInToolbar, makes the toolbar show only the
        // text.
        getTemplatePresentation().setIcon(EmptyIcon.ICON_0);
        getTemplatePresentation().setDisabledIcon(EmptyIcon.ICON_0);
      }

      @Override
      public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Update logic only reads fields, so it can run on a background thread.
        return ActionUpdateThread.BGT;
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        // Forces the toggle to be enabled and visible before the base update sets its selected
        // state.
        e.getPresentation().setEnabledAndVisible(true);
        super.update(e);
      }

      @Override
      public boolean isSelected(@NotNull AnActionEvent e) {
        return mySelectedConfiguration == myConfiguration;
      }

      @Override
      public void setSelected(@NotNull AnActionEvent e, boolean state) {
        // Clicking the already-selected toggle sends false, which is ignored so that one
        // configuration always stays selected.
        if (!state) return;
        // carry the expanded state over to the newly selected configuration
        boolean expanded = myMap.get(mySelectedConfiguration).model.isExpanded();
        mySelectedConfiguration = myConfiguration;
        // Refreshes the toolbar right away so the toggles redraw their selection.
        myToolbar.updateActionsImmediately();
        myMap.get(mySelectedConfiguration).model.setExpanded(expanded);
        // Switches to the card whose name matches the newly selected configuration.
        myLayout.show(myCardPanel, mySelectedConfiguration.getName());
      }

      @Override
      public boolean displayTextInToolbar() {
        return true;
      }
    }
  }

  private static class MySingleConfigurationPanel extends JPanel implements MyPanel {
    private final CliModel myModel;
    private final CliConfiguration myConfiguration;
    private final CliDialogValidator myValidator;

    MySingleConfigurationPanel(@NotNull Project project,
                               @NotNull Collection<DbElement> elements,
                               @NotNull CliConfigurationPack configurations,
                               @NotNull LocalDataSource dataSource) {
      super(new BorderLayout());
      // Uses the pack's first configuration and throws if there is none.
      myConfiguration = Objects.requireNonNull(configurations.first());
      myModel = new CliModel(project, myConfiguration.getObjectsPreparer().prepare(elements).get(), myConfiguration, dataSource);
      myValidator = myConfiguration.getValidator();
      Disposer.register(this, myModel);
      Disposer.register(myModel, myValidator);
      // The model's component fills the centre of this BorderLayout panel.
      add(myModel.getComponent());
    }

    @Override
    public @NotNull CliDialogValidator validator() {
      return myValidator;
    }

    @Override
    public @NotNull CliConfiguration configuration() {
      return myConfiguration;
    }

    @Override
    public @NotNull CliModel model() {
      return myModel;
    }

    @Override
    public @NotNull JComponent component() {
      return this;
    }

    /**
     * Empty because the model and validator are released through their Disposer registrations.
     */
    @Override
    public void dispose() {
    }
  }
}
