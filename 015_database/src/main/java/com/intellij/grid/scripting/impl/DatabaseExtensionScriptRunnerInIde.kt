// Stand-in for the data grid platform: runs the database's extension scripts in the IDE; their classes are the database plugin's.
package com.intellij.grid.scripting.impl

class DatabaseExtensionScriptRunnerInIde {
  companion object {
    /** The class loader an extension script's engine sees classes through: the plugin's own. */
    fun createClassLoader(parent: ClassLoader): ClassLoader = parent
  }
}
