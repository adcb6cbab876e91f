/*
 * Builds an element's text by having DatabaseDefinitionHelper write its definition into a new
 * StringBuilder.
 */
package com.intellij.database.psi

import com.intellij.database.util.DatabaseDefinitionHelper

class DbElementTextProviderImpl : DbElementTextProvider {
  override fun getText(element: DbElement) = DatabaseDefinitionHelper.generateDefinition(element, StringBuilder()).toString()
}
