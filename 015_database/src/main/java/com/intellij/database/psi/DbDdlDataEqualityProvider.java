/*
 * Merges Search Everywhere results that resolve to the same database element. For each new item it
 * derives a DbElement, either from its navigatable or from a PsiFile backed by a database virtual
 * file. Items with no element are left untouched. A new item that has an element, can navigate to
 * data and does not come from the database objects contributor is dropped. Otherwise, if an
 * already found item maps to the same element, getOrder ranks the two and the lower rank is kept,
 * either replacing the earlier item or skipping the new one. compareItems simply delegates to
 * compareItemsCollection.
 */
package com.intellij.database.psi;

import com.intellij.database.actions.DbObjectsSEContributor;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.ide.actions.searcheverywhere.PSIPresentationBgRendererWrapper;
import com.intellij.ide.actions.searcheverywhere.SEResultsEqualityProvider;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbDdlDataEqualityProvider implements SEResultsEqualityProvider {
  @Override
  public @NotNull SEEqualElementsActionType compareItemsCollection(
    @NotNull SearchEverywhereFoundElementInfo newItem,
    @NotNull Collection<? extends @NotNull SearchEverywhereFoundElementInfo> alreadyFoundItems
  ) {
    DbElement dbElement = getDbElement(newItem);
    if (dbElement == null) return SEEqualElementsActionType.DoNothing.INSTANCE;
    if (isUnwantedItem(newItem)) return SEEqualElementsActionType.Skip.INSTANCE;
    SearchEverywhereFoundElementInfo added = findAddedItem(alreadyFoundItems, dbElement);
    if (added == null) return SEEqualElementsActionType.DoNothing.INSTANCE;
    SearchEverywhereFoundElementInfo chosen = choose(newItem, added);
    // The new item wins, so it takes the place of the earlier result.
    if (chosen == newItem) return new SEEqualElementsActionType.Replace(added);
    return SEEqualElementsActionType.Skip.INSTANCE;
  }

  private static SearchEverywhereFoundElementInfo choose(SearchEverywhereFoundElementInfo item1, SearchEverywhereFoundElementInfo item2) {
    Navigatable nav1 = getNavigatable(item1);
    Navigatable nav2 = getNavigatable(item2);
    // On equal ranks item2, the already found item, is kept, so the new item is skipped.
    return getOrder(nav1, item1.contributor) < getOrder(nav2, item2.contributor)
           ? item1
           : item2;
  }

  private static boolean isUnwantedItem(@NotNull SearchEverywhereFoundElementInfo newItem) {
    DbElement db = getDbElement(newItem);
    // Drops data-navigable database items found by other contributors, so such elements are listed
    // only through the database objects contributor.
    return db != null &&
           !isDbContributor(newItem.contributor) && DbNavigationUtils.canNavigateToData(db);
  }

  private static boolean isDbContributor(SearchEverywhereContributor<?> contributor) {
    // The contributor is identified by comparing its provider id with the contributor class's
    // simple name.
    return contributor.getSearchProviderId().equals(DbObjectsSEContributor.class.getSimpleName());
  }

  /**
   * Lower ranks are preferred: 2 for a PsiFile, 1 for a navigatable to source from a non-database
   * contributor, and 0 for anything else. Example: a new database-contributor item (0) against an
   * existing PsiFile (2) replaces the file.
   */
  private static int getOrder(Navigatable nav, SearchEverywhereContributor<?> contributor) {
    PsiFile file = ObjectUtils.tryCast(nav, PsiFile.class);
    if (file != null) return 2;
    if (DbNavigationUtils.isToSourceNavigatable(nav) && !isDbContributor(contributor)) return 1;
    return 0;
  }

  private static SearchEverywhereFoundElementInfo findAddedItem(@NotNull Collection<? extends SearchEverywhereFoundElementInfo> alreadyFoundItems,
                                                                DbElement dbElement) {
    return ContainerUtil.find(alreadyFoundItems, given -> {
      DbElement dbResult = getDbElement(given);
      // Elements are compared by identity, so distinct instances that are equal still count as
      // different.
      return dbResult == dbElement;
    });
  }

  @Override
  public @NotNull SEEqualElementsActionType compareItems(
    @NotNull SearchEverywhereFoundElementInfo newItem,
    @NotNull List<? extends @NotNull SearchEverywhereFoundElementInfo> alreadyFoundItems
  ) {
    return compareItemsCollection(newItem, alreadyFoundItems);
  }

  private static @Nullable DbElement getDbElement(@NotNull SearchEverywhereFoundElementInfo newItem) {
    Navigatable navigatable = getNavigatable(newItem);
    DbElement element = DbNavigationUtils.extractDbElement(navigatable);
    if (element != null) return element;

    // When the navigatable yields no element, a PsiFile backed by a database virtual file resolves
    // to that file's element; anything else gives null.
    PsiFile file = ObjectUtils.tryCast(getElementWithoutSEWrappers(newItem), PsiFile.class);
    VirtualFile vfile = file == null ? null : file.getViewProvider().getVirtualFile();
    return DbImplUtil.isDatabaseVirtualFile(vfile) ? DbImplUtilCore.findElement(file.getProject(), vfile) : null;
  }

  private static @Nullable Navigatable getNavigatable(@NotNull SearchEverywhereFoundElementInfo newItem) {
    Object elementWithoutSEWrappers = getElementWithoutSEWrappers(newItem);
    return ObjectUtils.tryCast(elementWithoutSEWrappers, Navigatable.class);
  }

  private static Object getElementWithoutSEWrappers(@NotNull SearchEverywhereFoundElementInfo newItem) {
    // Unwraps a background-renderer wrapper; when there is none to unwrap, the raw found element
    // is used.
    Object element = PSIPresentationBgRendererWrapper.getItem(newItem.element);
    if (element != null) return element;
    return newItem.element;
  }
}
