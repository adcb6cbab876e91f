/*
 * Starts a login session on the holder's account model and waits for it to complete, then converts
 * the session's outcome into the result model.
 */
package com.intellij.platform.frontend.split.account

import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.ide.model.LoginParams
import com.jetbrains.rd.ide.model.LoginResultModel
import com.jetbrains.rd.platform.codeWithMe.jba.fromModel
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.await

internal class LoginSessionCall(private val holder: AccountModelHolder) {
  suspend operator fun invoke(lifetime: Lifetime, params: LoginParams): LoginResultModel {
    (holder.model.startLoginSession(params.loginMode.fromModel(), params.authProviderId, emptyMap()) as AutoCloseable).use {
      val loginSession = it as JBAccountInfoService.LoginSession
      // The coroutine suspends until the session reports completion.
      return loginSession.onCompleted().await().toModel()
    }
  }
}
