// Stand-in for the host platform: the Services view as a typed command.
package com.intellij.host;

import com.intellij.execution.services.ServiceViewContributor;
import com.intellij.execution.services.ServiceViewDescriptor;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.execution.services.ServiceViewProvidingContributor;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;

import java.awt.Component;
import java.awt.Container;
import java.io.PrintStream;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

/**
 * "services": the Services view's nodes (each contributor's node, its services indented); "services NAME": selects the
 * service of that name (the actions then act on it) and prints its content (tabs, and the visible texts, terminals).
 */
public final class HostServices {
  private HostServices() {}

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void command(HostProject project, String argument, PrintStream out) throws Exception {
    String name = argument.trim();
    for (ServiceViewContributor contributor : ServiceViewContributor.CONTRIBUTOR_EP_NAME.getExtensionList()) {
      if (name.isEmpty()) out.println(contributor.getViewDescriptor(project).getPresentation().getPresentableText());
      for (Object service : contributor.getServices(project)) {
        ServiceViewDescriptor descriptor = contributor.getServiceDescriptor(project, service);
        String text = descriptor.getPresentation().getPresentableText();
        if (name.isEmpty()) {
          out.println("  " + text);
        }
        else if (text.equals(name)) {
          Object selected = service instanceof ServiceViewProvidingContributor<?, ?> providing ? providing.asService() : service;
          ServiceViewManager.getInstance(project).select(selected, contributor.getClass(), true, true);
          Main.CONTEXT.put(PlatformCoreDataKeys.SELECTED_ITEM.getName(), selected);
          // As in the Services view, the selected node's descriptor gives the actions their data (its session, client...).
          if (descriptor instanceof com.intellij.openapi.actionSystem.UiDataProvider provider) {
            provider.uiDataSnapshot(new com.intellij.openapi.actionSystem.DataSink() {
              @Override
              public <T> void set(com.intellij.openapi.actionSystem.DataKey<T> key, T data) {
                if (data != null) Main.CONTEXT.put(key.getName(), data);
              }
            });
          }
          out.println("selected " + text);
          Component[] content = new Component[1];
          HostApplication.getInstance().invokeAndWait(() -> content[0] = descriptor.getContentComponent());
          if (content[0] != null) print(content[0], "  ", out);
          return;
        }
      }
    }
    if (!name.isEmpty()) out.println("no service " + name);
  }

  /** The texts a component shows: tabs by title, text components and terminals by their text, labels and buttons. */
  private static void print(Component c, String indent, PrintStream out) {
    if (c instanceof JTabbedPane tabs) {
      for (int i = 0; i < tabs.getTabCount(); i++) {
        out.println(indent + "tab: " + tabs.getTitleAt(i));
        print(tabs.getComponentAt(i), indent + "  ", out);
      }
      return;
    }
    if (c instanceof com.intellij.terminal.JBTerminalWidget terminal) {
      out.println(indent + "terminal: " + terminal.getText().replace("\n", "\\n"));
      return;
    }
    if (c instanceof JTextComponent t) {
      if (!t.getText().isEmpty()) out.println(indent + "text: " + t.getText().replace("\n", "\\n"));
      return;
    }
    if (c instanceof JLabel l && l.getText() != null && !l.getText().isEmpty()) out.println(indent + "label: " + l.getText());
    if (c instanceof AbstractButton b && b.getText() != null && !b.getText().isEmpty()) out.println(indent + "button: " + b.getText());
    if (c instanceof Container container) {
      for (Component child : container.getComponents()) if (child.isVisible()) print(child, indent, out);
    }
  }
}
