package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import org.ixbetec.lang.core.psi.RsLitExpr

class ReqwestUrlReferenceContributor : PsiReferenceContributor() {

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // One provider serves literals matching any of the three patterns: client HTTP-method calls,
    // client request calls, or the free get call.
    registrar.registerReferenceProvider(
      PlatformPatterns.psiElement(RsLitExpr::class.java).andOr(
        PlatformPatterns.psiElement(RsLitExpr::class.java).andOr(HTTP_METHOD_URL_PATTERN, REQUEST_URL_PATTERN),
        FREE_GET_URL_PATTERN
      ),
      ReqwestUrlReferenceProvider(),
      -100.0
    )
  }
}
