// Stand-in for the host platform.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.util.Consumer;

public final class ModuleRootModificationUtil {
  private ModuleRootModificationUtil() {}

  /** Runs the task on a model of the module's roots, then keeps what it changed. */
  public static void updateModel(Module module, Consumer<? super ModifiableRootModel> task) {
    ModifiableRootModel model = new ModifiableRootModel(module);
    task.consume(model);
    model.commit();
  }
}
