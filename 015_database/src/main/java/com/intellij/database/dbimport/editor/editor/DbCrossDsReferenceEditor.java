/*
 * Edits a reference from one schema element to a target element that may sit in another data
 * source, shown as a clickable colored label with a toolbar button. Clicking the label or the
 * toolbar action opens a tree selector popup. The chosen data source is registered for this
 * element, and the chosen element is turned into an identity of the reference's target kind and
 * kept in mySelected. The selection and an inconsistency flag are editor-local state: resetImpl
 * loads them from the model state, applyImpl writes them back, and each change rerenders the label
 * and reports a modification. A listener rerenders when the selected target is renamed and passes
 * on changes to the parent's detected columns, CSV path or table reference.
 */
package com.intellij.database.dbimport.editor.editor;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dbimport.editor.data.CsvSourceData;
import com.intellij.database.dbimport.editor.data.DataSourceData;
import com.intellij.database.dbimport.editor.data.DbTableSourceData;
import com.intellij.database.dbimport.editor.data.DetectedColumnsData;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbDirectReferenceModelApplier;
import com.intellij.database.schemaEditor.model.state.DbDirectReferenceModelState;
import com.intellij.database.schemaEditor.ui.DbEditor;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.database.schemaEditor.ui.DbEditorListener;
import com.intellij.database.schemaEditor.ui.DbStructureEditor;
import com.intellij.database.schemaEditor.ui.DbVisualEditorBase;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.awt.RelativePoint;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * E is the element being edited, T the kind of element the reference points to, and S the
 * reference state that stores the target identity and the inconsistency flag.
 */
public class DbCrossDsReferenceEditor<E extends BasicElement, T extends BasicElement, S extends DbDirectReferenceModelState<T>> extends DbVisualEditorBase<E, S> {
  protected final JComponent myComponent;
  protected final HoverColoredRenderer myRenderer;

  /**
   * Null means no target is chosen, which is what isEmpty reports; it is compared by reference,
   * not equals, in setSelected and tableCheckedUpdate.
   */
  protected @Nullable ElementIdentity<T> mySelected;
  /**
   * When true the label shows the different-values text whatever mySelected holds, and applyImpl
   * writes the flag back to the state.
   */
  protected boolean myInconsistent;

  public DbCrossDsReferenceEditor(final @NotNull DbEditorController controller, final @NotNull DbModelRef<E, S> model) {
    super(controller, model);
    myComponent = new JPanel(new BorderLayout());
    myRenderer = new HoverColoredRenderer();
    // Opens the chooser where the user clicked, so the whole label acts as a selector.
    myRenderer.getComponent().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        final JBPopup chooser = createChooser();
        chooser.show(new RelativePoint(e));
      }
    });
    myComponent.add(myRenderer.getComponent(), BorderLayout.CENTER);
    final ActionToolbar toolbar =
      ActionManager.getInstance().createActionToolbar("toolbar", getToolbarAction(), true);
    toolbar.setTargetComponent(myComponent);
    toolbar.setReservePlaceAutoPopupIcon(false);
    myComponent.add(toolbar.getComponent(), BorderLayout.EAST);
    // Renders once at construction, while mySelected is still null, so the label shows the
    // not-specified text until resetImpl loads a value.
    onTableUpdated();
  }

  @Override
  protected @Nullable DbEditorListener createEditorListener() {
    return new DbEditorListener() {
      @Override
      public void created(@NotNull DbEditor<?, ?> editor) {
        tableCheckedUpdate(editor);
      }

      @Override
      public void removed(@NotNull DbEditor<?, ?> editor) {
        tableCheckedUpdate(editor);
      }

      @Override
      public void modified(@NotNull DbEditor<?, ?> editor) {
        tableCheckedUpdate(editor);
        BasicMetaId key = editor.getModelInternalKey();
        // Only changes to the parent's detected columns, CSV path or table reference matter here;
        // all other keys have already been handled by tableCheckedUpdate above.
        if (key != DetectedColumnsData.COLUMNS && key != CsvSourceData.PATH && key != DbTableSourceData.TABLE_REF) {
          return;
        }

        // The event must come from the editor of this element's direct parent, compared by
        // reference, so edits to other tables are ignored.
        if (editor.getIdentity() != getController().getParent(getIdentity())) {
          return;
        }

        // Reports this editor as modified because the source under the reference changed, even
        // though mySelected did not.
        DbCrossDsReferenceEditor.this.modified();
      }
    };
  }

  protected @NotNull DefaultActionGroup getToolbarAction() {
    return new DefaultActionGroup(new DumbAwareAction(DatabaseBundle.message("action.choose.text"), null, AllIcons.General.OpenDisk) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        JBPopup chooser = createChooser();
        chooser.showInBestPositionFor(e.getDataContext());
      }
    });
  }

  private void tableCheckedUpdate(@NotNull final DbEditor<?, ?> editor) {
    // Rerenders only when the editor of the selected target changes that target's name, so the
    // label keeps up with renames.
    if (editor.getIdentity() == mySelected && editor.getModelInternalKey() == BasicModNamedElement.NAME) {
      onTableUpdated();
    }
  }

  /**
   * @see #tableCheckedUpdate(DbEditor)
   */
  protected void onTableUpdated() {
    updateRenderer();
  }


  private @NotNull JBPopup createChooser() {
    ElementOwner oOwner = getController().getModelController().getMatcher().getOriginalOwner();
    // Resolves the current identity against the original owner to preselect it in the popup; this
    // is null if either side is missing.
    T selected = oOwner == null || mySelected == null ? null : oOwner.find(mySelected);
    DbDirectReferenceModelApplier<?, T, ?> applier = getApplier();
    // The reference's target meta objects limit what the popup lets the user pick.
    return DbTreeSelectorPopup.createPopup(getController().getProject(), selected, applier.getReference().getReferenceDesc().targets, (ds, e) -> {
      manualSelect(ds, e);
    });
  }

  public void manualSelect(RawDataSource dataSource, BasicElement element) {
    // The data source is registered as a root for this element before the element is identified,
    // so the source is recorded even when element is null.
    ElementIdentity<BasicElement> id = getController().accessModel(c -> c.accessActualOwner(actualOwner -> {
      ElementOwner owner = actualOwner == null ? null : actualOwner.getOriginal();
      if (owner == null) return null;
      DataSourceData.registerDataSourceRoot(owner, getIdentity(), dataSource);
      return element == null ? null : owner.identify(element);
    }));
    // A null id leaves the current selection unchanged, for example when no owner exists or only a
    // data source was picked.
    if (id != null) manualSelect(id);
  }

  protected @NotNull Set<ObjectKind> getTargetKinds() {
    // The LinkedHashSet drops repeated kinds and keeps target order; two targets of the same kind
    // give one entry.
    Set<ObjectKind> kinds = new LinkedHashSet<>();
    for (BasicMetaObject<? extends T> target : getApplier().getReference().getReferenceDesc().targets) {
      kinds.add(target.kind);
    }
    return kinds;
  }

  protected void manualSelect(@NotNull final ElementIdentity<?> identity) {
    // The identity's meta object is narrowed to one of the reference's targets; null means it fits
    // none.
    BasicMetaObject<T> target = getApplier().getReference().getReferenceDesc().tryCastAsTarget(identity.getMetaObject());
    // Model meta object may not exactly fit reference meta object
    ElementIdentity<T> targetId = target == null ? null : ElementIdentity.tryCast(identity, target);
    // An identity that fits no target clears the selection instead of keeping the old one.
    if (targetId != null) {
      setSelected(targetId);
    }
    else {
      setSelected(null);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public @NotNull DbDirectReferenceModelApplier<E, T, S> getApplier() {
    return (DbDirectReferenceModelApplier<E, T, S>)super.getApplier();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public @NotNull FieldSize getFieldSize() {
    return FieldSize.LARGE;
  }

  @Override
  public boolean isEmpty() {
    return mySelected == null;
  }

  @Override
  protected void applyImpl() {
    // Stores the selection together with the state's actual reference, then the inconsistency
    // flag, so the state matches what the label shows.
    getState().setTargetId(getController().getModelController(), mySelected, getState().getActualRef());
    getState().setInconsistent(myInconsistent);
  }

  @Override
  protected void resetImpl() {
    // Uses the two-argument overload to keep the stored inconsistency; the public one-argument
    // setSelected always clears it.
    setSelected(getState().getTargetId(), getState().isInconsistent());
  }

  protected void setSelected(final ElementIdentity<T> id) {
    setSelected(id, false);
  }

  private void setSelected(final ElementIdentity<T> id, boolean inconsistent) {
    // Identities are compared by reference; returning early avoids rerendering and sending a
    // modification when nothing changed.
    if (mySelected == id && inconsistent == myInconsistent) return;
    mySelected = id;
    myInconsistent = inconsistent;
    // The label is rerendered before listeners are told of the change.
    onTableUpdated();
    modified();
  }

  protected void updateRenderer() {
    SimpleColoredText text = new HoverColoredRenderer.SimpleColoredTextEx();
    // Inconsistency wins over both the empty and the selected cases.
    if (myInconsistent) {
      text.append(DatabaseBundle.message("status.text.different.values"), SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
    else if (mySelected == null) {
      text.append(DatabaseBundle.message("not.specified"), SimpleTextAttributes.ERROR_ATTRIBUTES);
    }
    else {
      List<ElementIdentity<T>> identities = MultiElementIdentity.getIdentities(mySelected);
      // only the first object is rendered
      ElementIdentity<T> targetId = identities == null ? mySelected : identities.get(0);
      BasicElement properties = DbStructureEditor.StructureRenderer.getObjectToRender(getController(), targetId);
      renderIcon(text, getController().getBuilder().getIcon(properties));
      renderName(text, properties.getName());
      // For a column in table t of schema public this yields "public.t [ds]", where ds is the data
      // source name.
      String locationString = getLocationString(getController(), targetId);
      renderLocationString(text, locationString);
    }
    myRenderer.setText(text);
  }


  protected static void renderLocationString(@NotNull ColoredTextContainer renderer, @Nls String locationString) {
    if (StringUtil.isNotEmpty(locationString)) {
      // A separating space is added only when something is already in the container, such as the
      // name just rendered.
      if (isNotEmpty(renderer)) renderer.append(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
      renderer.append(locationString, SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
  }

  private static boolean isNotEmpty(@NotNull ColoredTextContainer renderer) {
    if (renderer instanceof SimpleColoredText) return !((SimpleColoredText)renderer).getTexts().isEmpty();
    if (renderer instanceof SimpleColoredComponent) return ((SimpleColoredComponent)renderer).getFragmentCount() != 0;
    // Containers of other types are treated as non-empty, so they always get the separating space.
    return true;
  }

  protected void renderName(@NotNull ColoredTextContainer renderer, @Nls String name) {
    DbEditorModelController controller = getController().getModelController();
    DbEditorModel<?, ?> structureModel = mySelected == null ? null : controller.getStructureNodeModel(mySelected);
    // A changed structure node gives the name its file-status color; an unchanged or missing node
    // keeps regular text.
    FileStatus status = structureModel == null ? FileStatus.NOT_CHANGED : getStatus(structureModel);
    SimpleTextAttributes attributes =
      status == FileStatus.NOT_CHANGED ? SimpleTextAttributes.REGULAR_ATTRIBUTES : new SimpleTextAttributes(0, status.getColor());
    renderer.append(name, attributes);
  }

  protected void renderIcon(@NotNull ColoredTextContainer renderer, @Nullable Icon icon) {
    renderer.setIcon(icon);
  }

  private static @NlsSafe @NotNull String getLocationString(DbEditorController controller, ElementIdentity<?> id) {
    StringBuilder builder = new StringBuilder();
    // Starts from the parent, so the target's own name, already rendered, is not repeated in the
    // location.
    append(controller, builder, controller.getParent(id));
    DasDataSource ds = DataSourceData.getDataSource(controller.getModelController(), id);
    // The data source name is added in brackets only when one can be found for the identity.
    if (ds != null) {
      builder.append(" [").append(ds.getName()).append("]");
    }
    return builder.toString();
  }

  private static void append(DbEditorController controller,  StringBuilder builder, @Nullable ElementIdentity<?> id) {
    // Recursion stops at a root or at null, so root names never enter the path.
    if (id == null || id.getMetaObject().kindOf(BasicRoot.class)) return;
    // Parents are written first, giving outermost-first order such as schema before table.
    append(controller, builder, controller.getParent(id));
    BasicElement obj = DbStructureEditor.StructureRenderer.getObjectToRender(controller, id);
    // A dot goes only between segments, never before the first one.
    if (!builder.isEmpty()) builder.append(".");
    builder.append(obj.getName());
  }
}
