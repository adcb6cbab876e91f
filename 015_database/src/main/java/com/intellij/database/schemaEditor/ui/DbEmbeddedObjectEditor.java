package com.intellij.database.schemaEditor.ui;

import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.DbmsObjectEditorFactoryKt;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbEmbeddedObjectModelState;
import com.intellij.database.schemaEditor.model.state.DbObjectModelState;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor of an object embedded in another (such as a key or a sequence an element owns): a check box titled with the
 * model title switches the embedded object on and off, and the target object's own editor is shown below it.
 */
public class DbEmbeddedObjectEditor<E extends BasicElement, T extends BasicElement> extends DbVisualEditorBase<E, DbEmbeddedObjectModelState<T>> {
  private final JCheckBox myBox;
  private final JPanel myTargetPanel = new JPanel(new BorderLayout());
  private final JComponent myComponent;
  private @Nullable DbEditor<T, DbObjectModelState<T>> myTargetEditor;
  private boolean myResetting;

  public DbEmbeddedObjectEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbEmbeddedObjectModelState<T>> modelRef) {
    super(controller, modelRef);
    myBox = new JCheckBox(getModelTitle());
    myBox.addItemListener(e -> {
      // Setting the box from the state is no user edit.
      if (myResetting) return;
      modified();
      updateEnabled();
    });
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(myBox, BorderLayout.NORTH);
    panel.add(myTargetPanel, BorderLayout.CENTER);
    myComponent = panel;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public @Nullable String getTitle() {
    return null;
  }

  @Override
  protected void applyImpl() {
    getState().setActivated(getController().getModelController(), myBox.isSelected());
    updateTargetEditor();
  }

  @Override
  protected void resetImpl() {
    myResetting = true;
    try {
      myBox.setSelected(getState().isActivated());
    }
    finally {
      myResetting = false;
    }
    updateTargetEditor();
  }

  /** Shows the editor of the state's current target; a target that changed gets a new editor. */
  private void updateTargetEditor() {
    DbModelRef<T, DbObjectModelState<T>> ref = getState().getTargetRef();
    ElementIdentity<T> shown = myTargetEditor == null ? null : myTargetEditor.getIdentity();
    ElementIdentity<T> target = ref == null ? null : ref.getIdentity();
    if (shown == target && (myTargetEditor == null) == (ref == null)) {
      if (myTargetEditor != null) myTargetEditor.reset();
      return;
    }
    if (myTargetEditor != null) {
      // The old target's model stays with the controller: the state drops it, the editor only goes.
      myTargetEditor.unregister(true);
      myTargetEditor = null;
    }
    myTargetPanel.removeAll();
    if (ref != null && getController().isEditorRegistered(this)) {
      myTargetEditor = DbmsObjectEditorFactoryKt.init(getController().createEditor(ref));
      if (myTargetEditor instanceof DbVisualEditor<?, ?> visual) {
        myTargetPanel.add(visual.getComponent(), BorderLayout.CENTER);
      }
    }
    myTargetPanel.revalidate();
    myTargetPanel.repaint();
  }

  @Override
  public boolean register() {
    if (!super.register()) return false;
    updateTargetEditor();
    return true;
  }

  @Override
  public boolean unregister(boolean keepModel) {
    if (!super.unregister(keepModel)) return false;
    if (myTargetEditor != null) {
      myTargetEditor.unregister(keepModel);
      myTargetEditor = null;
      myTargetPanel.removeAll();
    }
    return true;
  }

  @Override
  protected void setEnabled(boolean state) {
    super.setEnabled(state);
    // The target's form is usable only while the embedded object is switched on.
    DbVisualEditorBase.setEnabled(myTargetPanel, state && myBox.isSelected());
  }

  @Override
  public @NotNull FieldSize getFieldSize() {
    return FieldSize.LARGE;
  }

  @Override
  public boolean isEmpty() {
    return !myBox.isSelected();
  }
}
