/*
 * Settings panel contract that copies fields to and from connection data, reports unsaved edits,
 * and reacts when a connection test finishes.
 */
package com.intellij.database.cloud.explorer

import javax.swing.JPanel

interface CloudConnectionUI {
  val component: JPanel

  fun saveFields(connectionData: CloudConnectionData)
  fun isModified(connectionData: CloudConnectionData): Boolean
  fun reset(connectionData: CloudConnectionData)
  fun onTestConnectionFinished() {}
}
