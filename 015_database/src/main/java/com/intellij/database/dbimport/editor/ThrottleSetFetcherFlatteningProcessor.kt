package com.intellij.database.dbimport.editor

// Flattens each fetched chunk of rows into one sequence and hands it to the processor.
class ThrottleSetFetcherFlatteningProcessor(
  private val processor: suspend (Sequence<Any?>) -> Unit
) : suspend (Sequence<Iterable<Any?>>) -> Unit {
  override suspend fun invoke(data: Sequence<Iterable<Any?>>) {
    // Sequence flatMap is lazy, so chunks are only pulled and flattened as the processor iterates
    // the result.
    processor(data.flatMap(ThrottleSetProcessorThrottleSetFetcherFetchDataFlatClosure2x1))
  }
}
