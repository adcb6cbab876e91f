package com.intellij.clion.langSwitcher

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

private const val IDEA_SUPPRESSED_PLUGINS_SET_PREFIX = "idea.suppressed.plugins.set"
private const val IDEA_SUPPRESSED_PLUGINS_SET_SELECTOR = "idea.suppressed.plugins.set.selector"

/**
 * Internal at top level, so the whole module shares this logger.
 */
internal val log: Logger = logger<CLionStartupEngineSelector>()
