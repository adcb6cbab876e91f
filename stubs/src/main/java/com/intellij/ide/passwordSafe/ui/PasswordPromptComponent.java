// Stand-in for the host platform: the fields of a password prompt (a message, the user when asked for, the password).
package com.intellij.ide.passwordSafe.ui;

import java.awt.GridLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PasswordPromptComponent {
  private final JPanel myPanel = new JPanel(new GridLayout(0, 2, 6, 6));
  private final JTextField myUser = new JTextField();
  private final JPasswordField myPassword = new JPasswordField();
  private final boolean myShowUser;

  public PasswordPromptComponent(boolean showUserName, String message, boolean showRememberCheckBox, String rememberText) {
    myShowUser = showUserName;
    if (message != null) {
      myPanel.add(new JLabel(message));
      myPanel.add(new JLabel());
    }
    if (showUserName) {
      myPanel.add(new JLabel("User:"));
      myPanel.add(myUser);
    }
    myPanel.add(new JLabel("Password:"));
    myPanel.add(myPassword);
  }

  public JComponent getComponent() {
    return myPanel;
  }

  public JComponent getPreferredFocusedComponent() {
    return myShowUser && myUser.getText().isEmpty() ? myUser : myPassword;
  }

  public void setUserName(String userName) {
    myUser.setText(userName);
  }

  public String getUserName() {
    return myUser.getText();
  }

  public void setPassword(String password) {
    myPassword.setText(password);
  }

  public char[] getPassword() {
    return myPassword.getPassword();
  }
}
