/*
 * Structure view leaf for a database element. Every accessor returns null, or 0 for the weight,
 * once the element is gone, and navigation selects the element in the database view. The location
 * string shows the type specification of typed objects and "" otherwise; it is searchable and is
 * separated from the name by a single space.
 */
package com.intellij.database.datagrid;

import com.intellij.database.model.DasTypedObject;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.view.DatabaseView;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.ide.util.treeView.WeighedItem;
import com.intellij.navigation.LocationPresentation;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DbElementTreeElement extends PsiTreeElementBase<DbElement> implements LocationPresentation, WeighedItem {
  DbElementTreeElement(DbElement element) {
    super(element);
  }

  @Override
  public void navigate(boolean requestFocus) {
    DbElement element = getElement();
    if (element == null) return;
    DatabaseView.select(element, requestFocus);
  }

  @Override
  public @NotNull Collection<StructureViewTreeElement> getChildrenBase() {
    // Always a leaf; database elements get no children here.
    return Collections.emptyList();
  }

  @Override
  public @Nullable String getPresentableText() {
    DbElement element = getElement();
    return element == null ? null : DbPresentationCore.getPresentableName(element, true);
  }

  @Override
  public Icon getIcon(boolean open) {
    DbElement element = getElement();
    return element == null ? null : DbPresentationCore.getIcon(element);
  }

  @Override
  public int getWeight() {
    DbElement element = getElement();
    // Presentation weight for a weighed tree item, 0 when the element no longer exists.
    return element == null ? 0 : DbPresentationCore.getWeight(element, true);
  }

  @Nullable
  @Override
  public String getLocationString() {
    DbElement element = getElement();
    if (element == null) return null;
    // Objects without a type give "" rather than null; null means only that the element is gone.
    return element instanceof DasTypedObject ? ((DasTypedObject)element).getDasType().getSpecification() : "";
  }

  @Override
  public boolean isSearchInLocationString() {
    return true;
  }

  @Override
  public String getLocationPrefix() {
    return " ";
  }

  @Override
  public String getLocationSuffix() {
    return "";
  }
}
