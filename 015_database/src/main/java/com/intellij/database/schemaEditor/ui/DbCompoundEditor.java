/*
 * Groups the editors of several sub-models under one editor. At construction each sub-model ref
 * gets an editor from the controller, and a ref that gets none but holds a compound state is
 * expanded into its own sub-states recursively. Registering and unregistering reach the children
 * only after this editor's own call succeeds, while apply and reset do nothing here. Field size,
 * orientation and emptiness are derived from the children.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbCompoundModelState;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbCompoundEditor<E extends BasicElement, S extends DbModelState> extends DbVisualEditorBase<E, S> {

  private final List<DbEditor<?, ?>> myEditors = new ArrayList<>();

  protected DbCompoundEditor(@NotNull DbEditorController controller,
                             @NotNull DbModelRef<E, S> modelRef,
                             @NotNull List<DbModelRef<?, ?>> subModelRefs) {
    super(controller, modelRef);
    createEditors(subModelRefs, myEditors);
  }

  /**
   * Depth-first, so the editors keep the order of the refs; a ref with no editor and a
   * non-compound state adds nothing.
   */
  private void createEditors(@NotNull Iterable<DbModelRef<?, ?>> subModels, List<DbEditor<?, ?>> editors) {
    for (DbModelRef<?, ?> sub : subModels) {
      DbEditor<?, ?> editor = createSubEditor(sub);
      if (editor != null) {
        editors.add(editor);
      }
      else if (sub.getState() instanceof DbCompoundModelState) {
        DbCompoundModelState s = (DbCompoundModelState)sub.getState();
        List<DbModelRef<?, ?>> models = ContainerUtil.newArrayList(s.getSubStates());
        createEditors(models, editors);
      }
    }
  }

  @Nullable
  protected DbEditor<?, ?> createSubEditor(@NotNull DbModelRef<?, ?> sub) {
    return getController().createEditor(sub);
  }

  @Override
  public boolean register() {
    // Children are registered only when this editor's own registration succeeds, and their own
    // results are ignored.
    if (!super.register()) return false;
    myEditors.forEach(DbEditor::register);
    return true;
  }

  @Override
  public boolean unregister(boolean keepModel) {
    // Same order as register: children are unregistered only after this editor's own
    // unregistration succeeds.
    if (!super.unregister(keepModel)) return false;
    for (DbEditor<?, ?> myEditor : myEditors) {
      myEditor.unregister(keepModel);
    }
    return true;
  }

  @NotNull
  public List<DbEditor<?, ?>> getEditors() {
    // The live list is returned, so callers that change it change this editor's children.
    return myEditors;
  }

  @Override
  public void applyImpl() {

  }

  @Override
  public void resetImpl() {

  }

  @Override
  @NotNull
  public FieldSize getFieldSize() {
    // Looks at no more than the first three visual sub-editors: one gives its own size, exactly
    // two SMALL ones give MEDIUM, and anything else, including none or three, gives LARGE. For
    // example SMALL, SMALL yields MEDIUM, while SMALL, MEDIUM yields LARGE.
    List<FieldSize> sizes = JBIterable.from(myEditors).filter(DbVisualEditor.class).map(it -> it.getFieldSize()).take(3).toList();
    if (sizes.size() == 1) {
      return sizes.get(0);
    }

    if (sizes.size() == 2 && sizes.get(0) == FieldSize.SMALL && sizes.get(1) == FieldSize.SMALL) {
      return FieldSize.MEDIUM;
    }

    return FieldSize.LARGE;
  }

  @Override
  public boolean isVertical() {
    return isVertical(myEditors);
  }

  protected static boolean isVertical(@NotNull List<? extends DbEditor<?, ?>> editors) {
    // True as soon as one visual sub-editor is vertical; non-visual sub-editors are ignored.
    return ContainerUtil.find(editors, e -> e instanceof DbVisualEditor && ((DbVisualEditor<?, ?>)e).isVertical()) != null;
  }

  @Override
  public boolean isEmpty() {
    // True when every sub-editor is empty, which includes having no sub-editors at all.
    return ContainerUtil.all(getEditors(), DbEditor::isEmpty);
  }
}
