/*
 * Base for database goto-by-name popups whose items come from a list of contributors. Choosing an
 * item does not open an editor, and the check box state is stored per project under a key built
 * from the subclass name. Full names and separators come from the contributors wherever they
 * supply them.
 */
package com.intellij.database.util;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.ide.util.gotoByName.ContributorsBasedGotoByModel;
import com.intellij.ide.util.gotoByName.GotoClassModel2;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.GotoClassContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.presentation.java.SymbolPresentationUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class DatabaseGotoModel extends ContributorsBasedGotoByModel {

  protected DatabaseGotoModel(@NotNull Project project, @NotNull List<@NotNull ChooseByNameContributor> contributors) {
    super(project, contributors);
  }

  @Override
  public boolean willOpenEditor() {
    return false;
  }

  @Override
  public String getCheckBoxName() {
    return null;
  }

  @Override
  public @NotNull String getNotInMessage() {
    return "";
  }

  @Override
  public @NotNull String getNotFoundMessage() {
    return IdeBundle.message("label.no.matches.found");
  }

  @Override
  public boolean loadInitialCheckBoxState() {
    return PropertiesComponent.getInstance(myProject).isTrueValue(getCheckBoxStateProp());
  }

  @Override
  public void saveInitialCheckBoxState(boolean state) {
    PropertiesComponent.getInstance(myProject).setValue(getCheckBoxStateProp(), state);
  }

  /**
   * A subclass named TableGotoModel stores under "DbGoto.TableGotoModel.checkBox", so each
   * subclass keeps its own state.
   */
  protected @NotNull String getCheckBoxStateProp() {
    return "DbGoto." + getClass().getSimpleName() + ".checkBox";
  }

  @Override
  public String getFullName(final @NotNull Object element) {
    for (ChooseByNameContributor c : getContributors()) {
      if (c instanceof GotoClassContributor) {
        String result = ((GotoClassContributor)c).getQualifiedName((NavigationItem)element);
        if (result != null) return result;
      }
    }
    if (element instanceof PsiElement) {
      PsiElement psiElement = (PsiElement)element;
      String containerText = SymbolPresentationUtil.getSymbolContainerText(psiElement);
      return containerText + "." + getElementName(element);
    }
    return getElementName(element);
  }

  private String[] mySeparators;

  @Override
  public String @NotNull [] getSeparators() {
    // Computed from the contributors on the first call, then reused.
    if (mySeparators == null) {
      mySeparators = GotoClassModel2.getSeparatorsFromContributors(getContributors());
    }
    return mySeparators;
  }
}
