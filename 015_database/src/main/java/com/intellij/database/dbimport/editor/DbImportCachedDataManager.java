/*
 * Caches grid data for import source elements of table or query kind, keyed by element identity in
 * a concurrent map. The constructor registers the manager in its controller's data holder, and
 * getInstance looks it up through the back-model controller, so only a manager built with that
 * controller is found. Each entry stores a clone of the source definition taken when the data was
 * cached. Later lookups compare that clone with the element's current definition and hand back the
 * data only while the data source and the table, or the namespace and query text, still match.
 */
package com.intellij.database.dbimport.editor;

import com.intellij.database.datagrid.DataGridListModel;
import com.intellij.database.dbimport.editor.data.DbQuerySourceData;
import com.intellij.database.dbimport.editor.data.DbTableSourceData;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.WrapperElementFactory;
import com.intellij.database.model.meta.BasicMetaUtils;
import com.intellij.database.schemaEditor.DbEditorModelSynchronizer;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbImportCachedDataManager {
  private static final Key<DbImportCachedDataManager> KEY = Key.create("DbImportCachedDataManager");
  private final DbEditorModelController myController;
  private final Map<ElementIdentity<?>, CachedData> myCache;

  public static DbImportCachedDataManager getInstance(@NotNull DbEditorModelController controller) {
    // Returns null when no manager was registered on the back-model controller's holder.
    return DbEditorModelSynchronizer.getBackModelController(controller).getDataHolder().getUserData(KEY);
  }

  public DbImportCachedDataManager(@NotNull DbEditorModelController controller) {
    myCache = new ConcurrentHashMap<>();
    myController = controller;
    myController.getDataHolder().putUserData(KEY, this);
  }

  public void setCachedData(@NotNull ElementIdentity<?> elementId, @Nullable DataGridListModel data) {
    // Passing null data removes the entry, whatever the element's kind.
    if (data == null) {
      myCache.remove(elementId);
      return;
    }
    if (!isCacheable(elementId.getMetaObject().kind)) return;
    // The definition is read from the actual owner; if the element is missing or has no delegate,
    // nothing is stored and any earlier entry is kept.
    Object orign = myController.accessActualOwner(owner -> getDefinition(owner == null ? null : owner.find(elementId)));
    if (orign == null) return;
    myCache.put(elementId, new CachedData(data, orign));
  }

  public boolean hasCachedData(@NotNull ElementIdentity<?> elementId) {
    return myCache.containsKey(elementId);
  }

  public @Nullable DataGridListModel getCachedData(@Nullable ElementOwner owner, @NotNull ElementIdentity<?> elementId) {
    // The strict check also requires the current definition's useCached flag to be set.
    return getCachedData(elementId, owner == null ? null : owner.find(elementId), true);
  }

  public boolean isCachedDataAvailable(@NotNull ElementIdentity<?> elementId, @Nullable BasicElement element) {
    // Ignores the useCached flag, so it can report data as available even when getCachedData would
    // return null.
    return getCachedData(elementId, element, false) != null;
  }

  @Nullable
  private static Object getDefinition(@Nullable BasicElement element) {
    return WrapperElementFactory.getDelegate(element, Object.class);
  }

  private @Nullable DataGridListModel getCachedData(@NotNull ElementIdentity<?> elementId, @Nullable BasicElement element,
                                                    boolean checkApplyToChildren) {
    CachedData cachedData = myCache.get(elementId);
    Object actualDef = getDefinition(element);
    // Data is returned only if an entry exists, the element has a definition, and that definition
    // matches the stored one.
    return cachedData != null && actualDef != null && cachedData.matches(actualDef, checkApplyToChildren) ? cachedData.getData() : null;
  }

  private static boolean isCacheable(ObjectKind kind) {
    return kind == DbTableSourceData.KIND || kind == DbQuerySourceData.KIND;
  }

  public static class CachedData {
    private final DataGridListModel myData;
    private final Object myOriginalDef;

    protected CachedData(@NotNull DataGridListModel data, @NotNull Object originalDef) {
      myData = data;
      // Only table and query definitions are kept; any other type leaves null here, and matches
      // then always returns false.
      myOriginalDef = originalDef instanceof DbTableSourceData ? ((DbTableSourceData)originalDef).clone() :
                      originalDef instanceof DbQuerySourceData ? ((DbQuerySourceData)originalDef).clone() :
                      null;
    }

    public @NotNull DataGridListModel getData() {
      return myData;
    }

    public boolean matches(@Nullable Object actualDef, boolean checkApplyToChildren) {
      if (myOriginalDef instanceof DbTableSourceData &&
          actualDef instanceof DbTableSourceData) {
        DbTableSourceData oTbl = (DbTableSourceData)myOriginalDef;
        DbTableSourceData tbl = (DbTableSourceData)actualDef;
        // A table entry is valid while the data source and table references are equivalent; the
        // useCached flag counts only for the strict check.
        return BasicMetaUtils.isEquivalent(oTbl.getDataSourceRef(), tbl.getDataSourceRef()) &&
               BasicMetaUtils.isEquivalent(oTbl.getTableRef(), tbl.getTableRef()) &&
               (!checkApplyToChildren || tbl.getUseCached());
      }
      else if (myOriginalDef instanceof DbQuerySourceData &&
               actualDef instanceof DbQuerySourceData) {
        DbQuerySourceData oQr = (DbQuerySourceData)myOriginalDef;
        DbQuerySourceData qr = (DbQuerySourceData)actualDef;
        // A query entry also needs an equivalent namespace and exactly equal query text, so
        // editing the query invalidates the cached data.
        return BasicMetaUtils.isEquivalent(oQr.getDataSourceRef(), qr.getDataSourceRef()) &&
               BasicMetaUtils.isEquivalent(oQr.getNamespaceRef(), qr.getNamespaceRef()) &&
               Objects.equals(oQr.getQuery(), qr.getQuery()) &&
               (!checkApplyToChildren || qr.getUseCached());
      }
      else {
        // Reached when the stored and current definitions are of different kinds, or when either
        // is null.
        return false;
      }
    }
  }
}
