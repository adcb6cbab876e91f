/*
 * Adds a stub welcome-screen tab with a notice row and a button that enables the
 * remote-development plugins listed in remoteDevPluginIds. createWelcomeTabs shows the tab only
 * when no registered factory's class name ends with "GatewayWelcomeTabFactory" and the current
 * language plugin kind is Nova. GatewayStubTab places the notice and button in a centered wrapper
 * above a right-aligned notification toolbar.
 */
package com.intellij.clion.langSwitcher.welcomeScreen

import com.intellij.clion.langSwitcher.CLionLangSwitcherBundle
import com.intellij.clion.langSwitcher.CLionLanguagePluginKind
import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.ui.RegistryBooleanOptionDescriptor
import com.intellij.idea.AppMode
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.extensions.InternalIgnoreDependencyViolation
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.wm.WelcomeScreen
import com.intellij.openapi.wm.WelcomeScreenTab
import com.intellij.openapi.wm.WelcomeTabFactory
import com.intellij.openapi.wm.impl.welcomeScreen.TabbedWelcomeScreen
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenComponentFactory
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomeScreenUIManager
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.EmptySpacingConfiguration
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.SmartList

import java.awt.event.ActionEvent

import javax.swing.JComponent

@InternalIgnoreDependencyViolation
class GatewayStubWelcomeTabFactory : WelcomeTabFactory {

  companion object {
    private val LOG = logger<GatewayStubWelcomeTabFactory>()
  }

  /**
   * The tab keeps the welcome screen it was given, and its notification toolbar lives as long as
   * parentDisposable.
   */
  class GatewayStubTab(private val welcomeScreen: WelcomeScreen, parentDisposable: Disposable) : TabbedWelcomeScreen.DefaultWelcomeScreenTab(
    CLionLangSwitcherBundle.message("remote.stub.welcome.tab.title")
  ) {
    /**
     * The toolbar is created once per tab, and addNotificationRow puts this same instance into the
     * layout.
     */
    private val notificationPanel = WelcomeScreenComponentFactory.createNotificationToolbar(parentDisposable)

    override fun buildComponent(): JComponent {
      // The content rows are wrapped so the main panel can place them as one centered cell. Both
      // panels use the same welcome background.
      val wrapper = Wrapper(panel { buildContentRows(this) }.withBackground(WelcomeScreenUIManager.getMainAssociatedComponentBackground()))
      val mainPanel = panel {
        buildMainPanel(wrapper, this@GatewayStubTab, this)
      }.withBackground(WelcomeScreenUIManager.getMainAssociatedComponentBackground())

      return mainPanel
    }

    private fun buildClassicNoticeRow(row: Row) {
      row.text(CLionLangSwitcherBundle.message("remote.stub.welcome.need.classic"))
        .resizableColumn()
        .align(AlignX.CENTER)
        .gap(RightGap.COLUMNS)
    }

    /**
     * Enables each id in turn. One failure is logged and does not stop the remaining ids.
     */
    private fun enableRemoteDevPlugins(it: ActionEvent) {
      var isChanged = false
      for (id in remoteDevPluginIds) {
        try {
          PluginManager.getInstance().enablePlugin(PluginId.getId(id))
          // This is set only after enablePlugin returns without throwing. A restart is suggested
          // if any single id succeeded, even when the other one failed.
          isChanged = true
        }
        catch (t: Throwable) {
          LOG.error("Problem while $id plugin enable", t)
        }
      }
      if (isChanged) {
        // This is skipped when every enable attempt threw, because nothing changed.
        RegistryBooleanOptionDescriptor.suggestRestart(null)
      }
    }

    private fun buildSwitchButtonRow(row: Row) {
      row.button(CLionLangSwitcherBundle.message("remote.stub.enable.remdev.button.switch")) { enableRemoteDevPlugins(it) }.align(AlignX.CENTER)
    }

    private fun buildContentRows(panel: Panel) {
      with(panel) {
        row {
          buildClassicNoticeRow(this)
        }

        row {
          buildSwitchButtonRow(this)
        }
      }
    }

    private fun Row.addWrapperRow(
      wrapper: Wrapper,
    ): Cell<Wrapper> {
      return cell(wrapper)
        .align(Align.CENTER)
    }

    private fun JComponent.applyEmptyPaddings() {
      this.putClientProperty(DslComponentProperty.VISUAL_PADDINGS, UnscaledGaps.EMPTY)
    }

    private fun Row.addNotificationRow(tab: GatewayStubTab): Cell<JComponent> {
      return cell(tab.notificationPanel)
        .align(AlignX.RIGHT)
        .applyToComponent { applyEmptyPaddings() }
    }

    /**
     * The resizable first row takes the spare height, which pushes the notification row to the
     * bottom edge.
     */
    private fun buildSpacedRows(wrapper: Wrapper, tab: GatewayStubTab, panel: Panel) {
      with(panel) {
        row {
          addWrapperRow(wrapper)
        }.resizableRow()

        row {
          addNotificationRow(tab)
        }
      }
    }

    private fun buildMainPanel(wrapper: Wrapper, tab: GatewayStubTab, panel: Panel) {
      with(panel) {
        // The empty spacing configuration removes the DSL's default gaps, so only the rows' own
        // alignment positions the content.
        customizeSpacingConfiguration(EmptySpacingConfiguration()) {
          buildSpacedRows(wrapper, tab, this)
        }
      }
    }
  }

  override fun createWelcomeTabs(ws: WelcomeScreen, parentDisposable: Disposable): MutableList<WelcomeScreenTab> {
    val welcomeTabs = WelcomeTabFactory.WELCOME_TAB_FACTORY_EP.extensionList
    // This is matched by class-name suffix. This class's own name ends in
    // "GatewayStubWelcomeTabFactory", which does not match, so it never suppresses itself. A
    // factory such as x.GatewayWelcomeTabFactory would suppress the stub.
    val noGatewayWelcome = welcomeTabs.none { it.javaClass.name.endsWith("GatewayWelcomeTabFactory") }
    if (noGatewayWelcome && CLionLanguagePluginKind.isCurrentNova()) {
      return SmartList(GatewayStubTab(ws, parentDisposable))
    }

    // An empty list adds no tab.
    return mutableListOf()
  }

  override fun isApplicable(): Boolean {
    // The factory is not used at all on a remote-development host.
    return !AppMode.isRemoteDevHost()
  }
}

/**
 * These are the plugin ids that enableRemoteDevPlugins tries, in this order.
 */
private val remoteDevPluginIds = listOf(
  "com.jetbrains.gateway",
  "org.jetbrains.plugins.docker.gateway"
)
