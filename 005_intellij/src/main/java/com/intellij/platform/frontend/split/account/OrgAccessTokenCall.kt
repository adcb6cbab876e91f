/*
 * Obtains an access token for a workspace and audience from the holder's account model, optionally
 * forcing reissue, and returns the converted result.
 */
package com.intellij.platform.frontend.split.account

import com.jetbrains.rd.ide.model.AccessTokenResultModel
import com.jetbrains.rd.ide.model.GetOrgAccessTokenParams
import com.jetbrains.rd.platform.codeWithMe.jba.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.await

internal class OrgAccessTokenCall(private val holder: AccountModelHolder) {
  suspend operator fun invoke(lifetime: Lifetime, params: GetOrgAccessTokenParams): AccessTokenResultModel {
    val future = holder.model.getOrgAccessToken(params.audience, params.workspaceId, params.forceTokenReissue)
    // A failed future rethrows its exception from await.
    return future.await().toModel()
  }
}
