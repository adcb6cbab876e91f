package com.intellij.clion.langSwitcher

import com.intellij.clion.langSwitcher.feedback.RadFeedbackService
import com.intellij.clion.langSwitcher.welcomeDlg.CLionNovaSwitchDialog
import com.intellij.ide.ui.RegistryBooleanOptionDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

private const val IDEA_SUPPRESSED_PLUGINS_SET_PREFIX = "idea.suppressed.plugins.set"
private const val IDEA_SUPPRESSED_PLUGINS_SET_SELECTOR = "idea.suppressed.plugins.set.selector"

/**
 * Internal at top level, so the whole module shares this logger.
 */
internal val log: Logger = logger<CLionStartupEngineSelector>()

/**
 * Selects the language engine. The selection is kept in idea.properties of the config folder, from which the host
 * takes the suppressed plugin set to use at start: each kind's set suppresses the other kind's main plugin.
 * At startup it logs the active engine, starts the feedback service and, on Classic after a config import, offers the
 * new engine in the promo dialog.
 */
class CLionStartupEngineSelector : ProjectActivity {
  companion object {
    private const val PROPERTIES_FILE = "idea.properties"

    /** Present in the config folder while the promo dialog is still to be offered. */
    private const val PROMO_PENDING_FILE = "nova.promo.pending"

    /**
     * Configs imported from an older install were made with the classic engine. Unless they already select an engine,
     * they keep it, and the next start offers the new engine.
     */
    fun configsImported(newConfigDir: Path) {
      if (readProperties(newConfigDir).getProperty(IDEA_SUPPRESSED_PLUGINS_SET_SELECTOR) != null) return
      writeSelection(newConfigDir, CLionLanguagePluginKind.Classic)
      Files.writeString(newConfigDir.resolve(PROMO_PENDING_FILE), "")
      log.info("Configs imported into $newConfigDir: ${CLionLanguagePluginKind.Classic} engine kept")
    }

    /** Selects the engine for the next start. */
    fun select(kind: CLionLanguagePluginKind) {
      writeSelection(Path.of(PathManager.getConfigPath()), kind)
      CLionBackendEngineCounterCollector.logSwitch(kind)
      RegistryBooleanOptionDescriptor.suggestRestart(null)
    }

    private fun writeSelection(configDir: Path, kind: CLionLanguagePluginKind) {
      val properties = readProperties(configDir)
      properties.setProperty(IDEA_SUPPRESSED_PLUGINS_SET_SELECTOR, kind.suppressedSetId)
      for (each in CLionLanguagePluginKind.entries) {
        properties.setProperty("$IDEA_SUPPRESSED_PLUGINS_SET_PREFIX.${each.suppressedSetId}", each.other.mainPluginId)
      }
      Files.createDirectories(configDir)
      Files.newBufferedWriter(configDir.resolve(PROPERTIES_FILE)).use { properties.store(it, null) }
    }

    private fun readProperties(configDir: Path): Properties {
      val properties = Properties()
      val file = configDir.resolve(PROPERTIES_FILE)
      if (Files.isRegularFile(file)) Files.newBufferedReader(file).use { properties.load(it) }
      return properties
    }
  }

  override suspend fun execute(project: Project) {
    val kind = CLionLanguagePluginKind.current()
    log.info("Language engine: $kind")
    CLionBackendEngineCounterCollector.logBackendState()
    RadFeedbackService.getInstanceAsync().onFeedbackServiceStart()

    val promoPending = Path.of(PathManager.getConfigPath(), PROMO_PENDING_FILE)
    if (kind == CLionLanguagePluginKind.Classic && !ApplicationManager.getApplication().isHeadlessEnvironment && Files.deleteIfExists(promoPending)) {
      val switch = withContext(Dispatchers.EDT) { CLionNovaSwitchDialog(project).showAndGet() }
      if (switch) select(CLionLanguagePluginKind.Radler)
    }
  }
}
