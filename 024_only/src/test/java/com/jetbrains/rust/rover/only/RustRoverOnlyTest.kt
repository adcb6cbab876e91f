package com.jetbrains.rust.rover.only

import com.intellij.completion.ml.settings.CompletionMLRankingSettings
import com.intellij.host.HostNotifications
import com.intellij.host.HostProject
import com.intellij.host.HostStatistics
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.Main
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.wm.StartPagePromoter
import com.jetbrains.rust.rover.only.learn.RsLearnRustPromoter
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.SwingUtilities
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RustRoverOnlyTest {
    @TempDir
    lateinit var dir: Path

    private fun start(folder: String, vararg files: String): HostProject {
        val base = Files.createDirectories(dir.resolve(folder))
        for (f in files) Files.createDirectories(base.resolve(f).parent).also { Files.writeString(base.resolve(f), "") }
        return Main.start(base)
    }

    private fun <T> withProperty(name: String, value: String, body: () -> T): T {
        System.setProperty(name, value)
        try {
            return body()
        } finally {
            System.clearProperty(name)
        }
    }

    private fun event(action: AnAction, project: HostProject) =
        AnActionEvent.createFromAnAction(action, null, "test", Main.dataContext(project))

    @Test
    fun `New menu and project-view popup follow their layouts, installed plugins' actions placed by their constraints`() {
        val project = start("menus")
        val actionManager = ActionManager.getInstance()
        for (id in listOf("Rust.NewRustFile", "NewDir", "NewFile", "NewFromTemplate", "FindUsages", "RsProjectViewOtherPopupMenu")) {
            actionManager.registerAction(id, object : AnAction(id) {
                override fun actionPerformed(e: AnActionEvent) {}
            })
        }
        fun shown(groupId: String): List<String?> {
            val group = actionManager.getAction(groupId) as ActionGroup
            return group.getChildren(event(group, project)).map { if (it is Separator) "-" else actionManager.getId(it) }
        }

        assertTrue(actionManager.getAction("NewGroup") is RsNewGroupMenu)
        assertEquals(
            listOf("ThirdParty.First", "Rust.NewRustFile", "NewDir", "ThirdParty.BeforeFile", "NewFile",
                   "ThirdParty.Notebook", "ThirdParty.AfterNotebook", "-", "NewFromTemplate"),
            shown("NewGroup"),
        )
        assertEquals(
            listOf("NewGroup", "-", "\$Delete", "-", "FindUsages", "-", "-", "-", "RenameElement", "-", "-", "-", "-", "ThirdParty.Tool", "-", "RsProjectViewOtherPopupMenu"),
            shown("ProjectViewPopupMenu"),
        )
    }

    @Test
    fun `feedback toolbar action shows its own icon, only in early-access builds`() {
        val project = start("feedback")
        val action = ActionManager.getInstance().getAction("RustRoverEAPFeedbackToolbarAction")
        val release = event(action, project).also(action::update)
        assertFalse(release.presentation.isVisible)
        val eap = withProperty("idea.is.eap", "true") { event(action, project).also(action::update) }
        assertTrue(eap.presentation.isEnabledAndVisible)
        assertSame(AllIcons.Ide.Feedback, eap.presentation.icon)
    }

    @Test
    fun `startup activities enable ML ranking for Rust in internal mode and reset the balloon property of new projects only`() {
        val key = "org.ixbetec.cargo.project.model.impl.CargoExternalSystemProjectAware.subscribe.first.balloon"
        val settings = CompletionMLRankingSettings.getInstance()

        val existing = start("existing", ".idea/misc.xml")
        assertFalse(settings.isLanguageEnabled("rust"))
        assertNull(PropertiesComponent.getInstance(existing).getValue(key))

        val fresh = withProperty("idea.is.internal", "true") { start("new") }
        assertTrue(settings.isRankingEnabled && settings.isLanguageEnabled("rust"))
        assertEquals("", PropertiesComponent.getInstance(fresh).getValue(key))
    }

    @Test
    fun `Solana plugin is suggested for a manifest at the project's top level until the user declines`() {
        fun suggested(folder: String, vararg files: String): Boolean {
            val before = HostNotifications.shown().size
            start(folder, *files)
            return HostNotifications.shown().drop(before).any { it.groupId == NOTIFICATION_GROUP_ID }
        }
        assertFalse(suggested("nested", "programs/Anchor.toml"))
        assertTrue(suggested("quasar", "Quasar.toml"))

        val project = start("anchor", "Anchor.toml")
        val notification = HostNotifications.shown().last { it.groupId == NOTIFICATION_GROUP_ID }
        HostNotifications.perform(notification, "Do not suggest again", project)
        assertTrue(notification.isExpired)
        assertFalse(suggested("anchor2", "Anchor.toml"))
    }

    @Test
    fun `Learn Rust banner is offered without a paid licence, logs its showing and stays away once closed`() {
        start("learn")
        val promoter = StartPagePromoter.START_PAGE_PROMOTER_EP.extensionList.filterIsInstance<RsLearnRustPromoter>().single()
        assertFalse(withProperty("org.ixbetec.learn.rust.promotion", "false") { promoter.canCreatePromo(true) })
        assertTrue(promoter.canCreatePromo(true))

        val before = HostStatistics.events().size
        lateinit var banner: JComponent
        SwingUtilities.invokeAndWait { banner = promoter.getPromotion(true) }
        assertEquals(listOf("learn.rust.promoter/promoter.shown"), HostStatistics.events().drop(before).map { "${it.groupId}/${it.eventId}" })

        val close = banner.components.filterIsInstance<JButton>().single { it.name == "close" }
        SwingUtilities.invokeAndWait { close.doClick() }
        assertFalse(banner.isVisible)
        assertFalse(promoter.canCreatePromo(true))
    }
}
