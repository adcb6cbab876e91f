/*
 * Returns the identity token currently held by the account model, possibly null.
 */
package com.intellij.platform.frontend.split.account

import kotlinx.coroutines.CoroutineScope

internal class IdTokenCall(private val holder: AccountModelHolder) {
  suspend operator fun invoke(scope: CoroutineScope): String? {
    return holder.model.idToken
  }
}
