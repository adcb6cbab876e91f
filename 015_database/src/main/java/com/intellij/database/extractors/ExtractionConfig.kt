// Stand-in for the data grid platform: what an extraction writes besides the values (the header of the column names, transposed).
package com.intellij.database.extractors

data class ExtractionConfig(@JvmField val addColumnHeader: Boolean = true, @JvmField val transposed: Boolean = false)

class ExtractionConfigBuilder {
  private var addColumnHeader = true
  private var transposed = false

  fun setAddColumnHeader(value: Boolean): ExtractionConfigBuilder = apply { addColumnHeader = value }
  fun setTransposed(value: Boolean): ExtractionConfigBuilder = apply { transposed = value }
  fun build(): ExtractionConfig = ExtractionConfig(addColumnHeader, transposed)
}

fun builder(): ExtractionConfigBuilder = ExtractionConfigBuilder()
