// Stand-in for the data grid platform: the panel that shows an error (of a console, of an editor) with links to its fixes.
package com.intellij.database.run.ui;

import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.ui.JBUI;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class ErrorNotificationPanel extends JPanel {
  private final String myMessage;
  private final Throwable myThrowable;

  protected ErrorNotificationPanel(@NotNull Builder builder) {
    super(new BorderLayout());
    myMessage = builder.myMessage;
    myThrowable = builder.myThrowable;
    setBorder(JBUI.Borders.empty(5, 10));
    // With the full-message button, only the first line is shown in the panel.
    int lineEnd = builder.myFullMessageButton ? myMessage.indexOf('\n') : -1;
    String shown = lineEnd < 0 ? myMessage : myMessage.substring(0, lineEnd);
    add(new JLabel("<html>" + com.intellij.openapi.util.text.StringUtil.escapeXmlEntities(shown).replace("\n", "<br>") + "</html>",
                   builder.myMessageType.getDefaultIcon(), JLabel.LEFT), BorderLayout.CENTER);
    JPanel links = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    if (lineEnd >= 0) {
      links.add(new ActionLink("Full message", e -> Messages.showMessageDialog(this, myMessage, "Message", builder.myMessageType.getDefaultIcon())));
    }
    for (Object item : builder.myItems) {
      if (item instanceof LinkItem link) links.add(new ActionLink(link.text, e -> link.action.run()));
      else links.add(Box.createHorizontalStrut(10));
    }
    add(links, BorderLayout.SOUTH);
    if (builder.myCloseAction != null) {
      JButton close = new JButton("×");
      close.addActionListener(e -> builder.myCloseAction.run());
      add(close, BorderLayout.EAST);
    }
  }

  public @NotNull String getMessage() {
    return myMessage;
  }

  public @Nullable Throwable getThrowable() {
    return myThrowable;
  }

  public static @NotNull Builder create(@Nls @Nullable String message, @Nullable Throwable throwable) {
    return new Builder(message == null ? "" : message, throwable);
  }

  private record LinkItem(String text, Integer mnemonic, Runnable action) {
  }

  public static class Builder {
    private final String myMessage;
    private final Throwable myThrowable;
    private final List<Object> myItems = new ArrayList<>();
    private Runnable myCloseAction;
    private MessageType myMessageType = MessageType.ERROR;
    private boolean myFullMessageButton;

    Builder(@NotNull String message, @Nullable Throwable throwable) {
      myMessage = message;
      myThrowable = throwable;
    }

    public @NotNull Builder addLink(@Nls @NotNull String text, @NotNull Runnable action) {
      return addLink(text, null, action);
    }

    public @NotNull Builder addLink(@Nls @NotNull String text, @Nullable Integer mnemonic, @NotNull Runnable action) {
      myItems.add(new LinkItem(text, mnemonic, action));
      return this;
    }

    public @NotNull Builder addSpace() {
      myItems.add(Boolean.TRUE);
      return this;
    }

    public @NotNull Builder addCloseButton(@NotNull Runnable action) {
      myCloseAction = action;
      return this;
    }

    /** Whether the message is an error or a warning (its icon). */
    public @NotNull Builder messageType(@NotNull MessageType type) {
      myMessageType = type;
      return this;
    }

    /** A link that shows the whole message, when it has more than one line. */
    public @NotNull Builder addFullMessageButtonIfNeeded() {
      myFullMessageButton = true;
      return this;
    }

    public @NotNull Builder addDetailsButton() {
      return this;
    }

    public @NotNull ErrorNotificationPanel build() {
      return new ErrorNotificationPanel(this);
    }
  }
}
