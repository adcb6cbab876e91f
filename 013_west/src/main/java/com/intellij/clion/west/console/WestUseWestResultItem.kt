/*
 * Hint item offered by the suggester filter; a click converts the project to west in a coroutine
 * on the plugin's service scope. It passes the profile's toolchain name, which is null when the
 * console had no profile info.
 */
package com.intellij.clion.west.console

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.WestPluginScopeService
import com.intellij.clion.west.actions.ConvertProjectUtils
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.launch

internal class WestUseWestResultItem(project: Project,
                                     highlightStartOffset: Int,
                                     highLightEndOffset: Int,
                                     private val toolchainToBeUsed: String?) :
  BaseConsoleFilterResultItem(
    project,
    highlightStartOffset,
    highLightEndOffset,
    CLionWestBundle.message("west.console.hint.use.west")) {

  override fun onReferenceClick() {
    val service = project.service<WestPluginScopeService>()
    service.coroutineScope.launch {
      ConvertProjectUtils.convert(project, toolchainToBeUsed)
    }
  }
}
