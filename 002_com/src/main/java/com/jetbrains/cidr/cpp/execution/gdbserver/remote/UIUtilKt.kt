/*
 * Runs a connection check for remote credentials and shows the outcome on a status label, and
 * reads or writes the placeholder text of text fields. The check puts the supplied credentials
 * into a state object, verifies the connection, then copies the resulting icon and text onto the
 * label.
 */
@file:JvmName("UIUtilKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.remote

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Pair
import com.intellij.remote.RemoteCredentials
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUIUtils
import com.jetbrains.cidr.cpp.toolchains.Checker
import com.jetbrains.cidr.cpp.ui.NO_ICON
import com.jetbrains.cidr.cpp.ui.toUIStatus
import com.jetbrains.cidr.system.RemoteUtil
import javax.swing.Icon
import javax.swing.JTextField

fun addConnectionChecker(
  parentPanel: Disposable,
  remoteCredentials: () -> RemoteCredentials,
  status: JBLabel
): Runnable {
  // Carries the credentials to the background check and its result back to the UI thread
  class MyState(val credentials: RemoteCredentials) {
    /**
     * Set only in runInBackground, so applyOnAWT must run after it; reading this lateinit field
     * earlier throws.
     */
    lateinit var iconAndText: Pair<Icon?, String?>
  }

  return CPPToolchainsUIUtils.addChecker(
    parentPanel,
    object : Checker<MyState>("connection checker") {
      // The supplier is called on every prepare, so each check uses the credentials in effect at
      // that moment.
      override fun prepareOnAWT() = MyState(remoteCredentials())

      override fun runInBackground(state: MyState) {
        state.iconAndText = RemoteUtil.verifyConnection(state.credentials).toUIStatus()
      }

      override fun applyOnAWT(state: MyState) {
        // A null icon falls back to NO_ICON rather than leaving the label without an icon.
        status.icon = state.iconAndText.first ?: NO_ICON
        status.text = state.iconAndText.second
      }
    },
    { icon -> status.icon = icon }
  )
}

/**
 * The cast throws ClassCastException for any field that is not a JBTextField, and setEmptyText has
 * the same requirement.
 */
fun getEmptyText(textField: JTextField): String = (textField as JBTextField).emptyText.text

fun setEmptyText(textField: JTextField, text: String) {
  (textField as JBTextField).emptyText.text = text
}
