/*
 * Builds the "create object" submenu for one selected node in the database tree. getChildren asks
 * CreateObjectActionHelper which object kinds can be created under that node. It turns each null
 * entry into a separator and each other entry into a CreateObjectAction. The nested Public
 * subclass drops entries by kind through isPublic, and its actions open an editor whose structured
 * view is narrowed by the same test. After the normal update, both the group and the Public
 * actions call DbeTierUtil.adjustPaidTier.
 */
package com.intellij.database.actions.ddl;

import com.intellij.database.Dbms;
import com.intellij.database.actions.DdlActions;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicObjectNode;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.DbObjectEditorBuilder;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.view.DbContextDataSourceElements;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateObjectGroup extends ActionGroup implements DumbAware {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT makes the platform run update and child computation off the UI thread, so nothing here
    // may rely on being called from Swing.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    DbeTierUtil.adjustPaidTier(e);
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // The group offers nothing when it is shown on the database view toolbar.
    if (DdlActions.isDbViewToolbar(e)) return AnAction.EMPTY_ARRAY;
    DbContextDataSourceElements<BasicObjectNode> selection = CreateObjectAction.getSelection(e);
    // When the selection yields no single node, element is null. The group lookup and model read
    // are then skipped, and the check below returns an empty menu.
    BasicObjectNode element = CreateObjectAction.getSingle(selection);
    BasicMetaObject<?> group = element == null ? null : CreateObjectAction.getGroup(e);
    BasicModel model = element == null ? null : element.getModel();
    // There is also no menu when the node has no model.
    if (model == null) return AnAction.EMPTY_ARRAY;

    // The group found from the event is passed as the kind to prioritize. A null pair becomes a
    // separator, so the helper's grouping survives in the menu. Each other pair becomes one action
    // built from its meta and variant.
    return getCreateTargets(selection.getDataSource().getDbms(), element, group)
      .map(p -> p == null ? Separator.getInstance() : createAction(p.second.meta, p.second.variant))
      .toArray(AnAction.EMPTY_ARRAY);
  }

  /**
   * This is a hook so subclasses can swap in their own action type; Public overrides it.
   */
  protected @NotNull CreateObjectAction createAction(final @NotNull BasicMetaObject<?> meta, @NotNull ModelHelper.ObjectKindVariant variant) {
    return new CreateObjectAction(meta, variant);
  }

  /**
   * Takes the helper's pairs and replaces each first half with p.first.getProperties(), keeping
   * the CreateData unchanged. Null entries pass through untouched, because getChildren reads them
   * as separator markers.
   */
  protected @NotNull JBIterable<@Nullable Pair<BasicElement, CreateObjectActionHelper.CreateData>> getCreateTargets(
    @NotNull Dbms dbms,
    @NotNull BasicObjectNode element,
    @Nullable BasicMetaObject<?> prioritize
  ) {
    CreateObjectActionHelper.ObjectCursor<BasicElement> cursor = CreateObjectAction.cursor(element);
    return CreateObjectActionHelper.getCreateTargets(dbms, cursor, prioritize)
      .map(p -> p == null ? null : Pair.create(p.first.getProperties(), p.second));
  }

  public static class Public extends CreateObjectGroup {

    @Override
    protected @NotNull JBIterable<@Nullable Pair<BasicElement, CreateObjectActionHelper.CreateData>> getCreateTargets(
      @NotNull Dbms dbms,
      @NotNull BasicObjectNode element,
      @Nullable BasicMetaObject<?> prioritize
    ) {
      // Null markers are kept so separators still appear. An entry is removed only when its meta
      // fails isPublic.
      return super.getCreateTargets(dbms, element, prioritize).filter(p -> p == null || isPublic(p.second.meta));
    }

    public static boolean isPublic(BasicMetaObject<?> p) {
      // A kind whose class is not exactly ObjectKind, for example a subclass, always passes. A
      // plain ObjectKind passes unless it is one of the listed kinds. TRIGGER passes only when the
      // meta's DBMS is MySQL. So TABLE passes, a PostgreSQL TRIGGER fails, and a MySQL TRIGGER
      // passes.
      return p.kind.getClass() != ObjectKind.class ||
             p.kind != ObjectKind.PARTITION_SCHEME &&
             p.kind != ObjectKind.OPERATOR_CLASS &&
             p.kind != ObjectKind.OPERATOR_FAMILY &&
             p.kind != ObjectKind.EXTENSION &&
             p.kind != ObjectKind.SECURITY_POLICY &&
             p.kind != ObjectKind.SCHEDULED_EVENT &&
             p.kind != ObjectKind.ROUTINE &&
             p.kind != ObjectKind.ROOT &&
             p.kind != ObjectKind.ARGUMENT &&
             p.kind != ObjectKind.PACKAGE &&
             p.kind != ObjectKind.TABLE_TYPE &&
             p.kind != ObjectKind.DEFAULT &&
             p.kind != ObjectKind.ALIAS_TYPE &&
             p.kind != ObjectKind.PARTITION &&
             p.kind != ObjectKind.RULE &&
             p.kind != ObjectKind.COLUMN_ENCRYPTION_KEY &&
             p.kind != ObjectKind.COLUMN_MASTER_KEY &&
             p.kind != ObjectKind.COLUMN_ENCRYPTION_KEY_VALUE &&
             p.kind != ObjectKind.PERIOD &&
             p.kind != ObjectKind.SYNONYM &&
             p.kind != ObjectKind.ASSEMBLY &&
             p.kind != ObjectKind.PARTITION_FUNCTION &&
             p.kind != ObjectKind.LINKED_SERVER &&
             p.kind != ObjectKind.CLUSTER &&
             p.kind != ObjectKind.OBJECT_TYPE &&
             p.kind != ObjectKind.OBJECT_ATTRIBUTE &&
             p.kind != ObjectKind.METHOD &&
             p.kind != ObjectKind.VARIABLE &&
             p.kind != ObjectKind.INDEX_EXTENSION &&
             p.kind != ObjectKind.INDEX_SEARCH_METHOD &&
             p.kind != ObjectKind.SECURITY_PREDICATE &&
             p.kind != ObjectKind.FILEGROUP &&
             p.kind != ObjectKind.BODY &&
             p.kind != ObjectKind.COLLECTION_TYPE &&
             p.kind != ObjectKind.MAT_LOG &&
             p.kind != ObjectKind.EXCEPTION &&
             p.kind != ObjectKind.VIRTUAL_TABLE &&
             p.kind != ObjectKind.FOREIGN_TABLE &&
             p.kind != ObjectKind.AGGREGATE &&
             p.kind != ObjectKind.FOREIGN_DATA_WRAPPER &&
             p.kind != ObjectKind.SERVER &&
             p.kind != ObjectKind.USER_MAPPING &&
             p.kind != ObjectKind.ACCESS_METHOD &&
             p.kind != ObjectKind.CAST &&
             p.kind != ObjectKind.TABLESPACE &&
             p.kind != ObjectKind.DB_LINK &&
             p.kind != ObjectKind.DATA_FILE &&
             p.kind != ObjectKind.MACRO &&
             p.kind != ObjectKind.PROJECTION &&
             p.kind != ObjectKind.FORMAT &&
             p.kind != ObjectKind.EXTERNAL_SCHEMA &&
             p.kind != ObjectKind.SCRIPT &&
             p.kind != ObjectKind.CONNECTION &&
             p.kind != ObjectKind.WAREHOUSE &&
             p.kind != ObjectKind.FOREIGN_FUNCTION &&
             p.kind != ObjectKind.GROUP &&
             (p.kind != ObjectKind.TRIGGER || p.getDbms().isMysql());
    }

    /**
     * A meta counts in the structured part of the editor only if it passes isPublic and the base
     * builder's own test. Because of short-circuiting, the base test is never asked about kinds
     * that are not public.
     */
    public static @NotNull DbObjectEditorBuilder createPublicBuilder() {
      return new DbObjectEditorBuilder() {
        @Override
        protected boolean isIncludedInStructured(@NotNull BasicMetaObject<?> meta) {
          return isPublic(meta) && super.isIncludedInStructured(meta);
        }
      };
    }

    @Override
    protected @NotNull CreateObjectAction createAction(final @NotNull BasicMetaObject<?> meta, @NotNull ModelHelper.ObjectKindVariant variant) {
      // The anonymous action uses the public builder, so the editor it opens hides the same kinds
      // the menu hides.
      return new CreateObjectAction(meta, variant) {
        @Override
        protected @NotNull DbObjectEditorBuilder createEditorBuilder() {
          return createPublicBuilder();
        }

        @Override
        public void update(@NotNull AnActionEvent e) {
          // The paid-tier adjustment runs after the base update, the same as the group's own
          // update, so it can override what the base set.
          super.update(e);
          DbeTierUtil.adjustPaidTier(e);
        }
      };
    }
  }
}
