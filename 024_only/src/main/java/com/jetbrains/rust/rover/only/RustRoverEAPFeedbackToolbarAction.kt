/*
 * Keeps the inherited EAP feedback toolbar behaviour but reports the platform's generic feedback
 * icon.
 */
package com.jetbrains.rust.rover.only

import com.intellij.icons.AllIcons
import com.intellij.platform.feedback.eap.EAPFeedbackToolbarAction

import javax.swing.Icon

/**
 * Overrides the stock [EAPFeedbackToolbarAction] icon.
 */
class RustRoverEAPFeedbackToolbarAction : EAPFeedbackToolbarAction() {
    override fun getActionIcon(): Icon = AllIcons.Ide.Feedback
}
