/*
 * Turns lobby session tokens into a display name for the user and into UserInfo.
 */
package com.intellij.cwm.connection.lobby

import com.intellij.cwm.plugin.common.ui.UserInfo
import com.jetbrains.codeWithMe.lobby.SessionToken

/**
 * Both set gives "u (e@x)". With one set, email is preferred. With neither set, fixed fallback
 * text is returned.
 */
fun SessionToken.getUserMoniker() = if (email != null && username != null) "$username ($email)"
                                    else email ?: username ?: "Unknown (no email and username set in token)"

fun SessionToken.asUserInfo(): UserInfo = UserInfo(username, email, organization)
