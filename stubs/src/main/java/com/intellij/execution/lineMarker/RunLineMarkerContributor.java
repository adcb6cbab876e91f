// Stand-in for the host platform: run markers in the gutter of a source file.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;

import java.util.function.Function;
import javax.swing.Icon;

/** Gives an element of a file a gutter marker with run actions; registered at com.intellij.runLineMarkerContributor by language. */
public abstract class RunLineMarkerContributor {
  public static final com.intellij.openapi.extensions.ExtensionPointName<RunLineMarkerContributor> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.runLineMarkerContributor");

  /** The marker of the element, or null for none; computed quickly. */
  public abstract Info getInfo(PsiElement element);

  /** The marker of the element when finding it may take long (read files, start processes). */
  public Info getSlowInfo(PsiElement element) {
    return getInfo(element);
  }

  /** A marker: its icon, its tooltip for the element and its actions. */
  public static class Info {
    public final Icon icon;
    public final AnAction[] actions;
    public final Function<? super PsiElement, String> tooltipProvider;

    public Info(Icon icon, Function<? super PsiElement, String> tooltipProvider, AnAction... actions) {
      this.icon = icon;
      this.actions = actions;
      this.tooltipProvider = tooltipProvider;
    }
  }
}
