package com.intellij.database.model

import com.intellij.database.dataSource.getRealModelRoot
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement

/** The model object an element stands for: a data source's model root, or the element's delegate. */
fun DbElement.getBasicElement(): BasicElement? = if (this is DbDataSource) delegateDataSource.getRealModelRoot() else delegate as? BasicElement
