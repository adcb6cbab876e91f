/*
 * Local run target that confirms a tool path by running it and checking its output.
 */
package com.intellij.database.cli

class CliLocalRunTarget(provider: CliLocalRunTargetProvider) : CliRunTarget(provider) {
  override fun validateFilePathSlow(path: String, configuration: CliConfiguration): Boolean {
    return validateByCommandLine(path, configuration)
  }
}
