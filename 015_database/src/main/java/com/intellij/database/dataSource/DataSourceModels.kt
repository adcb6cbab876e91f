package com.intellij.database.dataSource

import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicRoot

/** The root of the data source's loaded model (none while no model is loaded). */
fun RawDataSource?.getRealModelRoot(): BasicRoot? = if (this != null && isModelLoaded) (model as? BasicModel)?.root else null
