/*
 * Function object that maps an element identity to its parent, as found by the controller's
 * matcher; the result may be null.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.model.DbEditorModelController

internal class RootIdFunction(private val controller: DbEditorModelController) : Function1<ElementIdentity<*>, ElementIdentity<*>?> {
  override fun invoke(it: ElementIdentity<*>): ElementIdentity<*>? = controller.matcher.getParent(it)
}
