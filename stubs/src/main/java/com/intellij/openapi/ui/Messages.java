// Stand-in for the host platform.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.*;
import java.awt.*;

/**
 * Message boxes. With a display each is a modal option pane; without one the message is printed
 * ("message: TITLE: TEXT") and the default button is taken (OK, Yes, or the input's initial value).
 * With a display, an answer given before ("dialog ok" or "dialog cancel") takes the default button or closes the box, without a pane.
 */
public class Messages {
  public static final int OK = 0;
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  public static String getOkButton() {
    return "OK";
  }

  public static String getCancelButton() {
    return "Cancel";
  }

  public static String getYesButton() {
    return "Yes";
  }

  public static String getNoButton() {
    return "No";
  }

  public static Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  public static Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static Icon getInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }

  /** The one place every box goes through; returns the index of the chosen option, -1 when closed. */
  public static int showDialog(Component parent, String message, String title, String[] options, int defaultOption, Icon icon) {
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("message: " + title + ": " + message);
      return defaultOption;
    }
    com.intellij.host.HostDialogs.Answer answer = com.intellij.host.HostDialogs.take();
    if (answer != null) {
      int choice = answer.ok() ? defaultOption : -1;
      System.out.println("message: " + title + ": " + message + " -> " + (choice < 0 ? "closed" : options[choice]));
      return choice;
    }
    int[] result = {-1};
    Runnable show = () -> result[0] = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
                                                                 JOptionPane.PLAIN_MESSAGE, icon, options, options[Math.max(defaultOption, 0)]);
    invoke(show);
    return result[0];
  }

  private static void invoke(Runnable show) {
    if (SwingUtilities.isEventDispatchThread()) show.run();
    else {
      try {
        SwingUtilities.invokeAndWait(show);
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  public static int showDialog(Project project, String message, String title, String[] options, int defaultOption, Icon icon) {
    return showDialog((Component)null, message, title, options, defaultOption, icon);
  }

  public static int showDialog(String message, String title, String[] options, int defaultOption, Icon icon) {
    return showDialog((Component)null, message, title, options, defaultOption, icon);
  }

  public static int showIdeaMessageDialog(Project project, String message, String title, String[] options, int defaultOption,
                                          Icon icon, Object doNotAskOption) {
    return showDialog(project, message, title, options, defaultOption, icon);
  }

  public static void showMessageDialog(Project project, String message, String title, Icon icon) {
    showDialog(project, message, title, new String[]{getOkButton()}, 0, icon);
  }

  public static void showMessageDialog(Component parent, String message, String title, Icon icon) {
    showDialog(parent, message, title, new String[]{getOkButton()}, 0, icon);
  }

  public static void showMessageDialog(String message, String title, Icon icon) {
    showDialog((Component)null, message, title, new String[]{getOkButton()}, 0, icon);
  }

  public static void showErrorDialog(Project project, String message, String title) {
    showMessageDialog(project, message, title, getErrorIcon());
  }

  public static void showErrorDialog(Component component, String message, String title) {
    showMessageDialog(component, message, title, getErrorIcon());
  }

  public static void showErrorDialog(Component component, String message) {
    showMessageDialog(component, message, "Error", getErrorIcon());
  }

  public static void showErrorDialog(String message, String title) {
    showMessageDialog(message, title, getErrorIcon());
  }

  public static void showInfoMessage(Project project, String message, String title) {
    showMessageDialog(project, message, title, getInformationIcon());
  }

  public static void showInfoMessage(Component component, String message, String title) {
    showMessageDialog(component, message, title, getInformationIcon());
  }

  public static void showInfoMessage(String message, String title) {
    showMessageDialog(message, title, getInformationIcon());
  }

  public static void showWarningDialog(Project project, String message, String title) {
    showMessageDialog(project, message, title, getWarningIcon());
  }

  public static void showWarningDialog(Component component, String message, String title) {
    showMessageDialog(component, message, title, getWarningIcon());
  }

  public static int showYesNoDialog(Project project, String message, String title, String yesText, String noText, Icon icon) {
    return showDialog(project, message, title, new String[]{yesText, noText}, 0, icon) == 0 ? YES : NO;
  }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    return showYesNoDialog(project, message, title, getYesButton(), getNoButton(), icon);
  }

  public static int showYesNoDialog(Component parent, String message, String title, Icon icon) {
    return showDialog(parent, message, title, new String[]{getYesButton(), getNoButton()}, 0, icon) == 0 ? YES : NO;
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    return showYesNoDialog((Project)null, message, title, icon);
  }

  public static int showYesNoCancelDialog(Project project, String message, String title, String yes, String no, String cancel, Icon icon) {
    return yesNoCancel(showDialog(project, message, title, new String[]{yes, no, cancel}, 0, icon));
  }

  public static int showYesNoCancelDialog(Component parent, String message, String title, String yes, String no, String cancel, Icon icon) {
    return yesNoCancel(showDialog(parent, message, title, new String[]{yes, no, cancel}, 0, icon));
  }

  public static int showYesNoCancelDialog(Project project, String message, String title, Icon icon) {
    return showYesNoCancelDialog(project, message, title, getYesButton(), getNoButton(), getCancelButton(), icon);
  }

  private static int yesNoCancel(int choice) {
    return choice == 0 ? YES : choice == 1 ? NO : CANCEL;
  }

  public static int showOkCancelDialog(Project project, String message, String title, String okText, String cancelText, Icon icon) {
    return showDialog(project, message, title, new String[]{okText, cancelText}, 0, icon) == 0 ? OK : CANCEL;
  }

  public static int showOkCancelDialog(Component parent, String message, String title, String okText, String cancelText, Icon icon) {
    return showDialog(parent, message, title, new String[]{okText, cancelText}, 0, icon) == 0 ? OK : CANCEL;
  }

  public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
    return showOkCancelDialog((Project)null, message, title, okText, cancelText, icon);
  }

  public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
    return showOkCancelDialog(project, message, title, getOkButton(), getCancelButton(), icon);
  }

  /** Checks the text typed into an input box. */
  public interface InputValidator extends com.intellij.openapi.ui.InputValidator {
  }

  public static String showInputDialog(Component parent, String message, String title, Icon icon, String initialValue,
                                       com.intellij.openapi.ui.InputValidator validator) {
    // An answer given before ("dialog LABEL=TEXT; ok"): the text of the field (the one given, or the one after the message).
    com.intellij.host.HostDialogs.Answer answer = com.intellij.host.HostDialogs.take();
    if (answer != null) {
      String text = answer.fields().size() == 1 ? answer.fields().values().iterator().next() : answer.fields().get(message);
      System.out.println("message: " + title + ": " + message + " " + text);
      return answer.ok() && text != null && (validator == null || validator.checkInput(text) && validator.canClose(text)) ? text : null;
    }
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("message: " + title + ": " + message);
      return validator == null || validator.checkInput(initialValue) && validator.canClose(initialValue) ? initialValue : null;
    }
    String[] result = {null};
    invoke(() -> {
      while (true) {
        Object value = JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, initialValue);
        if (value == null) return;
        String text = value.toString();
        if (validator == null || validator.checkInput(text) && validator.canClose(text)) {
          result[0] = text;
          return;
        }
      }
    });
    return result[0];
  }

  /** Asks for a text of several lines (the stand-in asks as for one line). */
  public static String showMultilineInputDialog(Project project, String message, String title, String initialValue, Icon icon,
                                                com.intellij.openapi.ui.InputValidator validator) {
    return showInputDialog((Component)null, message, title, icon, initialValue, validator);
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue,
                                       com.intellij.openapi.ui.InputValidator validator) {
    return showInputDialog((Component)null, message, title, icon, initialValue, validator);
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    return showInputDialog(project, message, title, icon, null, null);
  }

  public static String showInputDialog(String message, String title, Icon icon) {
    return showInputDialog((Component)null, message, title, icon, null, null);
  }

  public static JComponent wrapToScrollPaneIfNeeded(JComponent component, int columns, int lines) {
    return component.getPreferredSize().height > lines * 16 ? new JScrollPane(component) : component;
  }

  public static JTextPane configureMessagePaneUi(JTextPane messageComponent, String message) {
    messageComponent.setContentType("text/html");
    messageComponent.setEditable(false);
    messageComponent.setOpaque(false);
    messageComponent.setText(message);
    return messageComponent;
  }

  public static JTextPane configureMessagePaneUi(JTextPane messageComponent, String message, com.intellij.util.ui.UIUtil.FontSize fontSize) {
    configureMessagePaneUi(messageComponent, message).setFont(com.intellij.util.ui.UIUtil.getLabelFont(fontSize));
    return messageComponent;
  }
}
