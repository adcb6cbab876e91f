/*
 * Builds the connection form of a data source editor and keeps a JDBC URL and its parts in step,
 * both ways, through a UrlEditorModel. Typing in the URL field sets the model URL and commits it.
 * Each commit calls back stateChanged, which copies the URL, the active group's parameters and the
 * auth widget state into the UI, redraws highlights and reruns inspections. Edits in a property
 * panel set model parameters and commit through delayed listeners. The myUpdating flag stops UI
 * writes from flowing back into the model. reset and setDriver rebuild the model and the per-group
 * panels, and saveSettings writes driver, additional properties, environment choice, credentials
 * and URL back to a LocalDataSource.
 */
package com.intellij.database.dataSource.url.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.AbstractNamedDataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceFacade;
import com.intellij.database.dataSource.DatabaseAuthProvider;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverClasspathManager;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverUtils;
import com.intellij.database.dataSource.DbOptionProvider;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.UseEelOptionProvider;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactManager;
import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.DataInterchangeCore;
import com.intellij.database.dataSource.url.JdbcUrlParser;
import com.intellij.database.dataSource.url.JdbcUrlParserUtil;
import com.intellij.database.dataSource.url.ParamEditor;
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser;
import com.intellij.database.dataSource.url.template.StatelessParametersHolder;
import com.intellij.database.dataSource.url.template.UrlEditorModel;
import com.intellij.database.dataSource.url.template.UrlEditorModelBase;
import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.dataSource.validation.FixWithProgress;
import com.intellij.database.model.RawConnectionConfig;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.Version;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.actions.BasePasteHandler;
import com.intellij.openapi.editor.actions.TextComponentEditorAction;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.ExpandableEditorSupport;
import com.intellij.ui.GotItTooltip;
import com.intellij.ui.JBColor;
import com.intellij.ui.UserActivityProviderComponent;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.Consumer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.TextTransferable;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.DatabaseBundle.message;
import static com.intellij.database.dataSource.url.ui.DatabaseUIUtils.createConstraints;
import static com.intellij.database.dataSource.url.ui.DatabaseUIUtils.createLabelConstraints;
import static com.intellij.database.dataSource.url.ui.DatabaseUIUtils.createRowConstraints;
import static com.intellij.database.dataSource.url.ui.DatabaseUIUtils.createSimpleConstraints;

/**
 * Allows user to set properties via fields and show url for it. User also can
 * change driver via link and change properties directly on URL.
 */
public final class DynamicJdbcUrlEditor implements UrlEditorModelBase.StateChangeListener {
  private static final Logger LOG = Logger.getInstance(DynamicJdbcUrlEditor.class);

  private final JComponent myPanel;
  /**
   * The driver last passed to setDriver, as chosen by the user; it may be null when nothing is
   * chosen.
   */
  private DatabaseDriver myDriver;
  /**
   * The controller's temp-or-target form of myDriver, or null when myDriver is null; its parsers
   * feed the model and its name and icon feed the driver link.
   */
  private DatabaseDriver myActualDriver;
  /**
   * One panel per model group, rebuilt by createPanels and indexed by myCurrentPropPanel; each
   * panel is registered for disposal with the configurable.
   */
  private final List<UrlPropertiesPanel> myUrlPropertiesPanels = new ArrayList<>();
  private final EditorTextField myUrlField;
  /**
   * Run after the model state or the stored additional properties change, so the owner can react.
   */
  private final Runnable myChangedCallback;
  private final JPanel myPanelSwitcher;
  /**
   * Stays null unless the eel option provider exists and applies to this project and data source;
   * several methods check it before use.
   */
  private MyLink myEnvironmentSwitcher = null;

  private final AbstractNamedDataSourceConfigurable<LocalDataSource> myConfigurable;

  private final MyInspectionConsumer myInspectionsPane;

  private DatabaseAuthPanel myAuthPanel = null;
  private final JComponent driverLinkLabel = new JBLabel(message("data.source.editor.driver.label"));
  private final ActionToolbar myDriverLink;
  private final ActionLink myDownloadDriverAction;
  /**
   * Fix waiting for a driver download. When it is non-null the download link is shown and the
   * driver label is wrapped in the not-downloaded message; clicking the link, setDriver and a null
   * problem all clear it.
   */
  private final AtomicReference<FixWithProgress> myDownloadAction = new AtomicReference<>(null);
  /**
   * Additional properties to persist. Each new DataInterchange is seeded from this map,
   * storeProperties rebuilds it, and saveSettings writes it to the data source.
   */
  private final Map<String, String> myInterchangeProperties = new LinkedHashMap<>();
  /**
   * Names kept by storeProperties even when the active interchange does not list them as
   * persistent; reset and setExtraProperty fill this set.
   */
  private final Set<String> myPersistentProperties = new LinkedHashSet<>();
  /**
   * Index of the active property panel. It starts at 0 while the panel list is empty, so
   * getPropertyPanel returns null; createPanels sets it to -1 so the next setCurrentTag always
   * rebuilds the constructor panel.
   */
  private int myCurrentPropPanel;
  /**
   * Set by a panel's property listener and consumed, then reset, by the grouped change listener
   * once the change completes.
   */
  private boolean myPersistentPropertyChanged;
  private final JComponent myConstructorPanel;
  private UrlEditorModel myModel;
  /**
   * Guard that is true while stateChanged or an auth reset writes values into widgets; the
   * listeners check it so those writes do not go back into the model and loop.
   */
  private boolean myUpdating;
  /**
   * Inspectors for myDriver, computed lazily by getInspectors and cleared by setDriver so a new
   * driver gets its own set.
   */
  private Collection<UrlEditorInspector> myInspectors;


  /**
   * The withAuth flag decides whether an auth panel exists; without it the URL hint turns into a
   * warning about putting credentials in the URL.
   */
  public DynamicJdbcUrlEditor(@NotNull AbstractNamedDataSourceConfigurable<LocalDataSource> configurable,
                              @NotNull Runnable changedCallback,
                              boolean withAuth) {
    assert configurable instanceof DataSourceFacade;
    Project project = configurable.getProject();
    myConfigurable = configurable;
    myPanel = new JPanel(new GridLayoutManager(5, 6));
    myChangedCallback = changedCallback;

    myDriver = null;
    myActualDriver = null;
    // The model starts with no parsers; setDriver later swaps in a model built from the driver's
    // parsers.
    myModel = createModelForDriver(null);
    if (withAuth) {
      myAuthPanel = new DatabaseAuthPanel(project, myConfigurable.getDataSource(), myConfigurable.getSecretService());
    }

    if (myAuthPanel != null) {
      // Auth edits are posted later, and dropped while myUpdating is set. The auth widget first
      // updates the model URL from its credentials, then the model commits with notification,
      // which reaches stateChanged.
      myAuthPanel.addListeners(delayed((Runnable)() -> {
        if (myUpdating) return;

        removeCredentialsFromActiveParser();
        myModel.commit(true);
      }), this);
    }

    ChooseDriverAction driverAction = new ChooseDriverAction(this);
    myConstructorPanel = new JPanel();
    myConstructorPanel.setBorder(JBUI.Borders.emptyBottom(getVSpacing()));
    // May be null; the environment switcher is built only when it is non-null and applicable.
    DbOptionProvider<LocalDataSource, Boolean> eelOptionProvider = DbOptionProvider.getProvider(configurable.getDataSource(), UseEelOptionProvider.class);

    // Clicking hands the stored fix to the controller, then clears it and calls updateDriverLink,
    // which hides this link again.
    myDownloadDriverAction = new ActionLink(DatabaseBundle.message("DatabaseGeneralPanel.driver.download"), e -> {
      FixWithProgress action = myDownloadAction.get();
      if (action != null) {
        myConfigurable.getController().processAction(action);
        myDownloadAction.set(null);
        updateDriverLink();
      }
    });

    // Binds Enter to a click so the link works from the keyboard once focused.
    myDownloadDriverAction.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "doClick");
    myDownloadDriverAction.getActionMap().put("doClick", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        myDownloadDriverAction.doClick();
      }
    });

    // createSwitcherPanel reads this visibility to pick its layout, so it has to be set before the
    // switcher panel is built below.
    myDownloadDriverAction.setVisible(false);

    myDriverLink = driverAction.wrapInToolbar(myConstructorPanel);
    myPanelSwitcher = new JPanel(new GridLayoutManager(1, 6));
    myPanelSwitcher.setBorder(JBUI.Borders.emptyBottom(getVSpacing()));
    myPanelSwitcher.add(createSwitcherPanel(), createRowConstraints(0));

    // Row layout of myPanel: with the environment switcher the preface takes row 0, the driver
    // switcher row 1 and the constructor panel row 2; otherwise those two take rows 0 and 1. The
    // URL panel (row 3) and inspections (row 4) are the same in both cases.
    if (eelOptionProvider != null && eelOptionProvider.isApplicable(project, configurable.getDataSource())) {
      // Maps each option's visible name back to the option; Collectors.toMap throws
      // IllegalStateException if two options share a visible name.
      Map<@Nls String, EnvironmentOptions> optionByName = EnvironmentOptions.getEntries().stream()
        .collect(Collectors.toMap(EnvironmentOptions::getVisibleName, e -> e));

      myEnvironmentSwitcher = new MyLink(() -> {

        BaseListPopupStep<EnvironmentOptions> environmentChooserStep =
          new BaseListPopupStep<>(null, EnvironmentOptions.getEntries()) {

            @Override
            public @NotNull @NlsSafe String getTextFor(EnvironmentOptions value) {

              // Looks the name up in the map by identity, falling back to the option's own visible
              // name.
              for (var entry : optionByName.entrySet()) {
                if (entry.getValue() == value) {
                  return entry.getKey();
                }
              }
              return value.getVisibleName();
            }

            @Override
            public @Nullable PopupStep<?> onChosen(EnvironmentOptions selectedValue, boolean finalChoice) {
              if (selectedValue != null) {
                // Every option other than LOCAL means the eel flag is on.
                var useEel = selectedValue != EnvironmentOptions.LOCAL;
                myEnvironmentSwitcher.setText(selectedValue.getVisibleName());

                LocalDataSource ds = myConfigurable.getTempDataSource();
                var usingEel = eelOptionProvider.load(ds);
                // Writes the flag to the temp data source and fires a change only when the stored
                // value differs, so picking the current option does nothing.
                if (usingEel != useEel) {
                  eelOptionProvider.store(myConfigurable.getTempDataSource(), useEel);
                  myConfigurable.fireChanged();
                }
              }
              return FINAL_CHOICE;
            }
          };
        JBPopupFactory.getInstance().createListPopup(environmentChooserStep).showUnderneathOf(getEnvironmentSwitcher());
      }) {
        @Override
        public void saveSettings(LocalDataSource dataSource) {
          super.saveSettings(dataSource);
          // Turns the link text back into an option. When the text is null or unknown, the flag
          // stored on the configurable's data source decides: true gives DEV_CONTAINER, false
          // gives LOCAL.
          EnvironmentOptions option = getText() == null ? null : optionByName.get(getText());
          if (option == null) {
            option = eelOptionProvider.load(configurable.getDataSource())
                     ? EnvironmentOptions.DEV_CONTAINER
                     : EnvironmentOptions.LOCAL;
          }
          boolean useEel = option != EnvironmentOptions.LOCAL;
          eelOptionProvider.store(dataSource, useEel);
        }

        @Override
        public void update(LocalDataSource dataSource) {
          super.update(dataSource);
          // Only two texts are ever set here, DEV_CONTAINER for a stored true flag and LOCAL for
          // false.
          boolean useEel = eelOptionProvider.load(dataSource);
          setText(useEel ? EnvironmentOptions.DEV_CONTAINER.getVisibleName() : EnvironmentOptions.LOCAL.getVisibleName());
        }
      };
      myEnvironmentSwitcher.setToolTipText(eelOptionProvider.getDescription());
      // Sets the initial text from the persisted data source before createConstructorPreface adds
      // the link to the form.
      myEnvironmentSwitcher.update(myConfigurable.getDataSource());
      myPanel.add(createConstructorPreface(), createSimpleConstraints(0, 0, 6));

      myPanel.add(myPanelSwitcher, createRowConstraints(1));
      myPanel.add(myConstructorPanel, createRowConstraints(2));
    }
    else {
      myPanel.add(myPanelSwitcher, createRowConstraints(0));
      myPanel.add(myConstructorPanel, createRowConstraints(1));
    }

    myUrlField = new EditorTextField("", myConfigurable.getProject(), FileTypes.PLAIN_TEXT);
    // The expanded popup editor uses soft wraps so a long URL stays readable.
    new ExpandableEditorSupport(myUrlField) {
      @Override
      protected void initPopupEditor(@NotNull EditorEx editor, Color background) {
        super.initPopupEditor(editor, background);
        editor.getSettings().setUseSoftWraps(true);
      }
    };
    myUrlField.addSettingsProvider(new UniformLookSettingsProvider());
    myUrlField.setDisposedWith(myConfigurable);

    // User edits go into the model and commit. stateChanged sets the text under myUpdating, so its
    // own writes are skipped here and no loop forms.
    myUrlField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent e) {
        if (myUpdating) return;
        myModel.setUrl(myUrlField.getText());
        myModel.commit(true);
      }
    });
    // Paste trims the clipboard text only when the selection covers the whole document, including
    // an empty document where start, end and length are all 0. For example, pasting "  jdbc:x \n"
    // over the full field gives "jdbc:x". A partial selection, non-string content or a failed read
    // pastes the contents unchanged.
    AnAction trimPaster = new TextComponentEditorAction(new BasePasteHandler() {
      @Override
      protected Transferable getContentsToPaste(Editor editor, DataContext dataContext) {
        Transferable contents = super.getContentsToPaste(editor, dataContext);
        SelectionModel sel = editor.getSelectionModel();
        if (sel.getSelectionStart() == 0 && sel.getSelectionEnd() == editor.getDocument().getTextLength()) {
          if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
              String data = (String)contents.getTransferData(DataFlavor.stringFlavor);
              return new TextTransferable(data.trim());
            } catch (Exception ignored) {
            }
          }
        }
        return contents;
      }
    }) {};
    // Takes shortcuts and presentation from the standard EditorPaste action; registering on both
    // the field and its inner component catches the key wherever focus sits.
    ActionUtil.copyFrom(trimPaster, "EditorPaste");
    trimPaster.registerCustomShortcutSet(myUrlField, null);
    trimPaster.registerCustomShortcutSet(myUrlField.getComponent(), null);

    myInspectionsPane = new MyInspectionConsumer();
    GridLayoutManager urlLayout = new GridLayoutManager(2, 6);
    urlLayout.setVGap(0);
    JComponent urlPanel = new JPanel(urlLayout);
    JBLabel urlLabel = new JBLabel(message("data.source.editor.url.label"));
    urlLabel.setLabelFor(myUrlField);
    urlPanel.add(urlLabel, createLabelConstraints(0, 0, urlLabel.getPreferredSize().getWidth()));
    urlPanel.add(myUrlField, createSimpleConstraints(0, 1, 5));
    JBBox underUrl = new JBBox(1);
    JBLabel underLabel;
    // The text under the URL depends on withAuth: a small hint when the auth panel exists,
    // otherwise a warning with an icon.
    if (withAuth) {
      underLabel = new JBLabel(message("data.source.editor.url.ad"), UIUtil.ComponentStyle.SMALL);
    }
    else {
      underLabel = new JBLabel(message("tab.connection.templates.avoid.credentials.warning"), UIUtil.ComponentStyle.REGULAR);
      underLabel.setIcon(AllIcons.General.Warning);
    }
    underUrl.add(underLabel);
    underUrl.add(Box.createVerticalStrut(4));
    underLabel.setAlignmentX(0f);
    urlPanel.add(underUrl, createConstraints(1, 1, 5, 9, 1, -1, false));

    myPanel.add(urlPanel, createRowConstraints(3));
    GridConstraints c = createRowConstraints(4);
    JPanel inspections = new JPanel(new BorderLayout());
    inspections.add(myInspectionsPane, "East");
    myPanel.add(inspections, c);
    // No warnings exist yet, so this call hides the inspections pane.
    UrlPropertiesPanel panel = getPropertyPanel(myCurrentPropPanel);
    myInspectionsPane.updateVisibility(panel == null ? null : panel.getDataInterchange());
  }

  /**
   * Two rows: the driver label with the driver link, then the connection label and control taken
   * from the model switcher. When the download link is visible the driver link spans 4 columns and
   * the download link takes column 5; otherwise the driver link spans 5. The model switcher must
   * have at least two children, read by index 0 and 1.
   */
  private @NotNull JComponent createSwitcherPanel() {
     JComponent modelSwitcher = UtilsKt.createModelSwitcher(myModel);
     JComponent resultPanel = new JPanel(new GridLayoutManager(2, 6));
     resultPanel.add(driverLinkLabel, createLabelConstraints(0, 0, driverLinkLabel.getPreferredSize().width));
     if (myDownloadDriverAction.isVisible()) {
       resultPanel.add(myDriverLink.getComponent(), createConstraints(0, 1, 4, 9, 1, -1, false));
       resultPanel.add(myDownloadDriverAction, createConstraints(0, 5, 1, 0, 1, -1, false));
     }
     else {
       resultPanel.add(myDriverLink.getComponent(), createConstraints(0, 1, 5, 9, 1, -1, false));
     }
     Component connLabel = modelSwitcher.getComponent(0);
     Component conn = modelSwitcher.getComponent(1);
     resultPanel.add(connLabel, createLabelConstraints(1, 0, connLabel.getPreferredSize().width));
     resultPanel.add(conn, createConstraints(1, 1, 5, 8, 0, -1, false));
     return resultPanel;
  }
  /**
   * Returns an empty box when there is no environment switcher; otherwise a small-font label and
   * the switcher, plus a one-time tooltip.
   */
  public @NotNull JComponent createConstructorPreface() {
    JBBox box = new JBBox(BoxLayout.X_AXIS);
    Font small = UIUtil.getLabelFont(UIUtil.FontSize.SMALL);
    box.setBorder(JBUI.Borders.empty(4,0, getVSpacing(), 0));
    if (myEnvironmentSwitcher != null) {
      JBLabel environmentLbl = new JBLabel(message("data.source.editor.environment.label"));
      Arrays.asList(environmentLbl, myEnvironmentSwitcher).forEach(c -> c.setFont(small));
      box.add(environmentLbl);
      box.add(Box.createHorizontalStrut(5));
      box.add(myEnvironmentSwitcher);
      addEelTooltip(myConfigurable, myEnvironmentSwitcher);
    }

    return box;
  }

  /**
   * A null problem clears the pending download. A problem without a fix leaves any earlier fix in
   * place.
   */
  public void setDriverDownloadProblem(@Nullable DataSourceProblem problem) {
    if (problem == null) {
      myDownloadAction.set(null);
      updateDriverLink();
    }
    else {
      FixWithProgress fix = problem.getFix();
      if (fix != null) {
        myDownloadAction.set(fix);
        updateDriverLink();
      }
    }
  }

  /**
   * The tooltip id ties the shown count to this promotion, and a show count of 1 limits it to one
   * showing; it is disposed with the given disposable.
   */
  private static void addEelTooltip(Disposable disposable, JComponent editorComponent) {
    String promoId = "database.use.eel";
    GotItTooltip tooltip =
      new GotItTooltip(promoId, message("datasource.use.eel.description"), disposable)
        .withHeader(message("datasource.eel.usage.tooltip.header"))
        .withShowCount(1);
    tooltip.show(editorComponent, GotItTooltip.BOTTOM_MIDDLE);
  }

  private JComponent getEnvironmentSwitcher() {
    return myEnvironmentSwitcher;
  }

  /**
   * A null driver gives a model with no parsers. The model reports to this editor until the
   * configurable is disposed.
   */
  private @NotNull UrlEditorModel createModelForDriver(@Nullable DatabaseDriver driver) {
    UrlEditorModel model = new UrlEditorModel(driver == null ? Collections.emptyList() : driver.getJDBCUrlParsers());
    model.addListener(this, myConfigurable);
    return model;
  }

  /**
   * Ignores calls made while already updating and calls passing Boolean.FALSE. Order matters: the
   * URL text first, then the active group (which may rebuild the constructor panel), then the
   * group's parameters, the auth widget, highlights and the owner callback. The caret goes to 0
   * only when the text really changed, so a user's own typing, already equal to the model URL,
   * keeps its caret.
   */
  @Override
  public void stateChanged(@Nullable Object arg) {
    if (myUpdating || arg == Boolean.FALSE) return;

    myUpdating = true;
    try {
      if (!myUrlField.getText().equals(myModel.getUrl())) {
        myUrlField.setText(myModel.getUrl());
        myUrlField.setCaretPosition(0);
      }
      setCurrentTag(myModel.getActiveGroupId());
      UrlPropertiesPanel panel = getPropertyPanel(myCurrentPropPanel);
      if (panel != null) {
        panel.getDataInterchange().putProperties(putter -> {
          for (String param : myModel.getParameterNames()) {
            // Empty parameter values reach the panel as null.
            putter.consume(param, StringUtil.nullize(myModel.getParameter(param)));
          }
        });
      }
      if (myAuthPanel != null) {
        DatabaseAuthProvider.AuthWidget widget = myAuthPanel.getAuthWidget();
        if (widget != null) {
          widget.updateFromUrl(myModel);
        }
      }
      updateUrlFieldState();
      myChangedCallback.run();
    }
    finally {myUpdating = false;}

    // Runs after the guard is released, outside the try block.
    inspect();
  }


  /**
   * Does nothing without a driver or while the pane is drawing. It clears old warnings and runs
   * each inspector; field names come from the active panel's captions, with a trailing colon
   * removed (for example "Host:" gives "Host"), or the raw parameter name when no field or caption
   * exists.
   */
  private void inspect() {
    if (myDriver == null || myInspectionsPane.isUpdating()) return;

    myInspectionsPane.clear();
    for (UrlEditorInspector inspector : getInspectors()) {
      inspector.runInspection(new UrlEditorInspector.Context(myDriver, myModel) {
        @Override
        public String getFieldName(@NotNull String param) {
          UrlPropertiesPanel panel = getPropertyPanel(myCurrentPropPanel);
          ParamEditor field = panel == null ? null : panel.getFields().get(param);
          String caption = field == null ? null : field.getCaption();
          return caption == null ? param : StringUtil.trimEnd(caption, ":");
        }
      }, myInspectionsPane);
    }
    UrlPropertiesPanel panel = getPropertyPanel(myCurrentPropPanel);
    myInspectionsPane.updateVisibility(panel == null ? null : panel.getDataInterchange());
  }

  /**
   * Cached until setDriver clears it, so inspectors are looked up once per driver.
   */
  private @NotNull Collection<UrlEditorInspector> getInspectors() {
    if (myInspectors == null) {
      myInspectors = UrlEditorInspector.inspectorsFor(myDriver);
    }
    return myInspectors;
  }

  /**
   * Sends an ACTIVITY event to the active group's interchange; does nothing when no panel is
   * active.
   */
  public void onActivity() {
    UrlPropertiesPanel panel = getPropertyPanel(myCurrentPropPanel);
    if (panel != null) {
      panel.getDataInterchange().fireUserDataChanged(DataInterchange.ACTIVITY);
    }
  }

  public @Nullable DatabaseAuthPanel getAuthPanel() {
    return myAuthPanel;
  }

  /**
   * Vertical gap, in pixels before scaling by JBUI.Borders, used between the form's rows.
   */
  private static int getVSpacing() {
    return 12;
  }

  public boolean isUrlOnly() {
    return myModel.isUrlOnly();
  }

  /**
   * Waits for pending focus changes to settle before focusing the URL field, so the request is not
   * overridden.
   */
  public void requestUrlFocus() {
    IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(
      () -> IdeFocusManager.getGlobalInstance().requestFocus(myUrlField, true)
    );
  }

  public String getAnonymizedUrl(@NotNull LocalDataSource dataSource) {
    return myModel.getAnonymizedUrl();
  }

  public String getUrl() {
    return myUrlField.getText();
  }

  public @NotNull String getIdentifier() {
    return getIdentifier(myModel, myDriver, myConfigurable.getDataSource(), getUrl());
  }

  public @NotNull String generateNameFromParameters() {
    return getNameFromParameters(myModel, myDriver, myActualDriver, myConfigurable.getDataSource(), getUrl());
  }

  public static @NotNull String getIdentifier(@NotNull UrlEditorModel model,
                                              @Nullable DatabaseDriver driver,
                                              @NotNull RawConnectionConfig config,
                                              @NotNull String url) {
    StatelessJdbcUrlParser sparser = model.getMeaningfulParser();
    if (sparser == null && driver == null) {
      sparser = JdbcUrlParserUtil.select(config, url);
    }
    JdbcUrlParser parser = sparser == null ? null : sparser.createStateful();
    if (parser != null) {
      parser.setUrlText(url);
    }

    if (parser == null || !parser.isValid()) return "";
    EnumSet<StatelessJdbcUrlParser.LocationType> locations = sparser.getPossibleLocations();
    StringBuilder identifier = new StringBuilder();
    if (locations.contains(StatelessJdbcUrlParser.LocationType.REMOTE)) {
      String databaseName = parser.getParameter("database");
      String hostName = parser.getParameter("host");

      if (!StringUtil.isEmpty(databaseName)) {
        identifier.append(new File(databaseName).getName());
      }
      if (!StringUtil.isEmpty(hostName)) {
        identifier.append("@").append(hostName);
      }
    }
    else if (locations.contains(StatelessJdbcUrlParser.LocationType.FILE)) {
      String file = StringUtil.notNullize(parser.getParameter("file"));
      identifier.append(new File(file).getName());
    }
    else if (locations.contains(StatelessJdbcUrlParser.LocationType.DIRECTORY)) {
      String path = StringUtil.notNullize(parser.getParameter("path"));
      identifier.append(new File(path).getName());
    }
    else {
      String parameter = parser.getParameter("database");
      if (parameter == null) {
        parameter = parser.getParameter("path");
      }
      if (parameter == null) {
        parameter = parser.getParameter("file");
      }
      identifier.append(StringUtil.notNullize(parameter));
    }
    return identifier.toString();
  }

  /**
   * With no actual driver the identifier is returned as is. A user-defined driver, or a predefined
   * one with an empty identifier, gives the driver name with "Driver" replaced: "My Driver" and
   * "db@srv" give "My Data Source - db@srv"; an empty identifier drops the suffix. A predefined
   * driver with a non-empty identifier returns just the identifier.
   */
  public static @NotNull String getNameFromParameters(@NotNull UrlEditorModel model,
                                                     @Nullable DatabaseDriver driver,
                                                     @Nullable DatabaseDriver actualDriver,
                                                     @NotNull RawConnectionConfig config,
                                                     @NotNull String url) {
    String identifier = getIdentifier(model, driver, config, url);
    if (actualDriver != null && (!actualDriver.isPredefined() || !StringUtil.isNotEmpty(identifier))) {
      return actualDriver.getName().replaceAll("Driver", "Data Source") +
             (StringUtil.isEmpty(identifier) ? "" : " - " + identifier);
    }

    return identifier;
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  /**
   * Download link visibility follows the pending fix. The switcher panel is rebuilt only when
   * visibility flips, because its layout depends on it; the driver link text is refreshed each
   * time.
   */
  public void updateDriverLink() {
    FixWithProgress downloadFix = myDownloadAction.get();
    boolean wasVisible = myDownloadDriverAction.isVisible();
    boolean shouldBeVisible = downloadFix != null;
    myDownloadDriverAction.setVisible(shouldBeVisible);
    myDriverLink.updateActionsAsync();
    if (wasVisible != shouldBeVisible) {
      updatePanelSwitcher();
    }
  }

  /**
   * Builds the driver link label: the actual driver's name, or the no-driver text, passed to a
   * choice message with 0 or 1 for custom jars, where 0 is chosen for an empty classpath, no
   * actual driver, or differing classpath lists. A supported version range is added unless both
   * ends are open: for example start ZERO and end 5 gives "supports up to 5". A pending download
   * wraps the whole label.
   */
  public Pair<Icon,String> getDriverName() {
    DatabaseDriverClasspathManager artifactManager = DatabaseDriverClasspathManager.Companion.getInstance(myConfigurable.getProject());
    LocalDataSource dataSource = myConfigurable.getDataSource();
    DatabaseDriver driver = dataSource.getDatabaseDriver();
    DatabaseArtifactContext context = DatabaseArtifactContext.Companion.getInstance(myConfigurable.getProject(), dataSource);
    List<SimpleClasspathElement> cp = new ArrayList<>();
    if (driver != null) {
      cp = artifactManager.getClasspathElements(driver, context);
    }
    LocalDataSource tempDataSource = myConfigurable.getTempDataSource();
    DatabaseDriver tempDriver = tempDataSource.getDatabaseDriver();
    DatabaseArtifactContext tempContext = DatabaseArtifactContext.Companion.getInstance(myConfigurable.getProject(),
                                                                                        tempDataSource);
    List<SimpleClasspathElement> actualCp = new ArrayList<>();
    if (tempDriver != null) {
      actualCp = artifactManager.getClasspathElements(tempDriver, tempContext);
    }
    boolean noJars = cp.isEmpty() || myActualDriver == null || cp != actualCp;
    String actualName = myActualDriver == null ? message("no.driver") : myActualDriver.getName();
    @Nls String driverName = message("0.1.choice.0.1.and.custom.jars", actualName, noJars ? 0 : 1);
    DatabaseArtifactList artifacts = DatabaseArtifactManager.getArtifacts();
    Couple<Version> range = DatabaseDriverUtils.getSupportedRange(artifacts, myActualDriver, myConfigurable.getDataSource().getDbms());
    // Open ends are found by identity with the Version.ZERO and Version.INFINITY constants.
    boolean openStart = range.first == Version.ZERO;
    boolean openEnd = range.second == Version.INFINITY;
    if (!openStart || !openEnd) {
      Version start = range.first;
      Version end = range.second;
      driverName += " " + (openStart ? message("label.supports.up.to", end) :
                           openEnd ? message("label.supports.since", start) :
                           message("label.supports.to", start, end));
    }
    FixWithProgress downloadFix = myDownloadAction.get();
    if (downloadFix != null) {
      driverName = message("driver.files.not.downloaded", driverName);
    }
    Icon icon = myActualDriver == null ? null : myActualDriver.getIcon(0);
    return Pair.create(icon, driverName);
  }

  /**
   * The popup lists a go-to-driver action for myDriver, a separator, then one action per driver
   * variant given by the controller's provider, mapped through getTempTargetOrTarget with null
   * results dropped. Choosing a variant calls the configurable's setDriver, and typing filters the
   * list.
   */
  public JBPopup onDriverLinkClicked() {
    Function<LocalDataSource, Collection<DatabaseDriver>> driverProvider =
      myConfigurable.getController().getUserData(DataSourceConfigurable.DRIVER_VARIANTS_PROVIDER);
    Collection<DatabaseDriver> drivers = driverProvider == null ? null : driverProvider.fun(myConfigurable.getTempDataSource());
    DumbAwareAction goToDriver =
      new DumbAwareAction(message("data.source.editor.go.to.driver"), null, AllIcons.General.Settings) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          myConfigurable.getController().navigateTo(myDriver, false);
        }
      };

    List<AnAction> actions = JBIterable.<AnAction>of(goToDriver).append(Separator.getInstance()).append(
      JBIterable.from(drivers)
        .filterMap(myConfigurable.getController()::getTempTargetOrTarget)
        .map(driver -> new DumbAwareAction(driver.getName(), null, driver.getIcon(0)) {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e) {
            myConfigurable.setDriver(driver);
          }
        })
    ).toList();

    ListPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(
      "", new DefaultActionGroup(actions), DataManager.getInstance().getDataContext(myPanel),
      JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false, (Runnable)null);
    return popup;
  }

  /**
   * The owner is told only when storeProperties accepted the panel, that is, when it is the active
   * one.
   */
  private void panelPropertiesChanged(@Nullable UrlPropertiesPanel panel) {
    if (!storeProperties(panel)) return;
    myChangedCallback.run();
  }

  /**
   * Writes the value to the active interchange and the stored map and marks the name persistent,
   * so later rebuilds of the map by storeProperties keep it. The controller's modified cache is
   * cleared afterwards.
   */
  public void setExtraProperty(String name, String value) {
    UrlPropertiesPanel panel = getPropertyPanel(myCurrentPropPanel);
    if (panel != null) {
      panel.getDataInterchange().putProperty(name, value);
    }
    DbImplUtilCore.putOrRemove(myInterchangeProperties, name, value);
    myPersistentProperties.add(name);
    myConfigurable.getController().clearModifiedCache();
  }

  /**
   * Refuses any panel that is not the active one, including null. Otherwise it rebuilds the map
   * from the panel's persistent names followed by myPersistentProperties; names without a value
   * are left out, and a name in both lists is just put twice.
   */
  private boolean storeProperties(@Nullable UrlPropertiesPanel panel) {
    if (panel != getPropertyPanel(myCurrentPropPanel) || panel == null) return false;

    myInterchangeProperties.clear();
    for (String prop : JBIterable.from(panel.getDataInterchange().getPersistentProperties()).append(myPersistentProperties)) {
      String val = panel.getDataInterchange().getProperty(prop);
      if (val != null) {
        myInterchangeProperties.put(prop, val);
      }
    }

    return true;
  }
  /**
   * With actual set the controller's temp-or-target driver is stored, otherwise myDriver; a null
   * driver leaves the data source's driver unchanged. The stored URL is the model's anonymized
   * URL.
   */
  public void saveSettings(@NotNull LocalDataSource dataSource,
                           boolean copyCredentials,
                           boolean actual,
                           boolean withAuth) {
    if (actual && myDriver != null) {
      dataSource.setDatabaseDriver(myConfigurable.getController().getTempTargetOrTarget(myDriver));
    }
    else if (myDriver != null) {
      dataSource.setDatabaseDriver(myDriver);
    }
    dataSource.setAdditionalProperties(myInterchangeProperties);
    if (myEnvironmentSwitcher != null) {
      myEnvironmentSwitcher.saveSettings(dataSource);
    }

    if (withAuth && myAuthPanel != null) {
      myAuthPanel.save(dataSource, copyCredentials);
    }

    dataSource.setUrl(getAnonymizedUrl(dataSource));
    dataSource.setConfiguredByUrl(isUrlOnly());
  }

  /**
   * The map and the persistent names are reloaded before setDriver, because createPanels seeds
   * each interchange from them. The auth reset runs under myUpdating so its delayed listener drops
   * the change instead of committing it.
   */
  public void reset(@NotNull LocalDataSource dataSource, boolean resetCredentials) {
    myInterchangeProperties.clear();
    for (String name : dataSource.getAdditionalPropertiesNames()) {
      String property = dataSource.getAdditionalProperty(name);
      if (property != null) {
        myInterchangeProperties.put(name, property);
      }
    }
    myPersistentProperties.clear();
    myPersistentProperties.addAll(dataSource.getAdditionalPropertiesNames());
    String url = StringUtil.notNullize(dataSource.getUrl());
    if (myAuthPanel != null) {
      myUpdating = true;
      try {
        myAuthPanel.reset(dataSource, resetCredentials);
      }
      finally {myUpdating = false;}
    }
    setDriver(dataSource.getDatabaseDriver(), url, dataSource.isConfiguredByUrl());
    updateDriverLink();
  }

  /**
   * Committing with true notifies stateChanged, which pushes the URL and parameters into the UI.
   */
  public void setUrl(@NotNull String url, boolean isUrlOnly) {
    myModel.setUrl(url);
    myModel.setUrlOnly(isUrlOnly);
    myModel.commit(true);
  }

  /**
   * Any index out of range, including -1, gives null.
   */
  private @Nullable UrlPropertiesPanel getPropertyPanel(int idx) {
    return idx < 0 || idx >= myUrlPropertiesPanels.size() ? null : myUrlPropertiesPanels.get(idx);
  }

  /**
   * A no-op when the index is unchanged. The constructor panel shows only the auth panel when the
   * group has neither head nor tail; otherwise head, the auth panel if needed, and tail, in that
   * order. The first row has no top gap and the rest get the 12-pixel gap. The new panel's
   * properties are then stored.
   */
  private void setCurrentTag(int idx) {
    if (idx == myCurrentPropPanel) return;

    UrlPropertiesPanel curPanel = getPropertyPanel(idx);
    myCurrentPropPanel = idx;
    myConstructorPanel.removeAll();

    JComponent head = curPanel == null ? null : curPanel.getHeadComponent();
    JComponent tail = curPanel == null ? null : curPanel.getTailComponent();

    List<JComponent> panels = new ArrayList<>(5);
    if (head == null && tail == null) {
      if (myAuthPanel != null) {
        panels.add(myAuthPanel.getComponent());
      }
    }
    else {
      if (head != null) panels.add(head);
      if (myAuthPanel != null && myAuthPanel.isNeeded()) panels.add(myAuthPanel.getComponent());
      if (tail != null) panels.add(tail);
    }
    if (!panels.isEmpty()) {
      GridLayoutManager layout = new GridLayoutManager(panels.size(), 6);
      myConstructorPanel.setLayout(layout);
      for (int i = 0; i < panels.size(); i++) {
        panels.get(i).setBorder(JBUI.Borders.emptyTop(i == 0 ? 0 : getVSpacing()));
        myConstructorPanel.add(panels.get(i), createRowConstraints(i));
      }
    }

    myConstructorPanel.repaint();
    storeProperties(getPropertyPanel(myCurrentPropPanel));
    if (myAuthPanel != null) {
      myAuthPanel.getComponent().revalidate();
    }
    myUrlField.getParent().revalidate();
  }

  /**
   * A zero-length range has nothing to underline, so it gets a red box instead of a red wave.
   */
  private static @NotNull TextAttributes getErrorAttributes(boolean insert) {
    return new TextAttributes(null, null, JBColor.RED, insert ? EffectType.BOXED : EffectType.WAVE_UNDERSCORE, Font.PLAIN);
  }

  private static TextAttributes getCurrentParamAttributes(@NotNull Color fg) {
    return new TextAttributes(null, null, fg, EffectType.LINE_UNDERSCORE, Font.PLAIN);
  }

  /**
   * Clears all highlighters and redraws them: red marks for invalid ranges on layer 100, an
   * attribute-less highlighter on layer 101 for every parameter with a range, and an underline in
   * the field's text colour for the active panel's current parameter. With no active panel it only
   * clears.
   */
  private void updateUrlFieldState() {
    UrlPropertiesPanel panel = getPropertyPanel(myCurrentPropPanel);
    Editor editor = myUrlField.getEditor();
    if (panel != null) {
      if (editor != null) {
        TextAttributes errorAttributes = getErrorAttributes(false);
        TextAttributes insertErrorAttributes = getErrorAttributes(true);
        editor.getMarkupModel().removeAllHighlighters();
        for (TextRange range : myModel.getInvalidRanges()) {
          int s = range.getStartOffset();
          int e = range.getEndOffset();
          editor.getMarkupModel().addRangeHighlighter(s, e, 100, s == e ? insertErrorAttributes : errorAttributes, HighlighterTargetArea.EXACT_RANGE);
        }
        String activeParam = panel.getActiveParameter();
        TextAttributes currentParamAttributes = getCurrentParamAttributes(myUrlField.getForeground());
        for (String param : myModel.getParameterNames()) {
          TextRange range = myModel.getParameterRange(param);

          if (range != null) {
            editor.getMarkupModel().addRangeHighlighter(range.getStartOffset(), range.getEndOffset(), 101, null, HighlighterTargetArea.EXACT_RANGE);
            if (param.equals(activeParam)) {
              editor.getMarkupModel().addRangeHighlighter(range.getStartOffset(), range.getEndOffset(), 101, currentParamAttributes, HighlighterTargetArea.EXACT_RANGE);
            }
          }
        }
      }
    }
    else {
      if (editor != null) {
        editor.getMarkupModel().removeAllHighlighters();
      }
    }
  }

  /**
   * Needs an active panel, an auth panel and a valid parser; the auth widget then updates the
   * model URL from its credentials.
   */
  private void removeCredentialsFromActiveParser() {
    UrlPropertiesPanel panel = getPropertyPanel(myCurrentPropPanel);
    if (panel != null) {
      if (myAuthPanel != null && myModel.isParserValid()) {
        DatabaseAuthProvider.AuthWidget widget = myAuthPanel.getAuthWidget();
        if (widget != null) {
          widget.updateUrl(myModel);
        }
      }
    }
  }

  /**
   * Clears cached inspectors and any pending download first. A new model is built when there was
   * no previous actual driver or the configuration differs; the cast requires DatabaseDriverImpl
   * instances. The new model copies the old one's state if the URL is unchanged, otherwise it just
   * takes the URL. Panels are built after the commit, so the closing stateChanged(true) syncs the
   * UI with them.
   */
  public void setDriver(@Nullable DatabaseDriver driver, @NotNull String url, boolean isUrlOnly) {
    myInspectors = null;
    myDownloadAction.set(null);
    myDriver = driver;
    DatabaseDriver prevDriver = myActualDriver;
    myActualDriver = myDriver == null ? null : myConfigurable.getController().getTempTargetOrTarget(myDriver);

    if (prevDriver == null || !((DatabaseDriverImpl)prevDriver).equalConfiguration((DatabaseDriverImpl)myActualDriver)) {
      UrlEditorModel newModel = createModelForDriver(myActualDriver);
      if (myModel.getUrl().equals(url)) {
        newModel.assign(myModel);
      }
      else {
        newModel.setUrl(url);
      }
      newModel.setUrlOnly(isUrlOnly);
      myModel = newModel;
      newModel.commit(false);
    }
    else {
      myModel.setUrl(url);
      myModel.setUrlOnly(isUrlOnly);
      myModel.commit(false);
    }
    createPanels();
    updateDriverLink();
    myConfigurable.getController().clearModifiedCache();
    if (myAuthPanel != null) {
      myAuthPanel.validateAuthTypes(myConfigurable.getTempDataSource(), null);
    }
    stateChanged(true);
  }

  /**
   * Disposes and drops the old panels, then builds one per model group, each with its own
   * interchange seeded from the stored properties. createPanels ends with the index at -1 so the
   * next setCurrentTag lays out the new panels.
   */
  private void createPanels() {
    for (UrlPropertiesPanel panel : myUrlPropertiesPanels) {
      Disposer.dispose(panel);
    }
    myUrlPropertiesPanels.clear();

    Runnable focusCallback = () -> updateUrlFieldState();

    for (int i = 0; i < myModel.getGroupsCount(); i++) {
      DataInterchange interchange = new DataInterchange((DataSourceFacade)myConfigurable);
      for (Map.Entry<String, String> entry : myInterchangeProperties.entrySet()) {
        interchange.putProperty(entry.getKey(), entry.getValue());
      }
      StatelessParametersHolder group = myModel.getGroup(i);

      final UrlPropertiesPanel panel = new UrlPropertiesPanel(group, interchange, focusCallback);

      Disposer.register(myConfigurable, panel);
      panel.getDataInterchange().addPropertyChangeListener(new PropertyChangeListener() {
        @Override
        public void propertyChange(@NotNull PropertyChangeEvent evt) {
          // Only the active panel's changes count, and none while the editor itself is writing
          // values.
          if (panel != getPropertyPanel(myCurrentPropPanel) || myUpdating) {
            return;
          }

          // The flag accumulates with |= and is set when the property is persistent for this
          // panel's interchange or listed in myPersistentProperties.
          myPersistentPropertyChanged |= panel == getPropertyPanel(myCurrentPropPanel) && panel.getDataInterchange().getPersistentProperties().contains(evt.getPropertyName()) ||
                                         myPersistentProperties.contains(evt.getPropertyName());

          // Only the group's own parameters go into the model; a non-string or null value becomes
          // "".
          if (group.getParameterNames().contains(evt.getPropertyName())) {
            myModel.setParameter(evt.getPropertyName(), StringUtil.notNullize(ObjectUtils.tryCast(evt.getNewValue(), String.class)));
          }

          panelPropertiesChanged(panel);
        }
      }, panel);

      // Runs later and only at nesting depth 0, after a group of edits ends. A persistent change
      // is stored and reported once, then the flag resets. An invalid model first has the auth
      // widget update the URL, and then the model commits with notification.
      panel.getDataInterchange().addGroupedChangeListener(delayed(new DataInterchange.NestedChangeListener() {
        @Override
        public void nestedChange(int depth) {
          if (myUpdating || depth != 0) {
            return;
          }
          if (myPersistentPropertyChanged) {
            panelPropertiesChanged(getPropertyPanel(myCurrentPropPanel));
            myPersistentPropertyChanged = false;
          }
          if (myModel.getState() != UrlEditorModelBase.State.VALID) {
            removeCredentialsFromActiveParser();
          }
          myModel.commit(true);
        }
      }), panel);

      myUrlPropertiesPanels.add(panel);
    }

    updatePanelSwitcher();
    myCurrentPropPanel = -1;
  }

  /**
   * Rebuilt from scratch because createSwitcherPanel's layout depends on the download link's
   * visibility.
   */
  private void updatePanelSwitcher() {
    myPanelSwitcher.removeAll();
    myPanelSwitcher.add(createSwitcherPanel(), createRowConstraints(0));
    myPanelSwitcher.revalidate();
    myPanelSwitcher.repaint();
  }

  public @Nullable DatabaseDriver getActualDriver() {
    return myActualDriver;
  }

  public @Nullable DatabaseDriver getDriver() {
    return myDriver;
  }

  public @NotNull UrlEditorModel getEditorModel() {
    return myModel;
  }

  /**
   * Drops the call when myUpdating is set at call time; otherwise posts it with the controller's
   * modality state so it can run while that dialog is open.
   */
  private Runnable delayed(@NotNull final Runnable l) {
    return () -> {
      if (myUpdating) return;
      ApplicationManager.getApplication().invokeLater(l, myConfigurable.getController().getModalityState());
    };
  }

  /**
   * Same as the Runnable form, but also only for depth 0; the wrapped listener checks both
   * conditions again when it runs.
   */
  private DataInterchange.NestedChangeListener delayed(@NotNull final DataInterchange.NestedChangeListener l) {
    return new DataInterchange.NestedChangeListener() {
      @Override
      public void nestedChange(final int depth) {
        if (myUpdating || depth != 0) return;
        ApplicationManager.getApplication().invokeLater(() -> l.nestedChange(depth), myConfigurable.getController().getModalityState());
      }
    };
  }

  /**
   * Collects warnings while inspect runs and shows the first warning's title with links for its
   * fixes. A "more" link appears when there are several warnings or any of them has content, and
   * it shows all contents in one dialog, separated by blank lines. inspect returns early while
   * this pane's myUpdating is true.
   */
  private static class MyInspectionConsumer extends JPanel implements UrlEditorInspector.InspectionConsumer {
    private final List<Warning> myWarnings = new ArrayList<>();
    private final JBLabel myLabel = new JBLabel();
    private final ActionLink myMore = new ActionLink(message("link.label.more"), e -> onMore());
    private final JComponent myFixesPanel = new JBBox(0);
    private boolean myUpdating = false;

    MyInspectionConsumer() {
      super(new BorderLayout(10, 0));
      Font font = UIUtil.getLabelFont(UIUtil.FontSize.SMALL);
      myLabel.setFont(font);
      myMore.setFont(font);
      add(myLabel, "West");
      add(myFixesPanel, "East");
      myLabel.setIcon(AllIcons.General.Warning);
    }

    private void onMore() {
      @NlsContexts.NotificationContent StringBuilder sb = new StringBuilder();
      for (Warning warning : myWarnings) {
        sb.append(warning.content).append("\n\n");
      }
      Messages.showInfoMessage(sb.toString(), message("dialog.title.warnings"));
    }

    @Override
    public void warning(@NlsContexts.NotificationTitle @NotNull String title,
                        @NlsContexts.NotificationContent @Nullable String more,
                        @NotNull Pair<@NlsActions.ActionText String, Consumer<DataInterchangeCore>> @NotNull ... fixes) {
      myWarnings.add(new Warning(title, more, Arrays.asList(fixes)));
    }

    public void clear() {
      myWarnings.clear();
    }

    public void updateVisibility(@Nullable DataInterchange active) {
      myUpdating = true;
      try {
        if (myWarnings.isEmpty()) {
          setVisible(false);
        }
        else {
          setVisible(true);
          boolean hasMore = myWarnings.size() > 1;
          for (Warning warning : myWarnings) {
            hasMore |= warning.content != null;
          }
          Warning warning = myWarnings.get(0);
          // The title is escaped so its text is shown literally inside the HTML label.
          myLabel.setText("<html>" + StringUtil.escapeXmlEntities(warning.title()) + "</html>");
          revalidate();
          repaint();
          myFixesPanel.removeAll();
          if (hasMore) {
            myFixesPanel.add(myMore);
          }
          // Each fix is applied to the interchange active when the pane was drawn; with no active
          // interchange the link does nothing.
          for (Pair<@NlsActions.ActionText String, Consumer<DataInterchangeCore>> fix : warning.fixes()) {
            ActionLink label = new ActionLink(fix.first, e -> {
              if (active != null) fix.second.consume(active);
            });
            UIUtil.applyStyle(UIUtil.ComponentStyle.SMALL, label);
            myFixesPanel.add(Box.createHorizontalStrut(10));
            myFixesPanel.add(label);
          }
        }
      }
      finally {myUpdating = false;}
    }

    public boolean isUpdating() {
      return myUpdating;
    }
  }

  /**
   * One inspection result: title, optional longer content, and named fixes that act on an
   * interchange.
   */
  private record Warning(
    @NlsContexts.NotificationTitle String title,
    @NlsContexts.NotificationContent String content,
    List<Pair<@NlsActions.ActionText String, Consumer<DataInterchangeCore>>> fixes) {
  }

  /**
   * A focusable link that runs the given callback on click. saveSettings and update do nothing
   * here and are overridden by the environment switcher to store and load its option.
   */
  static class MyLink extends LinkLabel<Void> implements UserActivityProviderComponent {

    /**
     * Holds the change listeners that UserActivityProviderComponent requires.
     */
    private final EventDispatcher<ChangeListener> myDispatcher = EventDispatcher.create(ChangeListener.class);


    MyLink(Runnable callback) {
      super(null, null, (source, linkData) -> callback.run());
      setFocusable(true);
    }

    @Override
    public void addChangeListener(@NotNull ChangeListener changeListener) {
      myDispatcher.addListener(changeListener);
    }

    @Override
    public void removeChangeListener(@NotNull ChangeListener changeListener) {
      myDispatcher.removeListener(changeListener);
    }

    private void fireStateChanged() {
      ChangeEvent event = new ChangeEvent(this);
      myDispatcher.getMulticaster().stateChanged(event);
    }

    public void saveSettings(LocalDataSource dataSource) {
    }

    public void update(LocalDataSource datasource) {

    }
  }
}
