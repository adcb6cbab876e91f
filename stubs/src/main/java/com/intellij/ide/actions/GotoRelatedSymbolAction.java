// Stand-in for the host platform: Go to Related. A popup lists the items the registered related-item providers give for the context
// element (its name, its container, its group); choosing one goes to it.
package com.intellij.ide.actions;

import com.intellij.navigation.GotoRelatedItem;
import com.intellij.navigation.GotoRelatedProvider;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class GotoRelatedSymbolAction extends AnAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.PSI_ELEMENT) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    if (element == null) return;
    List<GotoRelatedItem> items = new ArrayList<>();
    for (GotoRelatedProvider provider : GotoRelatedProvider.EP_NAME.getExtensionList()) items.addAll(provider.getItems(element));
    JBPopupFactory.getInstance().createPopupChooserBuilder(items)
      .setNamerForFiltering(GotoRelatedSymbolAction::text)
      .setItemChosenCallback(GotoRelatedItem::navigate)
      .createPopup()
      .showInBestPositionFor(e.getDataContext());
  }

  /** "name (container), group". */
  private static String text(GotoRelatedItem item) {
    PsiElement element = item.getElement();
    String name = item.getCustomName() != null ? item.getCustomName()
                  : element instanceof NavigationItem n ? n.getName() : String.valueOf(element);
    String container = item.getCustomContainerName();
    return name + (container == null ? "" : " (" + container + ")") + (item.getGroup().isEmpty() ? "" : ", " + item.getGroup());
  }
}
