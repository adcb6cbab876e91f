/*
 * Turns a declared list of menu items into a group's real children. Layout entries are added to a
 * ChildrenBuilder first, in order, and only afterwards are actions from non-bundled plugins
 * inserted. That order lets their BEFORE and AFTER constraints find built-in ids that are already
 * present.
 */
package com.jetbrains.rust.rover.only

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.OverridingAction
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.impl.ActionManagerImpl

fun rsMenuLayout(configure: RsMenuLayoutBuilder.() -> Unit): List<RsMenuItem> =
    RsMenuLayoutBuilder().apply(configure).build()

/**
 * Builds this group's children following [layout], inserting third-party actions at the placeholder
 * and ordering them by the constraints they have in the base group.
 */
fun DefaultActionGroup.buildOrderedChildren(layout: List<RsMenuItem>, actionManager: ActionManager): Array<AnAction> {
    // Ids named in the layout are never treated as third-party, even when a non-bundled plugin
    // registered them.
    val builtInIds = layout.filterIsInstance<RsMenuItem.Action>().mapTo(HashSet(), RsMenuItem.Action::id)
    // Constraints come from the base group this action overrides; if either cast fails, every
    // third-party action gets null constraints and lands at the placeholder.
    val baseGroup = (this as? OverridingAction)?.let { (actionManager as? ActionManagerImpl)?.getBaseAction(it) as? DefaultActionGroup }
    val thirdPartyActions = if (RsMenuItem.ThirdPartyActions in layout) {
        thirdPartyActions(builtInIds, actionManager, baseGroup)
    } else {
        emptyList()
    }

    val childrenBuilder = ChildrenBuilder(layout.size + thirdPartyActions.size)

    for (entry in layout) {
        // Ids the action manager cannot resolve are skipped, and the placeholder only records the
        // current size as the default insert index.
        when (entry) {
            is RsMenuItem.Action -> actionManager.getAction(entry.id)?.let { childrenBuilder.add(it, entry.id) }
            is RsMenuItem.Separator -> childrenBuilder.add(Separator())
            is RsMenuItem.ThirdPartyActions -> childrenBuilder.setThirdPartyDefaultPosition()
        }
    }

    addThirdPartyActions(childrenBuilder, thirdPartyActions)

    return childrenBuilder.build()
}

private fun addThirdPartyActions(builder: ChildrenBuilder, thirdPartyActions: List<RsThirdPartyAction>) {
    var pendingActions = thirdPartyActions
    // Each pass places every action whose target is not another pending action or is already
    // placed, and defers the rest. Example: A is AFTER B and both are pending, so pass one adds B
    // and pass two adds A right after it.
    while (pendingActions.isNotEmpty()) {
        val pendingIds = pendingActions.mapTo(HashSet(), RsThirdPartyAction::id)

        val deferredActions = ArrayDeque<RsThirdPartyAction>()
        for (action in pendingActions) {
            val targetId = action.constraints?.myRelativeToActionId
            val waitsForAnotherAction = targetId != null &&
                targetId != action.id &&
                targetId in pendingIds &&
                !builder.contains(targetId)
            if (waitsForAnotherAction) {
                deferredActions += action
            } else {
                builder.addThirdParty(action)
            }
        }

        // If nothing could be placed (a cycle), the first deferred action is added anyway to make progress.
        if (deferredActions.size == pendingActions.size) {
            builder.addThirdParty(deferredActions.removeFirst())
        }
        pendingActions = deferredActions.toList()
    }
}

private fun DefaultActionGroup.thirdPartyActions(
    builtInIds: Set<String>,
    actionManager: ActionManager,
    baseGroup: DefaultActionGroup?,
): List<RsThirdPartyAction> {
    val thirdPartyIds = thirdPartyActionIds(actionManager)
    if (thirdPartyIds.isEmpty()) return emptyList()

    val seenActions = HashSet<AnAction>()
    // Each action is kept once, even if it appears several times among the children.
    return getChildren(actionManager).mapNotNull { action ->
        val id = actionManager.getId(action) ?: return@mapNotNull null
        if (id !in builtInIds && id in thirdPartyIds && seenActions.add(action)) {
            // Looked up by id among the base group's children or stubs; no match yields null
            // constraints.
            val constraints = baseGroup?.childActionsOrStubs
                ?.firstOrNull { actionManager.getId(it) == id }
                ?.let(baseGroup::getConstraints)
            RsThirdPartyAction(id, action, constraints)
        } else {
            null
        }
    }
}

private fun thirdPartyActionIds(actionManager: ActionManager): Set<String> {
    // Without an ActionManagerEx, plugin actions cannot be listed, so nothing counts as
    // third-party.
    val actionManagerEx = actionManager as? ActionManagerEx ?: return emptySet()
    return buildSet {
        for (plugin in PluginManagerCore.getLoadedPlugins()) {
            if (!plugin.isBundled) addAll(actionManagerEx.getPluginActions(plugin.pluginId))
        }
    }
}
