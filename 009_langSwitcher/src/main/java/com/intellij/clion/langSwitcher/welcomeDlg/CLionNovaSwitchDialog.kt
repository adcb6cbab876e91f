/*
 * Builds an undecorated, round-cornered modal dialog that shows an image, a bold title, wrapped
 * text with a link, and two choices. The button closes the dialog with OK_EXIT_CODE and the link
 * closes it with CANCEL_EXIT_CODE, so callers read the choice from the exit code. The init block
 * calls DialogWrapper.init(), which builds the center panel, and then restyles the window.
 */
package com.intellij.clion.langSwitcher.welcomeDlg

import com.intellij.clion.langSwitcher.CLionLangSwitcherBundle
import com.intellij.ide.BrowserUtil
import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.ClientProperty
import com.intellij.ui.JBColor
import com.intellij.ui.PopupBorder
import com.intellij.ui.WindowRoundedCornersManager
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.ui.icons.scaleIconOrLoadCustomVersion
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JRootPane
import javax.swing.border.Border
import javax.swing.event.HyperlinkEvent

/**
 * The final false turns off the standard bottom button bar, so the button and link below are the
 * only ways shown to close the dialog.
 */
class CLionNovaSwitchDialog(private val project: Project) : DialogWrapper(project, null, false, IdeModalityType.IDE, false) {
  companion object {
    private const val POPUP_IMAGE_PATH: String = "artwork/promoNova.png"
  }

  /**
   * Uses the theme's named color when it is defined, and otherwise the ordinary panel background.
   */
  private fun createDialogBackground(): Color {
    val key = "NewUiOnboarding.Dialog.background"
    val defaultNewUI = UIUtil.getPanelBackground()
    return JBColor.namedColor(key, defaultNewUI)
  }

  override fun createCenterPanel(): JComponent {
    // The order is top, left, bottom, right, so the horizontal gaps add up to 64 unscaled pixels.
    val unscaledGaps = UnscaledGaps(28, 32, 22, 32)

    // Loading through this class's own class loader resolves the path against that loader's
    // resources.
    val icon = IconLoader.getIcon(
      path = POPUP_IMAGE_PATH,
      classLoader = CLionNovaSwitchDialog::class.java.classLoader
    ).scaleIconOrLoadCustomVersion(scale = 1.12f)

    return panel {
      row {
        icon(icon)
          .customize(UnscaledGaps.EMPTY)
      }

      panel {
        row {
          label(CLionLangSwitcherBundle.message("switch.dialog.title"))
            .customize(UnscaledGaps.EMPTY)
            .applyToComponent {
              font = JBFont.label().deriveFont(Font.BOLD, JBUIScale.scale(20f))
            }
        }

        row {
          // Text width in characters, so the text fits under the image
          val width = (icon.iconWidth - JBUI.scale(unscaledGaps.width)) / window.getFontMetrics(JBFont.label()).charWidth('0')
          text(CLionLangSwitcherBundle.message("switch.dialog.topic"), width) { event ->
            if (event.eventType == HyperlinkEvent.EventType.ACTIVATED) {
              // Only activation opens the URL, so hover events do nothing.
              BrowserUtil.browse(CLionLangSwitcherBundle.message("switch.dialog.topic.url"), project)
            }
          }.customize(UnscaledGaps(8))
        }

        row {
          button(CLionLangSwitcherBundle.message("switch.dialog.switch.to.nova")) {
            close(OK_EXIT_CODE)
          }.focused()
            .applyToComponent {
              putClientProperty("DefaultAction", true)
              putClientProperty("gotItButton", true)
              ClientProperty.put(this, DarculaButtonUI.DEFAULT_STYLE_KEY, true)
              // Setting this as the root pane's default button makes Enter press it.
              this@CLionNovaSwitchDialog.rootPane.defaultButton = this
            }
          link(CLionLangSwitcherBundle.message("switch.dialog.not.switch")) {
            close(CANCEL_EXIT_CODE)
          }
        }
          .customize(UnscaledGapsY(top = 12))
      }
        .customize(unscaledGaps)
    }.apply {
      background = createDialogBackground()
    }
  }

  /**
   * A null border lets the panel background reach the popup border set in init.
   */
  override fun createContentPaneBorder(): Border? = null

  init {
    init()
    // These steps come after init() so they restyle the dialog once it has been built.
    isUndecorated = true
    rootPane.windowDecorationStyle = JRootPane.NONE
    rootPane.border = PopupBorder.Factory.create(true, true)
    WindowRoundedCornersManager.configure(this)
  }
}
