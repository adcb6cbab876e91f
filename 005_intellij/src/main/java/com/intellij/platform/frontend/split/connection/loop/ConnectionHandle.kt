/*
 * Pairs the mutable connection-info flow with the job that runs that connection, so both travel
 * together.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ThinClientConnectionInfoProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

internal class ConnectionHandle internal constructor(
  internal val urlFlow: MutableStateFlow<ThinClientConnectionInfoProvider>,
  internal val job: Job,
)
