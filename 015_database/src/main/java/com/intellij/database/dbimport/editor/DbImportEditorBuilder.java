/*
 * Adapts the generic object-editor builder to the database import editor, where sources (CSV
 * files, database tables, queries, scripts) feed mappings into target tables. Several overrides
 * follow a reference from a table source, query source or mapping to the element it points at, and
 * then reuse that element's data source, DBMS or server version. Other overrides choose which
 * properties get editor models, which icons and labels to show, and how nodes are grouped or
 * hidden in the structure tree. New CSV and table sources receive a mapping child when they are
 * created. A context-menu action switches manually defined structure nodes back to automatic
 * definition.
 */
package com.intellij.database.dbimport.editor;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dbimport.ImportManager;
import com.intellij.database.dbimport.editor.data.CsvSourceData;
import com.intellij.database.dbimport.editor.data.DataSourceData;
import com.intellij.database.dbimport.editor.data.DbQuerySourceData;
import com.intellij.database.dbimport.editor.data.DbTableSourceData;
import com.intellij.database.dbimport.editor.data.FakeRootData;
import com.intellij.database.dbimport.editor.data.MappingData;
import com.intellij.database.dbimport.editor.data.ScriptedSourceData;
import com.intellij.database.dbimport.editor.editor.DbAutoReferenceEditor;
import com.intellij.database.dbimport.editor.model.applier.DbAutoDefinitionApplier;
import com.intellij.database.dbimport.editor.model.state.DbAutoDefinitionState;
import com.intellij.database.dbimport.editor.model.state.DbAutoReferenceModelState;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.basic.WrapperElementFactory;
import com.intellij.database.model.meta.BasicMetaField;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.schemaEditor.DbObjectEditorBuilder;
import com.intellij.database.schemaEditor.DbObjectEditorModelFactory;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelBase;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelIdentity;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbReferenceModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.database.schemaEditor.ui.DbEditor;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.database.schemaEditor.ui.DbEditorUtilsKt;
import com.intellij.database.schemaEditor.ui.DbStructureEditor;
import com.intellij.database.schemaEditor.ui.DbStructureEditorActions;
import com.intellij.database.schemaEditor.ui.DbStructureNodeEditor;
import com.intellij.database.schemaEditor.ui.DbStructureNodeTreeModel;
import com.intellij.database.schemaEditor.ui.DbVisualEditorBase;
import com.intellij.database.util.Version;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbImportEditorBuilder extends DbObjectEditorBuilder {

  /**
   * Pairs the import-specific model factory and editor factory with the base builder, which uses
   * them to create every model and editor.
   */
  public DbImportEditorBuilder() {
    super(new DbImportEditorModelFactory(), new DbImportEditorFactory());
  }

  @Override
  protected <E extends BasicElement> boolean createReferenceEditorModel(@NotNull DbObjectEditorModelFactory factory, @NotNull DbEditorModelController controller,
                                                                        @NotNull ElementIdentity<E> id, @NotNull BasicMetaReference<E, ?> reference,
                                                                        @NotNull List<BasicMetaField<E>> fields, @NotNull List<DbEditorModel<E, ?>> models) {
    // Meta ids are compared by identity. For the mapping's data-source reference this returns true
    // without calling the base implementation, so the base never builds a model for that
    // reference.
    if (reference.getId() == MappingData.DATA_SOURCE_REF) {
      return true;
    }
    return super.createReferenceEditorModel(factory, controller, id, reference, fields, models);
  }

  @Override
  protected <E extends BasicElement> boolean createPropertyEditorModel(@NotNull DbObjectEditorModelFactory factory, @NotNull DbEditorModelController controller,
                                                                       @NotNull ElementIdentity<E> id, @NotNull BasicMetaProperty<E, ?> property,
                                                                       @NotNull List<BasicMetaField<E>> fields, @NotNull List<DbEditorModel<E, ?>> models) {
    // The mapping's auto-name property is treated the same way as the data-source reference: true
    // is returned at once and the base implementation does not run.
    if (property.getId() == MappingData.AUTO_NAME) {
      return true;
    }
    // The cached-data flag is short-circuited only when a cache manager exists and reports no
    // cached data for this element. When no manager is found (null), the property falls through to
    // the base and gets its normal model.
    if (property.getId() == DbTableSourceData.USE_CACHED) {
      DbImportCachedDataManager checker = DbImportCachedDataManager.getInstance(controller);
      if (checker != null && !checker.hasCachedData(id)) return true;
    }

    return super.createPropertyEditorModel(factory, controller, id, property, fields, models);
  }

  @Override
  protected boolean isIncludedInStructured(@NotNull BasicMetaObject<?> meta) {
    // Data-source elements are kept out of the structured part of the editor, even when the base
    // would include them.
    return super.isIncludedInStructured(meta) && meta.kind != DataSourceData.KIND;
  }

  @Override
  public boolean shouldHaveEditor(@NotNull DbModelRef<?, ?> model) {
    // The auto-definition state model that is appended to tables below gets no visible editor of
    // its own.
    return super.shouldHaveEditor(model) && model.getModelInternalKey() != DbAutoDefinitionState.ID;
  }

  @Override
  @NotNull
  public <E extends BasicElement> List<DbEditorModel<E, ?>> createObjectPropertiesModels(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<E> id,
                                                                                         @Nullable List<BasicMetaId> invalid) {
    // The base models come first. For any element whose meta object is a table kind, one
    // auto-definition model with a fresh state and applier is appended at the end of the list.
    List<DbEditorModel<E, ?>> models = super.createObjectPropertiesModels(controller, id, invalid);
    if (id.getMetaObject().kindOf(BasicTable.class)) {
      models.add(new DbEditorModelBase(controller, id, null, new DbAutoDefinitionState(), new DbAutoDefinitionApplier<>(), null));
    }
    return models;
  }

  @Override
  @Nullable
  public Icon getIcon(BasicElement properties) {
    // Kinds are checked in order and the first match wins. Kinds not listed here get the base
    // icon.
    if (properties.getMetaObject().kind == CsvSourceData.KIND) return DatabaseIcons.FileFormat;
    if (properties.getMetaObject().kind == DbTableSourceData.KIND) return DatabaseIcons.Table;
    if (properties.getMetaObject().kind == DbQuerySourceData.KIND) return AllIcons.Nodes.DataSchema;
    if (properties.getMetaObject().kind == ScriptedSourceData.KIND) return DatabaseIcons.Udf_script;
    if (properties.getMetaObject().kind == MappingData.KIND) return DatabaseIcons.Synonym;
    return super.getIcon(properties);
  }

  @Override
  public boolean isUnaligned(@NotNull DbEditor<?, ?> editor) {
    // The three CSV boolean options are laid out unaligned. Of the three, only the
    // first-row-header option also forces a new line in startsNewLine below.
    return super.isUnaligned(editor)
           || editor.getModelInternalKey() == CsvSourceData.FIRST_ROW_IS_HEADER
           || editor.getModelInternalKey() == CsvSourceData.FIRST_COLUMN_IS_HEADER
           || editor.getModelInternalKey() == CsvSourceData.TRIM_WHITESPACES;
  }

  @Override
  public boolean startsNewLine(@NotNull DbEditor<?, ?> editor) {
    return super.startsNewLine(editor)
           || editor.getModelInternalKey() == CsvSourceData.FIRST_ROW_IS_HEADER;
  }

  @Override
  public boolean isHideFromStructure(@NotNull DbModelRef<?, ?> ref) {
    if (super.isHideFromStructure(ref)) return true;
    // Structure families whose meta object is a source kind or the mapping kind are hidden, in
    // addition to whatever the base already hides.
    if (ref.getState() instanceof DbStructureFamilyModelState && isHiddenGroup(((DbStructureFamilyModelState<?>)ref.getState()).getMetaObject())) return true;
    return false;
  }

  @Override
  @Nullable
  public String getLocationText(@NotNull DbEditorController controller, @NotNull ElementIdentity<?> identity) {
    // Table sources and mappings show the location of the table they reference, while a query
    // source shows the path of its target. The resolved identity can be null if the reference is
    // not set, and it is passed on as is.
    final ObjectKind kind = identity.getMetaObject().kind;
    if (kind == DbTableSourceData.KIND) {
      final ElementIdentity<?> tgtId = DbReferenceModelState.resolveReference(controller.getModelController(), identity, DbTableSourceData.TABLE_REF);
      return computeLocationString(controller, tgtId);
    }
    else if (kind == MappingData.KIND) {
      final ElementIdentity<?> tgtId = DbReferenceModelState.resolveReference(controller.getModelController(), identity, MappingData.TABLE_REF);
      return computeLocationString(controller, tgtId);
    }
    else if (kind == DbQuerySourceData.KIND) {
      final ElementIdentity<?> tgtId = DbReferenceModelState.resolveReference(controller.getModelController(), identity, DbQuerySourceData.TARGET_REF);
      return computePathString(controller, tgtId);
    }
    else {
      return super.getLocationText(controller, identity);
    }
  }

  /**
   * True for every source kind (as defined by the preview manager) and for mappings. It is used
   * only by isHideFromStructure.
   */
  private static boolean isHiddenGroup(@NotNull BasicMetaObject<?> meta) {
    return DbImportDataPreviewManager.Companion.isSourceKind(meta.kind) || meta.kind == MappingData.KIND;
  }

  @Override
  @NotNull
  public Dbms getDbms(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> id) {
    // A data-source element answers with its own DBMS when the raw data source can be found.
    // Otherwise the lookup follows the associated reference recursively. For example, table source
    // → referenced table → the table kind has no association → base result for the table. A
    // data-source element with no raw data source also ends in the base call, because its kind has
    // no association.
    if (id.getMetaObject().kind == DataSourceData.KIND) {
      RawDataSource ds = DataSourceData.getDataSource(controller, id);
      if (ds != null) return ds.getDbms();
    }
    ElementIdentity<?> dsId = getAssociatedElementId(controller, id);
    if (dsId != null) {
      return getDbms(controller, dsId);
    }
    else {
      return super.getDbms(controller, id);
    }
  }

  @Override
  @Nullable
  public Version getServerVersion(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> id) {
    // Same resolution chain as getDbms, returning the server version instead. A data-source
    // element whose raw data source has no version returns that null directly.
    if (id.getMetaObject().kind == DataSourceData.KIND) {
      RawDataSource ds = DataSourceData.getDataSource(controller, id);
      if (ds != null) return ds.getVersion();
    }
    ElementIdentity<?> dsId = getAssociatedElementId(controller, id);
    if (dsId != null) {
      return getServerVersion(controller, dsId);
    }
    else {
      return super.getServerVersion(controller, id);
    }
  }

  @Override
  @Nls
  @Nullable
  public String getDisplayNamePrefix(@NotNull ElementIdentity<?> id) {
    // Source kinds get the source label and target kinds get the target label. Everything else
    // falls back to the base prefix, which may be null.
    if (DbImportDataPreviewManager.Companion.isSourceKind(id.getMetaObject().kind)) {
      return DatabaseBundle.message("import.source.label");
    }
    else if (DbImportDataPreviewManager.Companion.isTargetKind(id.getMetaObject().kind)) {
      return DatabaseBundle.message("import.target.label");
    }
    return super.getDisplayNamePrefix(id);
  }

  /**
   * Maps each import kind to the element its key reference points at: table source → table, query
   * source → target, mapping → table. Any other kind, or a reference that does not resolve, yields
   * null. That null is what ends the recursion in getDbms, getServerVersion and getDataSource.
   */
  @Nullable
  private static ElementIdentity<?> getAssociatedElementId(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> id) {
    final ObjectKind kind = id.getMetaObject().kind;
    if (kind == DbTableSourceData.KIND) {
      return DbReferenceModelState.resolveReference(controller, id, DbTableSourceData.TABLE_REF);
    }
    else if (kind == DbQuerySourceData.KIND) {
      return DbReferenceModelState.resolveReference(controller, id, DbQuerySourceData.TARGET_REF);
    }
    else if (kind == MappingData.KIND) {
      return DbReferenceModelState.resolveReference(controller, id, MappingData.TABLE_REF);
    }
    else {
      return null;
    }
  }

  @Override
  @Nullable
  protected String getStructureRootGroup(@NotNull DbEditorModelController controller,
                                         @NotNull ElementIdentity<?> rootId,
                                         @NotNull DbModelRef<?, ? extends DbStructureNodeState<?, ?>> checkRef) {
    ElementMatcher matcher = controller.getMatcher();

    // For the root itself, only a family state gets the empty group name. Any other state on the
    // root gets no group.
    if (checkRef.getIdentity() == rootId) {
      return checkRef.getState() instanceof DbStructureFamilyModelState ? "" : null;
    }

    // Object nodes whose parent has a structure node model stay nested under that parent.
    // Top-level objects are grouped under the plural kind name only when they have no
    // auto-definition state or are in manual mode. Automatically defined ones return null.
    if (checkRef.getState() instanceof DbStructureObjectModelState) {
      ElementIdentity<?> parent = matcher.getParent(checkRef.getIdentity());
      DbEditorModel<?, ? extends DbStructureObjectModelState<?>> node = parent == null ? null : controller.getStructureNodeModel(parent);

      if (node != null) return null;

      DbAutoDefinitionState autoDefState = DbAutoDefinitionState.resolve(controller, checkRef.getIdentity());

      return autoDefState == null || autoDefState.isInManualMode() ? checkRef.getIdentity().getMetaObject().kind.getPluralPresentableName() : null;
    }

    return null;
  }

  @Nullable
  @Override
  protected DbModelRef<?, ? extends DbStructureNodeState<?, ?>> getAffectedStructureNodeByChange(@NotNull DbEditorModel<?, ?> m) {
    // Only a change to an auto-definition model affects a structure node, namely the node of the
    // same identity. The double cast through DbModelRef<?, ?> only adapts the generic type of the
    // created reference.
    return !(m.getState() instanceof DbAutoDefinitionState)
           ? null
           : (DbModelRef<?, ? extends DbStructureNodeState<?, ?>>)(DbModelRef<?, ?>)DbModelRef.create(m.getController().getStructureNodeModel(m.getIdentity()));
  }


  @Nullable
  @Override
  public BasicMetaObject<?> getParent(@Nullable BasicMetaObject<?> meta) {
    // The ROOT kind gets the data-source meta object as its parent, which is looked up from the
    // fake root's meta object. Null or other kinds use the base hierarchy.
    if (meta != null && meta.kind == ObjectKind.ROOT) {
      return DataSourceData.META.get(FakeRootData.META);
    }
    return super.getParent(meta);
  }

  @Override
  public <T extends BasicElement> void initNewObject(@NotNull DbEditorModelController controller, @NotNull DbModelRef<T, DbStructureObjectModelState<T>> child,
                                                     @NotNull ModelHelper.ObjectKindVariant variant, int position,
                                                     @NotNull Set<DbModelRef<?, ? extends DbStructureNodeState<?, ?>>> selection) {
    // The base runs first, so the child's structure state and its families exist before a mapping
    // is added to them.
    super.initNewObject(controller, child, variant, position, selection);

    ElementIdentity<T> identity = child.getIdentity();
    // New CSV and table sources each get an empty mapping child. A new mapping switches its table
    // reference to automatic naming, but only when that reference model exists and holds an
    // auto-reference state.
    if (identity.getMetaObject().kind == CsvSourceData.KIND) {
      initCsvSource(controller, child);
    }
    else if (identity.getMetaObject().kind == DbTableSourceData.KIND) {
      initDbSource(controller, child);
    }
    else if (identity.getMetaObject().kind == MappingData.KIND) {
      final DbEditorModel<?, ?> tableRefModel = controller.resolveModel(new DbModelIdentity<>(identity, MappingData.TABLE_REF));
      if (tableRefModel != null) {
        final DbAutoReferenceModelState<?> state = ObjectUtils.tryCast(tableRefModel.getState(), DbAutoReferenceModelState.class);
        if (state != null) {
          state.setAutoName(true);
        }
      }
    }
  }

  @NotNull
  @Override
  public DefaultActionGroup createStructureContextMenu() {
    // Adds the set-automatic action after the base entries of the structure context menu.
    final DefaultActionGroup group = super.createStructureContextMenu();
    group.add(new SetAutomaticAction());
    return group;
  }

  /**
   * Looks up the mapping meta object that belongs to the CSV source's meta object and adds one
   * element of it under the new source.
   */
  private <T extends BasicElement> void initCsvSource(@NotNull DbEditorModelController controller, @NotNull DbModelRef<T, DbStructureObjectModelState<T>> child) {
    final ElementIdentity<T> identity = child.getIdentity();
    addObjectToFamily(controller, child, MappingData.META.get(identity.getMetaObject()));
  }

  /**
   * Same as initCsvSource, applied to a database table source.
   */
  private <T extends BasicElement> void initDbSource(@NotNull DbEditorModelController controller, @NotNull DbModelRef<T, DbStructureObjectModelState<T>> child) {
    final ElementIdentity<T> identity = child.getIdentity();
    addObjectToFamily(controller, child, MappingData.META.get(identity.getMetaObject()));
  }


  private <P extends BasicElement, T extends BasicElement> void addObjectToFamily(@NotNull DbEditorModelController controller,
                                                                                  @NotNull DbModelRef<P, DbStructureObjectModelState<P>> parent,
                                                                                  @NotNull BasicMetaObject<T> meta) {
    // If the parent's state has no family for this meta object, nothing is added.
    final DbModelRef<P, DbStructureFamilyModelState<T>> family = parent.getState().getFamily(meta);
    if (family == null) return;

    ElementIdentity<P> parentId = parent.getIdentity();
    // The matcher creates a fresh child identity under the parent, and the child's structure node
    // model is built from it. The family collection is then replaced by the old collection plus
    // this one reference. Calling addObjectToFamily twice therefore adds two children.
    ElementIdentity<T> childId = controller.getMatcher().create(parentId, meta);
    DbEditorModel<T, DbStructureObjectModelState<T>> child = createStructureNodeModel(controller, childId);

    family.getState().setCollection(controller, ContainerUtil.append(family.getState().getCollection(), new DbModelRef<>(child)));
  }

  @Override
  public boolean isEnabled(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> id, @Nullable BasicElement e, @NotNull BasicMetaId prop) {
    // Enables the disable-constraints option only if the import manager for the target table's
    // DBMS and server version supports fast mode. While the table reference is unresolved, the
    // option stays enabled. The version comes from this builder's getServerVersion on the mapping,
    // which follows the same table reference.
    final ObjectKind kind = id.getMetaObject().kind;
    if (kind == MappingData.KIND) {
      if (prop == MappingData.DISABLE_CONSTRAINTS) {
        final ElementIdentity<BasicTable> tableId = DbReferenceModelState.resolveReference(controller, id, MappingData.TABLE_REF);
        if (tableId == null) return true;
        final Dbms dbms = controller.getDbms(tableId);
        final Version version = getServerVersion(controller, id);
        return ImportManager.of(dbms, version).isSupportFastMode();
      }
      if (prop == MappingData.ERRORS_PATH) {
        // The error-dump path is editable only while error dumping is on. When the element is not
        // backed by mapping data (null delegate), it stays enabled.
        final MappingData m = WrapperElementFactory.getDelegate(e, MappingData.class);
        return m == null || m.getDumpErrors();
      }
    }
    else if ((kind == DbTableSourceData.KIND || kind == DbQuerySourceData.KIND)) {
      // For table and query sources, the use-cached option needs both a cache manager and cached
      // data available for this element and its current values. Without a manager it is disabled.
      if (prop == DbTableSourceData.USE_CACHED) {
        DbImportCachedDataManager cachedDataManager = DbImportCachedDataManager.getInstance(controller);
        return cachedDataManager != null && cachedDataManager.isCachedDataAvailable(id, e);
      }
    }
    return super.isEnabled(controller, id, e, prop);
  }

  /**
   * Context-menu action: on the selected structure nodes that qualify, it turns manual definition
   * back into automatic definition.
   */
  public static class SetAutomaticAction extends DumbAwareAction {
    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
      // update runs on a background thread. It only reads the event data and the selection.
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // The label depends on the first qualifying node only. If that node existed originally, the
      // action reads as hide; otherwise it reads as set automatic. With no qualifying nodes the
      // action is both hidden and disabled.
      JBIterable<DbStructureNodeEditor<?, ?>> nodes = getDetachableNodes(e);
      DbStructureNodeEditor<?, ?> first = nodes.first();
      e.getPresentation().setText(first != null && DbEditorUtilsKt.existsOriginally(first.getController(), first.getIdentity()) ?
                                  DatabaseBundle.message("action.import.hide.text") :
                                  DatabaseBundle.message("action.import.set.automatic.text"));
      e.getPresentation().setEnabledAndVisible(nodes.isNotEmpty());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Each node's state is resolved again here rather than reused from update. A null state
      // skips that node.
      for (DbStructureNodeEditor<?, ?> node : getDetachableNodes(e)) {
        DbEditorModelController controller = node.getController().getModelController();
        DbAutoDefinitionState autoState = DbAutoDefinitionState.resolve(controller, node.getIdentity());
        if (autoState != null) {
          // When a mapping can define this table, the first auto-reference editor that targets the
          // node is marked as defining the table. The loop stops at that first match, so later
          // matching editors are left unchanged.
          if (DbImportAutoTableManager.Companion.canBeDefinedByMapping(controller, node.getIdentity())) {
            for (DbEditor<?, ?> editor : node.getController().getAllEditors()) {
              if (editor instanceof DbAutoReferenceEditor) {
                DbAutoReferenceEditor<?, ?> cde = (DbAutoReferenceEditor<?, ?>)editor;
                if (cde.getState().getTargetId() == node.getIdentity()) {
                  cde.setDefinesTable(true);
                  break;
                }
              }
            }
          }
          // Manual mode is cleared whether or not an editor was marked above.
          autoState.setInManualMode(false);
        }
      }
    }

    @NotNull
    private static JBIterable<DbStructureNodeEditor<?, ?>> getDetachableNodes(@NotNull AnActionEvent e) {
      // Without a structure editor in the event data, nothing qualifies. Otherwise the filtered
      // selection is collected, so update and actionPerformed each work on a finished list.
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      if (editor == null) return JBIterable.empty();
      return DbStructureEditorActions
        .getSelectedNodes(e)
        .filter(node -> isDetachable(editor, node))
        .collect();
    }

    // A node can be switched back to automatic mode only if it is manually defined, sits directly in a group and is new or unchanged
    private static boolean isDetachable(DbStructureEditor<?> editor, DbStructureNodeEditor<?, ?> n) {
      DbEditorModelController modelController = n.getController().getModelController();
      DbAutoDefinitionState autoDefState = DbAutoDefinitionState.resolve(modelController, n.getIdentity());
      // Nodes without auto-definition state, or already automatic, are excluded first.
      if (autoDefState == null || !autoDefState.isInManualMode()) return false;

      ElementOwner oOwner = modelController.getMatcher().getOriginalOwner();
      // This check applies only when an original owner exists. A node with no auto-definition
      // sources that is also absent from the original owner has nothing to fall back to, so it is
      // excluded.
      if (oOwner != null && autoDefState.getAutoDefinitionSources().isEmpty() && oOwner.find(n.getIdentity()) == null) return false;

      DbStructureNodeTreeModel structure = editor.getStructure();
      // Nodes nested under another node rather than directly under a group are excluded.
      if (!(structure.getParentNode(n) instanceof DbStructureModelState.Group)) return false;

      // Nodes in other statuses, such as modified ones, are excluded.
      FileStatus status = DbVisualEditorBase.getStatus(n);
      return status == FileStatus.ADDED || status == FileStatus.NOT_CHANGED;
    }
  }

  @Override
  public boolean canDrop(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> element) {
    // An element with at least one auto-definition source is derived from other elements and
    // cannot be dropped on its own. Otherwise the base decides.
    DbAutoDefinitionState autoDef = DbAutoDefinitionState.resolve(controller, element);
    if (autoDef != null && !autoDef.getAutoDefinitionSources().isEmpty()) {
      return false;
    }
    return super.canDrop(controller, element);
  }

  @Override
  @Nullable
  public DbDataSource getDataSource(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> id) {
    // Follows the same reference chain as getDbms. Once no association remains, the data source is
    // looked up directly for the final identity. For example, mapping → table → data source of the
    // table.
    ElementIdentity<?> assId = getAssociatedElementId(controller, id);
    if (assId != null) {
      return getDataSource(controller, assId);
    }
    return DataSourceData.getDbDataSource(controller, id);
  }

  @Override
  public <T extends BasicElement> String getDisplayName(@NotNull ElementIdentity<T> id, @NotNull T properties) {
    final String name = properties.getName();
    // An empty name on a single element of the mapping, CSV source or table source kind shows the
    // incomplete label. Query sources and multi-element identities keep the base display name.
    if (name.isEmpty() && !(id instanceof MultiElementIdentity)) {
      final ObjectKind kind = id.getMetaObject().kind;
      if (kind == MappingData.KIND || kind == CsvSourceData.KIND || kind == DbTableSourceData.KIND) {
        return DatabaseBundle.message("label.incomplete");
      }
    }
    return super.getDisplayName(id, properties);
  }
}
