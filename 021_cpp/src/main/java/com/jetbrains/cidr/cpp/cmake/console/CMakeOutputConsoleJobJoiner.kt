/*
 * Flow collector that joins each emitted job, so collection ends only after every emitted job
 * completes.
 */
package com.jetbrains.cidr.cpp.cmake.console

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

internal object CMakeOutputConsoleJobJoiner : FlowCollector<Job> {
  override suspend fun emit(value: Job) {
    value.join()
  }
}
