package com.jetbrains.cidr.cpp.cmake.settings

import com.github.benmanes.caffeine.cache.CacheLoader
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters
import com.jetbrains.cidr.cpp.cmake.presets.CMakePresetLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The generator parameters of a profile as its page shows it (null while its environment or CMake has problems; not cached then). */
internal object CMakeProfileConfigurableGeneratorParametersCacheClosure : CacheLoader<CMakeProfileConfigurable.Key, CMakeGeneratorParameters?> {
  override fun load(key: CMakeProfileConfigurable.Key): CMakeGeneratorParameters? =
    CMakeGeneratorParameters.calculateFromProfile(key.project, key.profile, key.profileId, key.generationDir)
}

/** The profile's position among the page's profiles (read on the UI thread). */
internal class CMakeProfileConfigurableUpdateInlineHintsProfileIndexClosure(private val configurable: CMakeProfileConfigurable) :
  suspend (CoroutineScope) -> Int {
  override suspend fun invoke(scope: CoroutineScope): Int = configurable.parent.getProfileIndex(configurable)
}

internal typealias CMakeProfileConfigurableUpdateCMakeDefaultGeneratorProfileIndexClosure = CMakeProfileConfigurableUpdateInlineHintsProfileIndexClosure

/** Shows the CMake command line and the build options the profile gets when its fields say nothing else. */
internal class CMakeProfileConfigurableUpdateInlineHintsClosure(
  private val configurable: CMakeProfileConfigurable,
  private val cmakeHint: String,
  private val buildOptionsHint: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    configurable.cmakeInlineHint = cmakeHint
    configurable.buildOptionsInlineHint = buildOptionsHint
  }
}

/** The generator CMake takes for the profile by default, shown as the "Default" entry of the generator combo box. */
internal class CMakeProfileConfigurableUpdateCMakeDefaultGeneratorClosure(
  private val configurable: CMakeProfileConfigurable,
  private val generatorName: String,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    configurable.defaultGeneratorName = generatorName
  }
}

/** No generator parameters (the toolchain has problems): the default generator is unknown. */
internal class CMakeProfileConfigurableUpdateCMakeDefaultGeneratorUnknownClosure(private val configurable: CMakeProfileConfigurable) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    configurable.defaultGeneratorName = CMakeGeneratorComboBox.DefaultGeneratorItem.UNKNOWN
  }
}

/** Checks the profile's CMake version: prepared on the UI thread, run in the background, shown on the UI thread. */
internal class CMakeProfileConfigurableCheckCMakeVersionClosure(private val configurable: CMakeProfileConfigurable) : suspend () -> Unit {
  override suspend fun invoke() {
    val checker = configurable.cmakeVersionChecker
    val state = withContext(Dispatchers.EDT) { checker.prepareOnAWT() }
    withContext(Dispatchers.IO) { checker.runInBackground(state) }
    withContext(Dispatchers.EDT) { checker.applyOnAWT(state) }
  }
}

/**
 * Reads the presets after `--preset NAME` was typed into the profile's options: when the configure preset names a
 * build directory, that directory becomes the profile's generation directory hint.
 */
internal class CMakeProfileConfigurableUpdatePresetDependenciesTaskClosure(
  private val presetName: String,
  private val configurable: CMakeProfileConfigurable,
  project: Project,
  title: String,
) : Task.Backgroundable(project, title) {
  private var binaryDir: String? = null

  override fun run(indicator: ProgressIndicator) {
    val preset = project.getService(CMakePresetLoader::class.java).loadProjectSchema().configurePresetsMap[presetName] ?: return
    binaryDir = preset.binaryDir
  }

  override fun onSuccess() {
    binaryDir?.let { configurable.updateGenerationDirHint(it) }
  }
}
