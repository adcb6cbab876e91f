/*
 * Builds the Swing editor for a session template's overrides from a list of widgets, each of which
 * holds an active flag, supplies its components lazily, and can offer a toggle action. The panel
 * shows nothing until reset: it loads the template into every widget, and collectWidgets then lays
 * out the components of the active widgets one per row, with the "add options" link in the last
 * row. The link opens a popup built from the widgets' actions; toggling one flips that widget's
 * active flag and runs collectWidgets again. Save writes the additional properties and then each
 * widget, and inactive widgets write null so the template drops that override.
 */
package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.url.template.StatelessParametersHolder;
import com.intellij.database.dataSource.url.ui.BaseTypeDescriptor;
import com.intellij.database.dataSource.url.ui.DatabaseAuthPanel;
import com.intellij.database.dataSource.url.ui.DatabaseUIUtils;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.UserActivityWatcher;
import com.intellij.ui.components.ActionLink;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceSessionTemplatePanel {
  private final JComponent myComponent;
  /**
   * Order of this list sets both the row order of the layout and the order of entries in the
   * options popup.
   */
  private final List<Widget> myWidgets = new ArrayList<>();
  private final DataSourceSessionTemplate myTemplate;
  private final ActionLink myAddOptions;
  private final UserActivityWatcher.UserActivityProvider myActivityProvider;
  /**
   * Holds the template's additional properties between reset and save; they are never shown in the
   * UI, only carried through.
   */
  private final Map<String, String> myAdditionalProperties = new LinkedHashMap<>();

  /**
   * Building the name widget's listener forces its text field into existence at once, while the
   * other widgets create their components only on first use.
   */
  DataSourceSessionTemplatePanel(Project project, DatabaseCredentials credentials,
                                 DataSourceSessionTemplate template, Supplier<DataSourceSessionTemplate> currentTemplate, Runnable onTitleChanged) {
    myTemplate = template;
    myComponent = new JPanel();
    myAddOptions = new ActionLink(DatabaseBundle.message("add.options"));
    myAddOptions.addActionListener(e -> showOverrideChooser(myAddOptions));
    myAddOptions.setDropDownLinkIcon();
    NameWidget nameWidget = new NameWidget();
    nameWidget.onNameChanged(onTitleChanged);
    myWidgets.add(nameWidget);
    myWidgets.add(new AuthWidget(project, credentials, template));
    myWidgets.add(new ReadonlyWidget());
    myWidgets.add(new InitScriptWidget(project, currentTemplate));
    myWidgets.add(new UrlOverridesWidget());
    // Created after the widgets so it wraps the same root panel that collectWidgets fills;
    // collectWidgets reports every relayout to it.
    myActivityProvider = UserActivityWatcher.UserActivityProvider.create(myComponent);
  }

  /**
   * The action group is rebuilt on every click, so it reflects the current active flags;
   * mapNotNull drops widgets whose getAction returns null, such as the name widget.
   */
  private void showOverrideChooser(ActionLink link) {
    DefaultActionGroup group = new DefaultActionGroup(ContainerUtil.mapNotNull(myWidgets, Widget::getAction));
    JBPopupFactory.getInstance()
      .createActionGroupPopup(null, group, DataManager.getInstance().getDataContext(myComponent), JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true)
      .showUnderneathOf(link);
  }

  /**
   * The grid gets one row per component plus one for the link; for example, name and readonly
   * active plus two active URL overrides gives four components, a five-row grid, and the link in
   * row 4.
   */
  private void collectWidgets() {
    List<JComponent> components = new ArrayList<>();
    for (Widget widget : myWidgets) {
      if (!widget.isActive()) continue;
      components.addAll(widget.getComponents());
    }
    // Everything is removed first, so components of widgets that were switched off leave the
    // panel, though the widgets keep them for later reuse.
    myComponent.removeAll();
    myComponent.setLayout(new GridLayoutManager(components.size() + 1, 6));
    for (int i = 0; i < components.size(); i++) {
      JComponent component = components.get(i);
      component.setBorder(JBUI.Borders.emptyBottom(8));
      myComponent.add(component, DatabaseUIUtils.createRowConstraints(i));
    }
    GridConstraints constraints = DatabaseUIUtils.createRowConstraints(components.size());
    // Only the link row gets this vertical size policy; the component rows keep the defaults from
    // createRowConstraints.
    constraints.setVSizePolicy(DatabaseUIUtils.getPolicy(true));
    myComponent.add(myAddOptions, constraints);
    myComponent.revalidate();
    myComponent.repaint();
    myActivityProvider.stateChanged(this);
  }

  public JComponent getComponent() {
    return myComponent;
  }

  /**
   * Iterates the template's existing property names followed by the panel's keys, so a name the
   * panel no longer holds receives a null value; a name in both lists is set twice with the same
   * value.
   */
  public void save(@NotNull DataSourceSessionTemplate template) {
    for (String name : JBIterable.from(template.getAdditionalPropertiesNames()).append(myAdditionalProperties.keySet())) {
      template.setAdditionalProperty(name, myAdditionalProperties.get(name));
    }

    for (Widget widget : myWidgets) {
      widget.save(template);
    }
  }

  /**
   * Widgets are reset before the layout is rebuilt, because their reset decides which ones are
   * active and therefore which rows collectWidgets shows.
   */
  public void reset(@NotNull DataSourceSessionTemplate template) {
    myAdditionalProperties.clear();
    for (String name : template.getAdditionalPropertiesNames()) {
      DbImplUtilCore.putOrRemove(myAdditionalProperties, name, template.getAdditionalProperty(name));
    }

    for (Widget widget : myWidgets) {
      widget.reset(template);
    }
    collectWidgets();
  }

  @Nls
  public String getTitle() {
    // The title comes from the live name field, so it follows unsaved edits; the empty-string
    // branch covers a list with no name widget.
    NameWidget nameWidget = ContainerUtil.findInstance(myWidgets, NameWidget.class);
    return nameWidget == null ? "" : nameWidget.getText();
  }

  /**
   * The auth panel exists only once the auth widget's components have been created, which its
   * reset triggers; before that this call does nothing.
   */
  public void hidePassword() {
    AuthWidget auth = ContainerUtil.findInstance(myWidgets, AuthWidget.class);
    if (auth != null && auth.myAuthPanel != null) {
      DatabaseAuthProvider.AuthWidget authWidget = auth.myAuthPanel.getAuthWidget();
      if (authWidget != null) {
        authWidget.hidePassword();
      }
    }
  }

  public void reloadCredentials() {
    AuthWidget auth = ContainerUtil.findInstance(myWidgets, AuthWidget.class);
    if (auth != null && auth.myAuthPanel != null) {
      DatabaseAuthProvider.AuthWidget authWidget = auth.myAuthPanel.getAuthWidget();
      if (authWidget != null) {
        authWidget.reloadCredentials();
      }
    }
  }

  /**
   * Unlike the instance method, this reads the stored template name, not the text being edited.
   */
  @Nls
  public static String getTitle(@NotNull DataSourceSessionTemplate template) {
    return template.getTemplateName();
  }

  /**
   * Wraps a component in a one-row, six-column grid: the label sits in column 0 at its preferred
   * width and the component spans the remaining five columns.
   */
  @NotNull
  private static JComponent withLabel(JComponent c, @NotNull @Nls String label) {
    JComponent component = new JPanel(new GridLayoutManager(1, 6));
    JBLabel lbl = new JBLabel(label);
    component.add(lbl, DatabaseUIUtils.createLabelConstraints(0, 0, lbl.getPreferredSize().width));
    component.add(c, DatabaseUIUtils.createSimpleConstraints(0, 1, 5));
    return component;
  }

  /**
   * A widget's isActive decides whether its components are laid out, and in the simple widgets
   * whether save writes a value or null.
   */
  private interface Widget {
    boolean isActive();

    @Nullable
    @Nls
    String getName();
    void save(@NotNull DataSourceSessionTemplate template);
    void reset(@NotNull DataSourceSessionTemplate template);
    @Nullable
    AnAction getAction();
    List<JComponent> getComponents();
  }

  private abstract class SimpleWidget implements Widget {
    /**
     * Created once by createComponents and then cached; the field getters in subclasses call
     * getComponents first so their fields are assigned before use.
     */
    private List<JComponent> myComponents;
    private boolean isActive;

    @Override
    public boolean isActive() {
      return isActive;
    }

    protected void setActive(boolean active) {
      isActive = active;
    }

    /**
     * A widget whose name is null offers no action, so it cannot be toggled from the popup.
     */
    @Override
    public @Nullable AnAction getAction() {
      String name = getName();
      if (name == null) return null;
      // The toggle runs on the EDT because setSelected rebuilds the Swing layout.
      return new ToggleAction(name) {
        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
          return ActionUpdateThread.EDT;
        }

        @Override
        public boolean isDumbAware() {
          return true;
        }

        @Override
        public boolean isSelected(@NotNull AnActionEvent e) {
          return SimpleWidget.this.isActive();
        }

        @Override
        public void setSelected(@NotNull AnActionEvent e, boolean state) {
          SimpleWidget.this.setActive(state);
          // Relayout makes the toggled widget's rows appear or disappear; its components and their
          // text are kept, so switching it back on shows the earlier values.
          collectWidgets();
        }
      };
    }

    @Override
    public List<JComponent> getComponents() {
      if (myComponents == null) {
        myComponents = createComponents();
      }
      return myComponents;
    }

    protected abstract List<JComponent> createComponents();
  }

  /**
   * Has no name and so never appears in the popup; reset always makes it active, keeping the name
   * row visible.
   */
  private class NameWidget extends SimpleWidget {
    private JTextField myNameField;

    @Override
    public @Nullable @Nls String getName() {
      return null;
    }

    @Override
    public void save(@NotNull DataSourceSessionTemplate template) {
      template.setTemplateName(getText());
    }

    @NlsSafe
    private String getText() {
      return getNameField().getText();
    }

    private JTextField getNameField() {
      getComponents();
      return myNameField;
    }

    @Override
    public void reset(@NotNull DataSourceSessionTemplate template) {
      setActive(true);
      getNameField().setText(template.getTemplateName());
    }

    @Override
    protected List<JComponent> createComponents() {
      // The field is assigned inside the expression so getNameField can return it after
      // getComponents has run.
      return Collections.singletonList(withLabel(myNameField = new JBTextField(), DatabaseBundle.message("data.source.settings.name.label")));
    }

    public void onNameChanged(@NotNull Runnable changed) {
      getNameField().getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent e) {
          changed.run();
        }
      });
    }
  }

  /**
   * Edits the auth provider override through a DatabaseAuthPanel built from the constructor's
   * project, template and credentials.
   */
  private class AuthWidget extends SimpleWidget {
    private final Project myProject;
    private final DatabaseCredentials myCredentials;
    private final DataSourceSessionTemplate myTemplate;
    private DatabaseAuthPanel myAuthPanel;

    private AuthWidget(Project project, DatabaseCredentials credentials, DataSourceSessionTemplate template) {
      myProject = project;
      myCredentials = credentials;
      myTemplate = template;
    }

    @Override
    public @Nullable @Nls String getName() {
      return DatabaseBundle.message("notification.title.authentication");
    }

    @Override
    public void save(@NotNull DataSourceSessionTemplate template) {
      // Inactive clears the provider override; active delegates to the auth panel, which writes
      // its own values into the template.
      if (!isActive()) template.setAuthProviderIdOverride(null);
      else getAuthPanel().save(template, true);
    }

    @Override
    public @Nullable AnAction getAction() {
      // Applicability is checked against the constructor's template; with fewer than two
      // applicable providers no toggle is offered, and the widget stays as reset left it.
      if (DatabaseAuthPanel.getApplicable(myTemplate).size() < 2) {
        return null;
      }
      return super.getAction();
    }

    @Override
    public void reset(@NotNull DataSourceSessionTemplate template) {
      // Active only when the template already has a provider override, but the panel is reset
      // either way so its values are ready if the user enables it.
      setActive(template.getAuthProviderIdOverride() != null);
      getAuthPanel().reset(template, true);
    }

    private DatabaseAuthPanel getAuthPanel() {
      getComponents();
      return myAuthPanel;
    }

    @Override
    protected List<JComponent> createComponents() {
      myAuthPanel = new DatabaseAuthPanel(myProject, myTemplate, myCredentials);
      return Collections.singletonList(myAuthPanel.getComponent());
    }
  }

  private class ReadonlyWidget extends SimpleWidget {
    private JBCheckBox myReadonlyBox;

    @Override
    public @Nullable @Nls String getName() {
      return DatabaseBundle.message("data.source.read.only.label");
    }

    @Override
    public void save(@NotNull DataSourceSessionTemplate template) {
      // Writes true or false only while active; otherwise null removes the read-only override.
      template.setReadonlyOverride(isActive() ? getReadonlyBox().isSelected() : null);
    }

    private JBCheckBox getReadonlyBox() {
      getComponents();
      return myReadonlyBox;
    }

    @Override
    public void reset(@NotNull DataSourceSessionTemplate template) {
      setActive(template.getReadonlyOverride() != null);
      // The box shows isReadOnly() even when no override is set, so enabling the option starts
      // from that value.
      getReadonlyBox().setSelected(template.isReadOnly());
    }

    @Override
    protected List<JComponent> createComponents() {
      // The checkbox carries the name as its own text, so no withLabel wrapper is needed.
      myReadonlyBox = new JBCheckBox(getName());
      return Collections.singletonList(myReadonlyBox);
    }
  }

  private class InitScriptWidget extends SimpleWidget {
    private final Project myProject;
    private final Supplier<DataSourceSessionTemplate> myCurrentTemplate;
    private EditorTextField myField;

    private InitScriptWidget(@NotNull Project project, @NotNull Supplier<DataSourceSessionTemplate> currentTemplate) {
      myProject = project;
      myCurrentTemplate = currentTemplate;
    }

    @Override
    public @Nullable @Nls String getName() {
      // Popup name drops the trailing colon; the row label built in createComponents keeps it.
      return StringUtil.trimEnd(DatabaseBundle.message("data.source.startup.script.label"), ":");
    }

    @Override
    public void save(@NotNull DataSourceSessionTemplate template) {
      template.setInitScript(isActive() ? getField().getText() : null);
    }

    @Override
    public void reset(@NotNull DataSourceSessionTemplate template) {
      String script = template.getInitScript();
      // Active only when the template's script differs from its data source's script; for example,
      // if both are null or equal the widget starts inactive and save would then write null.
      setActive(!Objects.equals(template.getDataSource().getInitScript(), script));
      getField().setText(StringUtil.notNullize(script));
    }

    private EditorTextField getField() {
      getComponents();
      return myField;
    }

    @Override
    protected List<JComponent> createComponents() {
      // The dialect supplier reads the current template each time it is asked, so it follows DBMS
      // changes made after the field was built.
      myField = DataSourceOptionsPanel.createInitScriptField(myProject, () -> DbSqlUtilCore.getSqlDialect(myCurrentTemplate.get().getDbms()));
      return Collections.singletonList(withLabel(myField, DatabaseBundle.message("data.source.startup.script.label")));
    }
  }

  /**
   * Groups one sub-widget per overridden URL parameter; it counts as active when any sub-widget
   * exists, and it lays out only the components of active sub-widgets.
   */
  private class UrlOverridesWidget implements Widget {
    private final List<UrlParamOverrideWidget> mySubWidgets = new ArrayList<>();

    @Override
    public @Nullable @Nls String getName() {
      return null;
    }

    @Override
    public boolean isActive() {
      return !mySubWidgets.isEmpty();
    }

    @Override
    public void save(@NotNull DataSourceSessionTemplate template) {
      ConfigUrlOverrider urlOverrider = template.getUrlOverrider();
      // Starts from every stored override key and strikes out those kept by active sub-widgets;
      // for example, overrides {a, b} with a active and b switched off leave {b}, which is cleared
      // along with any key that has no sub-widget.
      Set<String> toRemove = JBIterable.from(urlOverrider.getParams()).map(Map.Entry::getKey).addAllTo(new HashSet<>());
      for (UrlParamOverrideWidget widget : mySubWidgets) {
        if (widget.isActive()) toRemove.remove(widget.myParamName);
        widget.save(template);
      }
      for (String p : toRemove) {
        urlOverrider.setParam(p, null);
      }
    }

    @Override
    public void reset(@NotNull DataSourceSessionTemplate template) {
      ConfigUrlOverrider urlOverrider = template.getUrlOverrider();
      // Sub-widgets are reused by parameter name so their components survive a reset; parameters
      // no longer overridden lose their sub-widgets, and new ones get fresh sub-widgets.
      Map<String, UrlParamOverrideWidget> existing = existingProperties();
      List<UrlParamOverrideWidget> overrideWidgets = new ArrayList<>();
      for (Map.Entry<String, String> p : urlOverrider.getParams()) {
        UrlParamOverrideWidget widget = existing.get(p.getKey());
        if (widget != null) {
          overrideWidgets.add(widget);
        }
        else {
          String caption = UrlParamOverrideWidget.getParamCaption(urlOverrider.getParamInfo(), p.getKey());
          overrideWidgets.add(new UrlParamOverrideWidget(p.getKey(), caption));
        }
      }
      mySubWidgets.clear();
      mySubWidgets.addAll(overrideWidgets);
      sortSubWidgets(urlOverrider.getParamInfo());
      for (UrlParamOverrideWidget widget : mySubWidgets) {
        widget.reset(template);
      }
    }

    /**
     * Parameters known to the info come first in its declared order, unknown ones get
     * Integer.MAX_VALUE and sort last, and ties break by name; for example, info [host, db, ssl]
     * orders sub-widgets ssl, zz, db as db, ssl, zz.
     */
    private void sortSubWidgets(@Nullable StatelessParametersHolder info) {
      Object2IntMap<String> indices = new Object2IntOpenHashMap<>();
      if (info != null) {
        int idx = 0;
        for (String p : info.getParameterNames()) {
          indices.put(p, idx++);
        }
      }
      mySubWidgets.sort(Comparator.comparing(
        (UrlParamOverrideWidget w) -> indices.getOrDefault(w.myParamName, Integer.MAX_VALUE)).thenComparing(w -> w.myParamName));
    }

    private @NotNull Map<String, UrlParamOverrideWidget> existingProperties() {
      // Keyed by parameter name, for lookups by the reset and getAction methods.
      return JBIterable.from(mySubWidgets).toReverseMap(w -> w.myParamName);
    }

    @Override
    public List<JComponent> getComponents() {
      List<JComponent> res = new ArrayList<>();
      for (UrlParamOverrideWidget widget : mySubWidgets) {
        if (!widget.isActive()) continue;
        res.addAll(widget.getComponents());
      }
      return res;
    }

    /**
     * Always returns a group, even an empty one, so the popup always includes this entry. Known
     * parameters appear in info order, followed by sub-widgets whose parameter the info does not
     * list.
     */
    @Override
    public @Nullable AnAction getAction() {
      Map<String, UrlParamOverrideWidget> existingProperties = existingProperties();
      DefaultActionGroup res = new DefaultActionGroup();
      ConfigUrlOverrider urlOverrider = myTemplate.getUrlOverrider();
      StatelessParametersHolder info = urlOverrider.getParamInfo();
      if (info != null) {
        for (String p : info.getParameterNames()) {
          UrlParamOverrideWidget widget = existingProperties.get(p);
          if (widget != null) {
            AnAction action = widget.getAction();
            if (action != null) res.add(action);
          }
          else {
            // Hidden names are skipped only when offering a new override; an existing sub-widget
            // for such a name still gets its toggle above.
            if (isHiddenParameter(p)) continue;
            String caption = UrlParamOverrideWidget.getParamCaption(info, p);
            // Never shows as selected because the parameter has no sub-widget yet; choosing it
            // adds an active sub-widget, re-sorts, and relays out, after which the entry is served
            // by that sub-widget's own toggle.
            res.add(new ToggleAction(caption) {
              @Override
              public @NotNull ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.BGT;
              }

              @Override
              public boolean isSelected(@NotNull AnActionEvent e) {
                return false;
              }

              @Override
              public void setSelected(@NotNull AnActionEvent e, boolean state) {
                UrlParamOverrideWidget widget = new UrlParamOverrideWidget(p, caption);
                mySubWidgets.add(widget);
                sortSubWidgets(urlOverrider.getParamInfo());
                collectWidgets();
              }
            });
          }
        }
      }
      // Parameters already handled in the info loop are marked as visited so their sub-widgets are
      // not listed twice.
      Set<String> visited = info == null ? Collections.emptySet() : new HashSet<>(info.getParameterNames());
      for (UrlParamOverrideWidget widget : existingProperties.values()) {
        if (visited.contains(widget.myParamName)) continue;
        AnAction action = widget.getAction();
        if (action != null) res.add(action);
      }
      return res;
    }

    private static boolean isHiddenParameter(String p) {
      return "password".equals(p) ||
             "user".equals(p) ||
             "host".equals(p) ||
             "port".equals(p) ||
             "file".equals(p) ||
             "path".equals(p) ||
             "SID".equals(p) ||
             "service".equals(p) ||
             "tns_name".equals(p) ||
             "localdb_pipe".equals(p) ||
             "instance".equals(p);
    }
  }

  private class UrlParamOverrideWidget extends SimpleWidget {
    private final String myParamName;
    private @Nls String myCaption;
    private JBTextField myField;

    /**
     * New sub-widgets start active, so a parameter added from the popup appears at once.
     */
    private UrlParamOverrideWidget(@NotNull String paramName, @Nls @NotNull String caption) {
      myParamName = paramName;
      myCaption = caption;
      setActive(true);
    }

    private static @Nls @NotNull String getParamCaption(@Nullable StatelessParametersHolder info, @NotNull String p) {
      StatelessParametersHolder.ParameterInfo pInfo = info == null ? null : info.getParameterInfo(p);
      // Without parameter info, the parameter name itself is passed as the type for the caption.
      return BaseTypeDescriptor.formatCaption(pInfo == null ? p : pInfo.getType(), p);
    }

    @Override
    public @Nls @NotNull String getName() {
      return myCaption;
    }

    @Override
    public void save(@NotNull DataSourceSessionTemplate template) {
      // Inactive writes null, removing this parameter's override.
      template.getUrlOverrider().setParam(myParamName, isActive() ? getField().getText() : null);
    }

    @Override
    public void reset(@NotNull DataSourceSessionTemplate template) {
      ConfigUrlOverrider overrider = template.getUrlOverrider();
      // The caption is recomputed because the parameter info may differ from the one in place when
      // this sub-widget was created.
      myCaption = getParamCaption(overrider.getParamInfo(), myParamName);
      String override = overrider.getParam(myParamName);
      setActive(override != null);
      // Without an override, the field falls back to the parameter's original value so it shows
      // what the URL currently holds.
      if (override == null) override = overrider.getOrigParams().get(myParamName);
      getField().setText(StringUtil.notNullize(override));
    }

    private JBTextField getField() {
      getComponents();
      return myField;
    }

    @Override
    protected List<JComponent> createComponents() {
      // Initial text comes from the panel's own template; reset later overwrites it with the
      // template being loaded.
      @NlsSafe String value = myTemplate.getUrlOverrider().getOrigParams().get(myParamName);
      myField = new JBTextField(StringUtil.notNullize(value));
      return Collections.singletonList(withLabel(myField, getName() + ":"));
    }
  }
}
