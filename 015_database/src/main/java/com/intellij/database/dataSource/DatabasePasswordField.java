/*
 * Wraps a password text field and tracks whether its text should replace the stored password.
 * Typing marks the field modified, and that flag also drives the component's "password is stored"
 * display. While unmodified, reads fall back to the local credentials and then to the global
 * DatabaseCredentials instance for the target that the subclass supplies. myMatchesGlobal is false
 * once the local credentials hold their own password, and isModified() reports true in that case
 * too. Subclasses supply the target config and perform the actual credential reads and writes.
 */
package com.intellij.database.dataSource;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.util.SlowOperations;

import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DatabasePasswordField {
  private final JBPasswordField myComponent;
  private final DatabaseCredentials myLocalCredentials;
  private boolean myModified;
  private boolean myMatchesGlobal;

  public DatabasePasswordField(@NotNull DatabaseCredentials local, @NotNull DatabaseConnectionPoint point) {
    myComponent = new JBPasswordField();
    myLocalCredentials = local;

    myComponent.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        setModified(true);
      }
    });
    // True only when the local credentials hold no password for the point, so isModified() is
    // already true at start if a local password exists.
    myMatchesGlobal = extractPassword(myLocalCredentials, point) == null;
    // No text has been set yet, so this only turns the component's stored-password display on.
    setModified(false);

    PopupHandler.installPopupMenu(myComponent, new DefaultActionGroup(new AnAction(DatabaseBundle.message("action.DatabasePasswordField.set.empty.text")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Goes through the empty-text path in setPassword(String), so the field ends up modified
        // with an empty password rather than falling back to storage.
        setPassword("");
      }
    }), "DatabasePasswordPopup");
  }

  public JBPasswordField getComponent() {
    return myComponent;
  }

  protected abstract DatabaseConnectionConfig getActualTarget();

  private void setModified(boolean modified) {
    myModified = modified;
    // The field is shown as stored exactly when the user has not typed anything.
    myComponent.setPasswordIsStored(!modified);
  }

  /**
   * Typed text takes priority; otherwise the password resolved from local, then global,
   * credentials is converted to a char array.
   */
  public char @Nullable [] getPassword() {
    char[] opt = getPasswordOpt();
    if (opt != null) return opt;
    OneTimeString pass = getFromCredentials();
    return pass != null ? pass.toCharArray(true) : null;
  }

  @Nullable
  private OneTimeString getPasswordOneTime() {
    char[] opt = getPasswordOpt();
    return opt != null ? new OneTimeString(opt) : getFromCredentials();
  }

  public char @Nullable [] getPasswordOpt() {
    // A null result means "use storage", while an empty array means the user explicitly chose an
    // empty password.
    return myModified ? myComponent.getPassword() : null;
  }

  private void reset() {
    myComponent.setText("");
    // This must come after setText(""), because that call fires the listener and sets the modified
    // flag, which this step then clears.
    setModified(false);
  }

  public void save(@NotNull DatabaseConnectionConfig config) {
    try (AccessToken ignore = SlowOperations.knownIssue("DBE-21883")) {
      // Writes either the typed text or, when unmodified, whatever storage currently resolves into
      // the given config through the local credentials.
      setPassword(myLocalCredentials, config, getPasswordOneTime());
    }
  }

  public void moveToStorage() {
    char[] pass = getPasswordOpt();
    // Nothing was typed, so storage is left untouched and the field keeps its state.
    if (pass == null) return;

    setPassword(myLocalCredentials, getActualTarget(), new OneTimeString(pass));
    // The local credentials now hold their own password, so isModified() stays true after reset()
    // clears the typed state.
    myMatchesGlobal = false;
    reset();
  }

  public void changedInStorage() {
    myMatchesGlobal = false;
    reset();
  }

  public void copy(@NotNull DatabaseConnectionPoint from) {
    myComponent.setText("");
    setModified(false);
    // Copies the password that the other point resolves from local, then global, credentials into
    // the local entry for this field's target. If neither store has one, null is written.
    setPassword(myLocalCredentials, getActualTarget(), extractPassword(from));
    myMatchesGlobal = false;
  }

  public boolean isModified() {
    return myModified || !myMatchesGlobal;
  }

  public void setPassword(@Nullable String text) {
    // Re-setting the text that is already typed changes nothing in the field; it only marks the
    // value as matching.
    if (text != null && Comparing.equal(getPasswordOpt(), text)) {
      myMatchesGlobal = true;
      return;
    }
    // Null removes the local password for the target so that reads fall back to the global
    // credentials.
    if (text == null) {
      setPassword(myLocalCredentials, getActualTarget(), null);
      myMatchesGlobal = true;
    }
    if (text == null) {
      reset();
    }
    else {
      char[] prev = myComponent.getPassword();
      // For example, calling setPassword("") on an empty field would otherwise fire no event,
      // leaving getPasswordOpt() returning null instead of an empty array.
      if (text.isEmpty() && (prev == null || prev.length == 0)) {
        myComponent.setText("temp"); // forces a document change even when the field is already empty
      }
      myComponent.setText(text);
    }
  }

  @Nullable
  private OneTimeString getFromCredentials() {
    return extractPassword(getActualTarget());
  }

  @Nullable
  protected OneTimeString extractPassword(@NotNull DatabaseConnectionPoint point) {
    OneTimeString password = extractPassword(myLocalCredentials, point);
    if (password == null) password = extractPassword(DatabaseCredentials.getInstance(), point);
    return password;
  }

  @Nullable
  protected abstract OneTimeString extractPassword(@NotNull DatabaseCredentials credentials, @NotNull DatabaseConnectionPoint point);

  protected abstract void setPassword(@NotNull DatabaseCredentials credentials, @NotNull DatabaseConnectionConfig config, @Nullable OneTimeString password);
}
