/*
 * Mirrors the ordered column names of a key-like element into an editable list of KeyColumn items
 * and writes them back. resetImpl fills the model state through extractColumns, which links each
 * name to a column of the parent table when one matches. applyImpl writes each item's name back,
 * preferring the linked column's current name. resolveImpl re-links or refreshes copies of the
 * items. differsFromImpl re-extracts from the element and compares the result with the state.
 * ColumnNameState holds the displayed text, the unquoted check name and the linked target identity
 * that all these paths read and update.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModColumniation;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.database.script.generator.NamingService;
import com.intellij.database.script.generator.NamingServices;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbKeyColumnsModelApplier<E extends BasicModColumniation, C extends DbKeyColumnsModelApplier.KeyColumn> extends DbCollectionModelApplier<E, C> {
  /**
   * List item whose equality and hash depend only on its name state, so comparisons see text,
   * check name and target identity together.
   */
  public static class KeyColumn {
    public final @NotNull ColumnNameState name;

    /**
     * A null source gives an empty value, an empty check name and no target.
     */
    public KeyColumn(@Nullable KeyColumn src) {
      name = new ColumnNameState(src == null ? null : src.name);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof KeyColumn)) return false;

      KeyColumn column = (KeyColumn)o;
      return name.equals(column.name);
    }

    @Override
    public int hashCode() {
      return Objects.hash(name);
    }
  }

  public DbKeyColumnsModelApplier() {
    super(BasicModColumniation.COL_NAMES);
  }

  @Override
  public C createItem(@Nullable C src) {
    // The cast is unchecked; a subclass whose item type extends KeyColumn must override this,
    // because extractColumns and resolveImpl create every item here.
    return (C)new KeyColumn(src);
  }

  @Override
  public final void applyImpl(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model, @NotNull ElementOwner owner, @NotNull E e) {
    applyItems(owner, e, model.getState().getItems());
  }

  protected void applyItems(@NotNull ElementOwner owner, @NotNull E e, @NotNull List<C> items) {
    // Item order becomes column order; an empty list writes an empty name list.
    e.setColNames(ContainerUtil.map(items, it -> getColName(owner, it)));
  }

  protected @NotNull String getColName(@NotNull ElementOwner owner, C c) {
    // Returns the linked column's current name if it is found in the owner or its original,
    // otherwise the unquoted check name, so quotes typed by the user are not written.
    return ColumnApplyHelper.getReferenceValue(c.name, owner);
  }

  @Override
  public final void resetImpl(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model, @NotNull ElementOwner owner, @NotNull E e) {
    model.getState().setItems(extractColumns(model, owner, e));
  }

  protected @NotNull List<C> extractColumns(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model, @NotNull ElementOwner owner, @NotNull E e) {
    List<String> names = e.getColumnNames();
    List<C> columns = new ArrayList<>(names.size());
    // The key's parent identity per the matcher; if it is null, no column is identified and each
    // item keeps only its name.
    ElementIdentity<?> tableId = model.getController().getMatcher().getParent(model.getIdentity());
    for (String name : names) {
      C c = createItem(null);
      // keepText is false, so the displayed text is regenerated: the script form of the column
      // name when a column matches, or the plain unquoted name when none does.
      ColumnApplyHelper.identifyAndSetTargetId(owner, tableId, sanitizeColName(name), false, c.name, model);
      columns.add(c);
    }
    return columns;
  }

  /**
   * Hook for cleaning a raw name before lookup; the base returns it unchanged.
   */
  protected String sanitizeColName(String name) {
    return name;
  }

  @Override
  public void resolveImpl(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model, @NotNull ElementOwner owner, @NotNull E e) {
    // Items are copied through createItem first, so resolveItems mutates the copies rather than
    // the objects in the current state list.
    List<C> copy = ContainerUtil.map(model.getState().getItems(), this::createItem);
    resolveItems(model, owner, e, copy);
    model.getState().setItems(copy);
  }

  protected void resolveItems(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model,
                              @NotNull ElementOwner owner,
                              @NotNull E e,
                              List<C> items) {
    ElementIdentity<?> tableId = model.getController().getMatcher().getParent(model.getIdentity());
    for (C item : items) {
      // Each item is looked up by its reference value: unlinked items try to find a column with
      // that name, and linked ones refresh their text if the target was renamed.
      ColumnApplyHelper.resolve(owner, tableId, ColumnApplyHelper.getReferenceValue(item.name, owner), item.name, model);
    }
  }

  @Override
  public boolean differsFromImpl(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model, @NotNull ElementOwner owner, @NotNull E e) {
    // Extraction regenerates the text, so state text that differs from the generated form counts
    // as a difference even when it names the same column.
    return !extractColumns(model, owner, e).equals(model.getState().getItems());
  }

  public static final class ColumnApplyHelper {
    public static @NotNull String getReferenceValue(@NotNull ColumnNameState state, @Nullable ElementOwner owner) {
      BasicElement target = getTarget(owner, state.getTargetId());
      // Falls back to the check name when the target is not found.
      return target == null ? state.getActualName() : target.getName();
    }

    public static boolean resolve(@Nullable ElementOwner owner,
                                  @Nullable ElementIdentity<?> tableId,
                                  @NotNull String name,
                                  @NotNull ColumnNameState state,
                                  @NotNull DbEditorModel<?,?> context) {
      // Returns true only if the state changed. Unlinked names are searched for with keepText
      // true, so the user's text is kept while the link is set.
      ElementIdentity<?> targetId = state.getTargetId();
      if (targetId == null) {
        NamingService ns = NamingServices.getNamingService(context.getDbms());
        String name0 = ns.unquoteIdentifier(name);
        return setTargetId(owner, identifyColumn(owner, tableId, name0), ns, name0, true, state, context);
      } else {
        BasicElement target = getTarget(owner, targetId);
        String ref = target == null ? null : target.getName();
        // If the linked target is gone, nothing changes. If a column was renamed from a to b, the
        // check name a differs from b, so the value becomes the script form of b.
        return ref == null ? false : state.updateRef(ref, getText(NamingServices.getNamingService(context.getDbms()), ref, targetId));
      }
    }

    // Looks the target up in the owner first, then in the owner's original
    private static BasicElement getTarget(@Nullable ElementOwner owner, @Nullable ElementIdentity<?> targetId) {
      // A null owner or identity yields no target.
      if (owner == null || targetId == null) return null;
      BasicElement target = owner.find(targetId);
      if (target != null) return target;
      ElementOwner original = owner.getOriginal();
      return original == null ? null : original.find(targetId);
    }

    public static void identifyAndSetTargetId(@Nullable ElementOwner owner,
                                              @Nullable ElementIdentity<?> tableId,
                                              @NotNull String name,
                                              boolean keepText,
                                              @NotNull ColumnNameState state,
                                              @NotNull DbEditorModel<?,?> context) {
      // Unlike resolve, this ignores any existing link, always identifies the column again by name
      // and drops the changed flag.
      NamingService ns = NamingServices.getNamingService(context.getDbms());
      String name0 = ns.unquoteIdentifier(name);
      setTargetId(owner, identifyColumn(owner, tableId, name0), ns, name0, keepText, state, context);
    }

    private static boolean setTargetId(@Nullable ElementOwner owner,
                                @Nullable ElementIdentity<?> targetId,
                                @NotNull NamingService ns,
                                @NotNull String name,
                                boolean keepText,
                                @NotNull ColumnNameState state,
                                @NotNull DbEditorModel<?,?> context) {
      BasicElement target = getTarget(owner, targetId);
      // When no column is found, the unquoted name itself becomes the check name.
      String targetRef = target == null ? name : target.getName();
      return state.setTargetId(targetId, targetRef, keepText ? state.getValue() : getText(ns, targetRef, targetId));
    }

    private static @NotNull String getText(@NotNull NamingService ns, @NotNull String targetRef, @Nullable ElementIdentity<?> targetId) {
      // Only linked names are converted by catToScript as a column reference; unlinked names are
      // used as they are.
      return targetId == null ? targetRef : ns.catToScript(targetRef, ObjectKind.COLUMN, true);
    }

    private static @Nullable ElementIdentity<?> identifyColumn(@Nullable ElementOwner owner, @Nullable ElementIdentity<?> tableId, @NotNull String name) {
      // The table is looked up in the owner only, not in its original as getTarget does.
      BasicElement table = owner == null || tableId == null ? null : owner.find(tableId);
      if (table == null) return null;
      // String.equals is used, so the unquoted name must match the column name exactly, including
      // case.
      BasicElement column = (BasicElement)table.getDasChildren(ObjectKind.COLUMN).find(it -> it.getName().equals(name));
      return column == null ? null : owner.identify(column);
    }
  }

  public static final class ColumnNameState {
    /**
     * Text as shown and stored for the column reference.
     */
    private String myValue;
    /**
     * Unquoted name used for matching and written when no target is linked.
     */
    private String myCheckName;
    /**
     * Identity of the linked column, or null when unlinked.
     */
    private ElementIdentity<?> myTargetId;

    public ColumnNameState(@Nullable ColumnNameState src) {
      myValue = src == null ? "" : src.myValue;
      myCheckName = src == null ? "" : src.myCheckName;
      myTargetId = src == null ? null : src.myTargetId;
    }

    public @NlsSafe @NotNull String getValue() {
      return myValue;
    }

    public void setValue(@NotNull String value, @NotNull NamingService ns) {
      // Setting the same text does nothing and keeps the link. Any other text drops the link until
      // resolve links it again.
      if (Objects.equals(value, myValue)) return;
      myTargetId = null;
      myCheckName = ns.unquoteIdentifier(value);
      myValue = value;
    }

    public @Nullable ElementIdentity<?> getTargetId() {
      return myTargetId;
    }

    public @NotNull String getActualName() {
      return myCheckName;
    }

    public boolean setTargetId(@Nullable ElementIdentity<?> targetId, @NotNull String checkName, @NotNull String storedRef) {
      // The target is compared by reference, so an equal but distinct identity object still counts
      // as a change and returns true.
      if (Objects.equals(checkName, myCheckName) && Objects.equals(myValue, storedRef) && myTargetId == targetId) return false;
      myTargetId = targetId;
      myCheckName = checkName;
      myValue = storedRef;
      return true;
    }

    public boolean updateRef(@NotNull String checkName, @NotNull String storedRef) {
      // Only the check name decides; the target identity is left as it is.
      if (checkName.equals(myCheckName)) return false;
      myCheckName = checkName;
      myValue = storedRef;
      return true;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ColumnNameState)) return false;

      ColumnNameState state = (ColumnNameState)o;
      // All three fields must match, unlike setTargetId, which compares the target by reference.
      return Objects.equals(myValue, state.myValue) &&
             Objects.equals(myCheckName, state.myCheckName) &&
             Objects.equals(myTargetId, state.myTargetId);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myValue, myCheckName, myTargetId);
    }
  }
}
