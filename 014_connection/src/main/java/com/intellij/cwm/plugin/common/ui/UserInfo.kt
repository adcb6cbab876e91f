package com.intellij.cwm.plugin.common.ui

/**
 * Who a session token was issued to, as far as the lobby said.
 */
data class UserInfo(val username: String?, val email: String?, val organization: String?)
