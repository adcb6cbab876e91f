// Stand-in for the host platform: what the evaluation dialogs and value hints showed last, and the typed command that
// prints it.
package com.intellij.host;

import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class HostEvaluations {
  private static volatile CompletableFuture<String> ourLast;

  private HostEvaluations() {}

  /** A dialog or hint is shown: its text, once it is computed. */
  public static void shown(CompletableFuture<String> text) {
    ourLast = text;
  }

  /** The typed command "evaluated [WAIT_MS]": prints the text of the evaluation dialog or value hint shown last, once it is there. */
  public static void command(HostProject project, String argument, PrintStream out) throws Exception {
    CompletableFuture<String> last = ourLast;
    if (last == null) {
      out.println("nothing evaluated");
      return;
    }
    try {
      out.println(last.get(argument.isBlank() ? HostDebugger.WAIT_MS : Long.parseLong(argument.trim()), TimeUnit.MILLISECONDS));
    }
    catch (TimeoutException e) {
      out.println("still evaluating");
    }
  }

  /**
   * The text of an evaluation dialog's tree: "NAME = {TYPE} VALUE", then a line for each child, indented, as the value's
   * presentation and children give them (on any thread).
   */
  public static CompletableFuture<String> tree(String name, XValue value) {
    CompletableFuture<String> text = new CompletableFuture<>();
    value.computePresentation(new Node(line -> value.computeChildren(new TreeNode(name, line, text))), XValuePlace.TREE);
    return text;
  }

  /** The node of a value in the tree: its children, and its presentation again when the value updates it (as the host's tree node is both). */
  private static final class TreeNode implements XCompositeNode, XValueNode {
    private final XValueChildrenList myChildren = new XValueChildrenList();
    private final String myName;
    private final CompletableFuture<String> myText;
    private volatile String myLine;

    TreeNode(String name, String line, CompletableFuture<String> text) {
      myName = name;
      myLine = line;
      myText = text;
    }

    @Override
    public void addChildren(XValueChildrenList children, boolean last) {
      for (int i = 0; i < children.size(); i++) myChildren.add(children.getName(i), children.getValue(i));
      if (!last) return;
      StringBuilder all = new StringBuilder();
      for (int i = 0; i < myChildren.size(); i++) {
        String childName = myChildren.getName(i);
        myChildren.getValue(i).computePresentation(new Node(child -> all.append("\n  ").append(childName).append(child)), XValuePlace.TREE);
      }
      myText.complete(myName + myLine + all);
    }

    @Override
    public void setErrorMessage(String errorMessage) {
      myText.complete(myName + myLine + "\n  error: " + errorMessage);
    }

    @Override
    public void setPresentation(javax.swing.Icon icon, String type, String value, boolean hasChildren) {
      new Node(line -> myLine = line).setPresentation(icon, type, value, hasChildren);
    }

    @Override
    public void setPresentation(javax.swing.Icon icon, XValuePresentation presentation, boolean hasChildren) {
      new Node(line -> myLine = line).setPresentation(icon, presentation, hasChildren);
    }
  }

  /** A node that hands on the first presentation it gets as " = {TYPE} VALUE", the separator being the presentation's. */
  private static final class Node implements XValueNode {
    private final java.util.function.Consumer<String> myLine;
    private boolean myDone;

    Node(java.util.function.Consumer<String> line) {
      myLine = line;
    }

    @Override
    public void setPresentation(javax.swing.Icon icon, String type, String value, boolean hasChildren) {
      line(" = ", value, type);
    }

    @Override
    public void setPresentation(javax.swing.Icon icon, XValuePresentation presentation, boolean hasChildren) {
      line(presentation.getSeparator(), presentation.renderToText(), presentation.getType());
    }

    private synchronized void line(String separator, String value, String type) {
      if (myDone) return;
      myDone = true;
      myLine.accept((separator + (type == null || type.isEmpty() ? "" : "{" + type + "} ") + value).stripTrailing());
    }
  }
}
