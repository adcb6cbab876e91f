// Stand-in for the host platform: the quick documentation of an element, asked of the registered documentation providers and
// shown in a popup (the popup shown last is the popup command's).
package com.intellij.codeInsight.documentation;

import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;

public final class DocumentationManager {
  private static final ExtensionPointName<DocumentationProvider> PROVIDERS = ExtensionPointName.create("com.intellij.lang.documentationProvider");
  private static final Key<DocumentationManager> KEY = Key.create("DocumentationManager");
  private DocumentationComponent myActive;
  private JBPopup myPopup;

  public static DocumentationManager getInstance(Project project) {
    DocumentationManager manager = project.getUserData(KEY);
    if (manager == null) project.putUserData(KEY, manager = new DocumentationManager());
    return manager;
  }

  /** Shows the documentation the first provider that has one gives for the element (nothing when none has). */
  public void showJavaDocInfo(PsiElement element, PsiElement original) {
    for (DocumentationProvider provider : PROVIDERS.getExtensionList()) {
      String doc = provider.generateDoc(element, original);
      if (doc == null) continue;
      show(doc, element);
      return;
    }
  }

  /** Shows the documentation in a popup, in place of the one shown, as the element's (null: of no element); its content. */
  public DocumentationComponent show(String doc, PsiElement element) {
    if (myPopup != null) myPopup.cancel();
    DocumentationComponent component = new DocumentationComponent();
    component.setText(doc, element);
    myActive = component;
    myPopup = JBPopupFactory.getInstance().createComponentPopupBuilder(component, component).createPopup();
    myPopup.showInFocusCenter();
    return component;
  }

  /** The documentation shown, while its popup is. */
  public DocumentationComponent getActiveComponent() {
    return myPopup == null || myPopup.isDisposed() ? null : myActive;
  }
}
