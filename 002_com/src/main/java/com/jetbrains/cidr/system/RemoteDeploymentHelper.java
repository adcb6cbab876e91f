package com.jetbrains.cidr.system;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.channels.SftpChannel;
import com.intellij.util.Consumer;
import java.util.List;
import javax.swing.JOptionPane;
import org.jetbrains.annotations.NotNull;

/** The remote machine's files in the settings: here reached over SFTP, which is always at hand. */
public final class RemoteDeploymentHelper {
  private RemoteDeploymentHelper() {
  }

  public static boolean isRemoteDeploymentServiceAvailable() {
    return true;
  }

  /**
   * The field's button lists the remote folder the field names (the home folder when it is empty) and puts the entry
   * chosen into the field; the credentials come from the provider when the button is pressed.
   */
  public static void addBrowseRemoteHostAction(@NotNull String title,
                                               @NotNull TextFieldWithBrowseButton field,
                                               @NotNull Consumer<Consumer<RemoteCredentials>> credentialsProvider) {
    field.addActionListener(e -> credentialsProvider.consume(credentials -> {
      String folder = field.getText().isBlank() ? "." : field.getText().replaceAll("/+$", "");
      try (SftpChannel channel = RemoteUtil.createConnectionBuilder(credentials, null).openFailSafeSftpChannel(10_000)) {
        List<String> names = channel.list(folder);
        Object chosen = JOptionPane.showInputDialog(field, folder, title, JOptionPane.PLAIN_MESSAGE, null, names.toArray(), null);
        if (chosen != null) field.setText((folder.equals(".") ? "" : folder + "/") + chosen);
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(field, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
      }
    }));
  }
}
