/*
 * Dialog model for editing a database object. It holds the source BasicModel and finds its
 * modifiable counterpart in the target owner by way of the root's identity. findCreatedObjects
 * compares each identity cached in the target owner with the original owner. It lists the paths of
 * elements that exist only in the target.
 */
package com.intellij.database.schemaEditor;

import com.intellij.database.editor.DialogBootstrapper;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPaths;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class DbObjectEditorDialogModel extends DbEditorDialogModel {

  private final BasicModel myModel;
  private final BasicModModel myTargetModel;

  public DbObjectEditorDialogModel(@NotNull DialogBootstrapper bootstrapper, @NotNull BasicModel basicModel) {
    super(bootstrapper);
    myModel = basicModel;
    // Construction requires an original owner, an identity for the model root and a matching root
    // in the target owner; any of them missing throws NullPointerException.
    ElementOwner originalOwner = Objects.requireNonNull(getModelController().getMatcher().getOriginalOwner());
    final ElementIdentity<BasicRoot> modelRootId = Objects.requireNonNull(originalOwner.findIdentity(myModel.getRoot()));
    BasicRoot targetModelRoot = Objects.requireNonNull(getTargetOwner().find(modelRootId));
    // The target root's model is cast to BasicModModel, so it must be a modifiable model.
    myTargetModel = (BasicModModel)targetModelRoot.getModel();
  }

  public @NotNull BasicModel getModel() {
    return myModel;
  }

  public @NotNull BasicModModel getTargetModel() {
    return myTargetModel;
  }

  /**
   * List of all elements that were added to the model
   *
   * @return collected paths
   */
  public @NotNull List<ObjectPath> findCreatedObjects() {
    List<ObjectPath> created = new ArrayList<>();
    DbEditorModelController controller = getModelController();
    ElementOwner originalOwner = controller.getMatcher().getOriginalOwner();
    ElementOwner targetOwner = getTargetOwner();
    for (ElementIdentity<?> identity : targetOwner.getCached()) {
      // Roots are skipped, as they never count as created objects.
      if (identity.getMetaObject().kindOf(BasicRoot.class)) continue;
      // Without an original owner, every non-root, non-data element found in the target is
      // reported as created.
      BasicElement oldElement = originalOwner == null ? null : originalOwner.find(identity);
      BasicElement newElement = targetOwner.find(identity);
      // Data objects are excluded whether they appear on the old or the new side.
      if (oldElement instanceof BasicDataObject || newElement instanceof BasicDataObject) continue;
      // Only elements absent originally but present now are collected; removed elements (old
      // present, new null) are not reported.
      if (oldElement == null && newElement != null) {
        created.add(ObjectPaths.of(newElement));
      }
    }
    return created;
  }
}
