package com.intellij.database.liveTemplates

import com.intellij.codeInsight.template.TemplateContextType

/** SQL templates' context (id SQL_QUERY), where the database context macros are accepted. */
open class SqlTemplateContextTypeCommon : TemplateContextType("SQL_QUERY", "SQL")
