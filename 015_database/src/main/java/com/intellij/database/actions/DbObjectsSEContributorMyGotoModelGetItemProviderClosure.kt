package com.intellij.database.actions

import com.intellij.database.util.DbObjectCategory
import com.intellij.ide.util.gotoByName.ContributorsBasedGotoByModel
import com.intellij.ide.util.gotoByName.DefaultChooseByNameItemProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor

/**
 * The item provider of the database tab's model: a pattern that starts with a command ("/tables foo", "/db.tables foo",
 * "/db foo") searches the rest, the category command keeping the model's objects to that category.
 */
internal class DbObjectsSEContributorMyGotoModelGetItemProviderClosure(
  context: PsiElement?,
  private val myModel: DbObjectsSEContributor.MyGotoModel
) : DefaultChooseByNameItemProvider(context) {

  override fun filterElements(base: ContributorsBasedGotoByModel, pattern: String, scope: GlobalSearchScope, consumer: Processor<Any>): Boolean {
    val (category, rest) = DbObjectsSEContributor.findCategory(pattern) ?: (null to pattern)
    if (category != null) {
      myModel.myContributor.myCatFilter = { DbObjectCategory.detect(it.kind) == category }
    }
    return super.filterElements(base, rest, scope, consumer)
  }
}
