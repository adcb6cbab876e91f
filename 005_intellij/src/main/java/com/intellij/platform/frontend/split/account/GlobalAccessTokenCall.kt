/*
 * Obtains a global access token for the requested audience from the holder's account model,
 * optionally forcing a new token to be issued.
 */
package com.intellij.platform.frontend.split.account

import com.jetbrains.rd.ide.model.AccessTokenResultModel
import com.jetbrains.rd.ide.model.GetGlobalAccessTokenParams
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.await

internal class GlobalAccessTokenCall(private val holder: AccountModelHolder) {
  suspend operator fun invoke(lifetime: Lifetime, params: GetGlobalAccessTokenParams): AccessTokenResultModel {
    val future = holder.model.getGlobalAccessToken(params.audience, params.forceTokenReissue)
    // The coroutine suspends on the future and converts the completed token into the result model.
    return future.await().toModel()
  }
}
