/*
 * Shows a start-page banner promoting a Rust course and, on click, sets up what the course needs
 * before opening it. canCreatePromo shows the banner only when an experiment flag is on, the
 * stored dismissal flag is unset, the license check passes and the build is not EAP. closeAction
 * sets that dismissal flag, so later checks fail. runAction works inside a blocking modal
 * progress: it installs the academy plugin if needed, finds or installs a toolchain, then passes
 * the course id and toolchain to every OpenCourseHandler extension.
 */
package com.jetbrains.rust.rover.only.learn

import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.IconLoader
import com.intellij.openapi.wm.BannerStartPagePromoter
import com.intellij.openapi.wm.impl.welcomeScreen.learnIde.jbAcademy.InstallJBAcademyTask
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.util.progress.reportSequentialProgress
import com.intellij.ui.LicensingFacade
import com.jetbrains.rust.rover.only.RustRoverOnlyBundle
import javax.swing.Icon
import javax.swing.JPanel
import org.jetbrains.annotations.Nls
import org.ixbetec.cargo.toolchain.RsToolchainBase
import org.ixbetec.cargo.toolchain.tools.Rustup
import org.ixbetec.ide.experiments.RsExperiments
import org.ixbetec.ide.learn.OpenCourseHandler

private const val RUST_COURSE_ID = 27805

class RsLearnRustPromoter : BannerStartPagePromoter() {
    /**
     * Key in the application-level PropertiesComponent; once set, canCreatePromo returns false
     * from then on.
     */
    private val CLOSE_BUTTON_CLICKED_PROPERTY = "RsLearnRustPromoter.CLOSE_BUTTON_CLICKED"

    /**
     * Saves the flag before hiding the panel, then revalidates so the surrounding layout gives up
     * the banner's space.
     */
    override val closeAction: (JPanel) -> Unit = {
        PropertiesComponent.getInstance().setValue(CLOSE_BUTTON_CLICKED_PROPERTY, true)
        it.isVisible = false
        it.revalidate()
    }

    override val headerLabel: @Nls String
        get() = RustRoverOnlyBundle.message("learn.header")

    override val description: @Nls String
        get() = RustRoverOnlyBundle.message("learn.description")

    override val actionLabel: @Nls String
        get() = if (!isAlreadyStartedCourse()) {
            RustRoverOnlyBundle.message("learn.action")
        } else {
            RustRoverOnlyBundle.message("learn.action.continue")
        }

    override val promoImage: Icon
        get() = IconLoader.getIcon("/images/learn-rust.png", RsLearnRustPromoter::class.java)

    override fun onBannerShown() = RsLearnRustPromoterCollector.promoterShownEvent.log()

    override fun runAction() {
        RsLearnRustPromoterCollector.promoterButtonClicked.log()

        val owner = ModalTaskOwner.guess()
        runWithModalProgressBlocking(owner, RustRoverOnlyBundle.message("learn.progress.title")) {
            reportSequentialProgress { reporter ->
                if (needInstallAcademyPlugin()) {
                    reporter.nextStep(endFraction = 50) {
                        InstallJBAcademyTask.install()
                    }
                }

                // A suggested toolchain is kept only if it looks valid; otherwise rustup
                // installation runs as the last step, and its result, which may be null, becomes
                // toolchain.
                val toolchain = RsToolchainBase.suggest(null)
                    ?.takeIf { it.looksLikeValidToolchain() }
                    ?: run {
                        reporter.nextStep(endFraction = 100) { installRustToolchain() }
                    }

                // A null toolchain means installation gave none, so no course is opened.
                if (toolchain != null) {
                    OpenCourseHandler.EP.extensionList.forEach {
                        it.openCourse(RUST_COURSE_ID, toolchain)
                    }
                }
            }
        }
    }

    private fun needInstallAcademyPlugin(): Boolean =
        !PluginManager.isPluginInstalled(InstallJBAcademyTask.JB_ACADEMY_PLUGIN_ID) ||
                PluginManagerCore.isDisabled(InstallJBAcademyTask.JB_ACADEMY_PLUGIN_ID) ||
                OpenCourseHandler.EP.extensionList.isEmpty()

    /**
     * Uses the default project because no project is involved here; returns null when rustup
     * installation returns null.
     */
    private suspend fun installRustToolchain(): RsToolchainBase? =
        Rustup.installRustup(ProjectManager.getInstance().defaultProject)?.toolchain

    private fun isAlreadyStartedCourse(): Boolean =
        OpenCourseHandler.EP.extensionList.any { it.isAlreadyStartedCourse(RUST_COURSE_ID) }

    override fun canCreatePromo(isEmptyState: Boolean): Boolean =
        RsExperiments.LEARN_RUST_PROMOTION.asBoolean() &&
        !PropertiesComponent.getInstance().getBoolean(CLOSE_BUTTON_CLICKED_PROPERTY) &&
        isNonPaidLicense() && !ApplicationManager.getApplication().isEAP

    /**
     * Counts the license as paid only when metadata exists, is longer than 10 characters and has C
     * or P at index 10; a missing facade or an evaluation license is non-paid.
     */
    private fun isNonPaidLicense(): Boolean {
        val licensingFacade = LicensingFacade.getInstance() ?: return true
        if (licensingFacade.isEvaluationLicense) {
            return true
        } else {
            val otc = licensingFacade.metadata
            if (otc != null && otc.length > 10) {
                when (otc[10]) {
                    'C', 'P' -> return false // paid license kinds
                    else -> return true
                }
            }
        }
        return true
    }
}
