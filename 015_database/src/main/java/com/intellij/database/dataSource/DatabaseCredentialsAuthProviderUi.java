/*
 * Builds the Swing dialogs that ask for database credentials. askCredentials wraps a
 * DatabaseAuthPanel around the connection config and shows it in a modal dialog, or hands it to a
 * test interceptor instead. It writes the entered values back into the config only when the user
 * confirms, and a cancel becomes a ProcessCanceledException. askChangePassword asks for a new
 * password twice and returns it once both entries match. UserWidget is a username-only auth widget
 * whose panel is built lazily on first use.
 */
package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.access.DatabaseCredentialsUi;
import com.intellij.database.dataSource.url.template.MutableParametersHolder;
import com.intellij.database.dataSource.url.template.ParametersHolder;
import com.intellij.database.dataSource.url.ui.DatabaseAuthPanel;
import com.intellij.database.dataSource.url.ui.DatabaseUIUtils;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.Function;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBUI;

import java.util.Arrays;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public final class DatabaseCredentialsAuthProviderUi {

  /**
   * When this is non-null, askCredentials shows no dialog and passes the panel to this function
   * instead. Its Boolean result stands in for the OK/cancel choice. It is static, so it applies to
   * every later call until it is reset.
   */
  private static Function<? super DatabaseAuthPanel, Boolean> ourCredentialsInterceptor = null;

  @TestOnly
  public static void setCredentialsInterceptor(Function<? super DatabaseAuthPanel, Boolean> interceptor) {
    ourCredentialsInterceptor = interceptor;
  }

  @Deprecated(forRemoval = true)
  public static class UserWidget implements DatabaseAuthProvider.AuthWidget {
    protected JBTextField myUserField;
    private JComponent myPanel;
    /**
     * When this is null, the label falls back to the bundle's default user label.
     */
    private final Supplier<@Nls String> myUserLabel;

    public UserWidget() {
      this(null);
    }

    public UserWidget(@Nullable Supplier<String> userLabel) {
      myUserLabel = userLabel;
    }

    protected JPanel createPanel() {
      // A single row with six columns. The label goes in column 0 and the user field starts at
      // column 1 and spans three columns.
      JPanel panel = new JPanel(new GridLayoutManager(1, 6));
      addUserField(panel, 0);
      return panel;
    }

    protected void addUserField(JComponent panel, int row) {
      final JBLabel userLabel = new JBLabel(myUserLabel != null ? myUserLabel.get() : DatabaseBundle.message("database.auth.user.label"));
      myUserField = new JBTextField();
      userLabel.setLabelFor(myUserField);
      panel.add(userLabel, DatabaseUIUtils.createLabelConstraints(row, 0, userLabel.getPreferredSize().getWidth()));
      panel.add(myUserField, DatabaseUIUtils.createSimpleConstraints(row, 1, 3));
    }

    @Override
    public void save(@NotNull DatabaseConnectionConfig config, boolean copyCredentials) {
      LocalDataSource.setUsername(config, getUserName());
    }

    @Override
    public void reset(@NotNull DatabaseConnectionPoint point, boolean resetCredentials) {
      setUserName(LocalDataSource.getUsername(point));
    }

    public @Nullable String getUserName() {
      // Builds the panel first so that myUserField exists; before the first getComponent call the
      // field is still null.
      getComponent();
      return myUserField.getText();
    }

    @Override
    public void onChanged(@NotNull Runnable runnable) {
      // Makes sure the field exists before the listener is attached. The runnable then runs on
      // every edit, including setText calls made by reset and updateFromUrl.
      getComponent();
      myUserField.getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent event) { runnable.run(); }
      });
    }

    @Override
    public @NotNull JComponent getComponent() {
      // The panel is created once and cached, so every caller shares the same field.
      if (myPanel == null) myPanel = createPanel();
      return myPanel;
    }

    @Override
    public void hidePassword() { }

    @Override
    public void reloadCredentials() { }

    public void setUserName(@Nullable String username) {
      getComponent();
      myUserField.setText(username);
    }

    @Override
    public boolean isPasswordChanged() {
      return false;
    }

    @Override
    public @NotNull JComponent getPreferredFocusedComponent() {
      // This does not build the panel, so it returns null until getComponent has run.
      return myUserField;
    }

    @Override
    public void forceSave() { }

    @Override
    public void updateFromUrl(@NotNull ParametersHolder holder) {
      final String userFromParser = holder.getParameter("user");
      // A URL without a user, or with the same user, leaves the field as it is. So an empty
      // parameter never clears a name that was already typed.
      if (StringUtil.isNotEmpty(userFromParser) && !Objects.equals(getUserName(), userFromParser))
        setUserName(userFromParser);
    }

    @Override
    public void updateUrl(@NotNull MutableParametersHolder model) {
      // The user is taken from the widget; the password is written as an empty string so the
      // generated URL carries no password.
      model.setParameter("user", getUserName());
      model.setParameter("password", "");
    }
  }

  public static void askCredentials(@NlsContexts.DialogMessage @Nullable String message,
                                    boolean error,
                                    DatabaseConnectionConfig config,
                                    Project project,
                                    DatabaseCredentials credentials) {
    DatabaseAuthPanel auth = new DatabaseAuthPanel(project, config, credentials);
    // Loads the panel from the config with resetCredentials set to false.
    auth.reset(config, false);
    DatabaseAuthProvider.AuthWidget widget = auth.getAuthWidget();
    // The panel may have no widget, hence the null check.
    if (widget != null) widget.forceSave();

    boolean ok;
    if (ourCredentialsInterceptor == null) {
      // The top border is added only on the real dialog path; the interceptor gets the panel
      // without it.
      auth.getComponent().setBorder(JBUI.Borders.emptyTop(12));
      DialogBuilder builder =  DatabaseCredentialsUi.prepareDialog(project,
                                                                   (error ? MessageType.ERROR : MessageType.WARNING).getDefaultIcon(),
                                                                   auth.getComponent(),
                                                                   DatabaseBundle.message("dialog.title.connecting.to", config.getName()),
                                                                   StringUtil.notNullize(message));
      builder.setPreferredFocusComponent(auth.getPreferredFocusedComponent());
      // Any exit code other than OK, such as closing the dialog, counts as a cancel.
      ok = builder.show() == DialogWrapper.OK_EXIT_CODE;
    } else ok = ourCredentialsInterceptor.fun(auth);
    // Throwing before save leaves the config unchanged when the user cancels.
    if (!ok) throw new ProcessCanceledException();

    // Passes copyCredentials as true so the entered credentials are stored in the config.
    auth.save(config, true);
  }


  /**
   * Shows a modal dialog with two password fields and returns the first one's text, throwing
   * ProcessCanceledException on cancel.
   */
  public static @NotNull String askChangePassword(Project project) {
    final FormBuilder form = FormBuilder.createFormBuilder();
    final JBLabel label = new JBLabel(DatabaseBundle.message("password.expired.message"));
    form.addComponent(label);
    form.addVerticalGap(12);
    final JBPasswordField p1 = new JBPasswordField();
    p1.setColumns(15);
    form.addLabeledComponent(DatabaseBundle.message("password.expired.new.password"), p1);
    final JBPasswordField p2 = new JBPasswordField();
    p2.setColumns(15);
    form.addLabeledComponent(DatabaseBundle.message("password.expired.confirm.password"), p2);
    // An empty panel filled vertically takes up the spare height, keeping the fields at the top.
    form.addComponentFillVertically(new JPanel(), 0);

    boolean res = new DialogWrapper(project){
      {
        setTitle(DatabaseBundle.message("password.expired.title"));
        // init() runs in the instance initializer, after the title is set and before showAndGet.
        init();
      }

      @Override
      protected @Nullable JComponent createCenterPanel() {
        return form.getPanel();
      }

      @Override
      protected boolean postponeValidation() {
        // Returning false makes validation run while the user types rather than waiting for the
        // first OK press.
        return false;
      }

      @Override
      protected @Nullable ValidationInfo doValidate() {
        // Compares the char arrays element by element. A mismatch puts the error on the confirm
        // field and keeps OK from closing the dialog. Two empty fields count as equal, so an empty
        // password passes.
        return Arrays.equals(p1.getPassword(), p2.getPassword())
               ? super.doValidate()
               : new ValidationInfo(DatabaseBundle.message("password.expired.do.not.match"), p2);
      }
    }.showAndGet();
    if (!res) throw new ProcessCanceledException();

    // Reads from p1 only, since validation has already ensured that p2 holds the same characters.
    return new String(p1.getPassword());
  }
}
