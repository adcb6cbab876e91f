/*
 * Provides base behaviour for visual schema editors. It links each editor to its component through
 * a client property, drives enablement, and colours the associated label by change status.
 * updateState registers the editor on its component, then applies enablement from the model state
 * and the status computed by getStatus. getEditor later finds the owning editor for any component
 * by walking label targets, tab labels and parents. getStatus compares the edited element with the
 * original owner to choose ADDED, MODIFIED or NOT_CHANGED.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.url.ui.DatabaseUIUtils;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementMatcher;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbStructureObjectModelApplier;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.tabs.impl.TabLabel;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.GraphicsUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbVisualEditorBase<E extends BasicElement, S extends DbModelState> extends DbEditorBase<E, S> implements DbVisualEditor<E, S> {
  private static final Key<DbVisualEditor<?, ?>> DB_EDITOR_KEY = Key.create("DB_EDITOR_KEY");

  protected DbVisualEditorBase(@NotNull DbEditorController controller, @NotNull DbModelRef<E, S> modelRef) {
    super(controller, modelRef);
  }

  protected void setEnabled(boolean state) {
    setEnabled(getComponent(), state);
  }

  /**
   * Disabling also sets a not-supported tooltip and passes the same flag on to the component's
   * label. The recursion ends because getLabel returns null for a JLabel.
   */
  public static void setEnabled(JComponent component, boolean enabled) {
    component.setEnabled(enabled);
    component.setToolTipText(enabled ? "" : DatabaseBundle.message("not.supported"));
    JLabel label = getLabel(component);
    if (label != null) {
      setEnabled(label, enabled);
    }
  }


  @Override
  public @NotNull JComponent getPreferredFocusComponent() {
    return getComponent();
  }

  private static @Nullable JLabel getLabel(JComponent component) {
    if (component instanceof JLabel) return null;
    return DatabaseUIUtils.getLabelOf(component);
  }

  /**
   * This is the same self-guard as getLabel, applied to the tab labels that updateStatus colours.
   */
  private static @Nullable TabLabel getTabLabel(JComponent component) {
    if (component instanceof TabLabel) return null;
    return DatabaseUIUtils.getLabelComponentOf(component, TabLabel.class);
  }

  @Override
  public boolean isVertical() {
    return false;
  }

  @Override
  public boolean isScrolling() {
    return false;
  }

  /**
   * The lookup order is: first the client property set by updateState, then a JLabel's labelFor
   * target (ignoring a self-reference), then the editor stored as a TabLabel's info object, then
   * the parent chain. It returns null once it runs out of parents.
   */
  public static @Nullable DbVisualEditor<?, ?> getEditor(@Nullable Component comp) {
    if (comp == null) return null;
    DbVisualEditor<?, ?> res = ClientProperty.get(comp, DB_EDITOR_KEY);
    if (res != null) {
      return res;
    }
    if (comp instanceof JLabel) {
      Component buddy = ((JLabel)comp).getLabelFor();
      if (buddy != null && buddy != comp) {
        return getEditor(buddy);
      }
    }
    if (comp instanceof TabLabel) {
      return ObjectUtils.tryCast(((TabLabel)comp).getInfo().getObject(), DbVisualEditor.class);
    }
    return getEditor(comp.getParent());
  }

  @Override
  public void updateState() {
    // Registering here, before updateEnabled, lets getEditor resolve this editor from its
    // component or from any child of it.
    ClientProperty.put(getComponent(), DB_EDITOR_KEY, this);
    updateEnabled();
    updateStatus(getStatus(this));
  }

  protected void updateEnabled() {
    setEnabled(getState().isEnabled());
  }

  protected void updateStatus(FileStatus status) {
    JLabel label = getLabel(getComponent());
    if (label != null) {
      // Unchanged elements use the normal label colour, and any other status uses its own colour.
      // A plain label takes precedence over a tab label.
      label.setForeground(status == FileStatus.NOT_CHANGED ? UIUtil.getLabelForeground() : status.getColor());
    }
    else {
      TabLabel tabLabel = getTabLabel(getComponent());
      if (tabLabel != null) {
        tabLabel.getInfo()
          .setDefaultForeground(status == FileStatus.NOT_CHANGED ? UIUtil.getLabelForeground() : status.getColor());
      }
    }
  }

  public static  FileStatus getStatus(@NotNull DbEditor<?, ?> editor) {
    return getStatus(editor.getModelRef().resolve(editor.getController().getModelController()));
  }

  public static <E extends BasicElement> FileStatus getStatus(@NotNull DbEditorModel<E, ?> model) {
    DbEditorModelController controller = model.getController();
    ElementMatcher matcher = controller.getMatcher();
    ElementOwner oOwner = matcher.getOriginalOwner();
    ElementIdentity<E> identity = model.getIdentity();
    // Elements with a multi-element identity are never shown as changed.
    if (identity instanceof MultiElementIdentity) {
      return FileStatus.NOT_CHANGED;
    }
    E original = oOwner == null ? null : oOwner.find(identity);
    BasicMetaId key = model.getModelInternalKey();
    // With no original element, only the structure-object model can count as ADDED. Even then it
    // counts only when its parent, if there is one, is found in the original owner; a child under
    // an unmatched parent stays NOT_CHANGED.
    if (original == null) {
      if (key != DbStructureObjectModelApplier.ID) return FileStatus.NOT_CHANGED;
      ElementIdentity<?> parentId = matcher.getParent(identity);
      if (parentId != null && (oOwner == null || oOwner.find(parentId) == null)) return FileStatus.NOT_CHANGED;
      return FileStatus.ADDED;
    }
    else {
      return controller.getModifiedCache().isModified(model) ? FileStatus.MODIFIED : FileStatus.NOT_CHANGED;
    }
  }

  /**
   * The width in pixels is the width of "m" in the component's font times columns. For example, an
   * 8-pixel "m" and 10 columns give 80.
   */
  public static int columnsToWidth(@NotNull JComponent component, int columns){
    return GraphicsUtil.stringWidth("m", component.getFont()) * columns;
  }
}
