/*
 * Exposes an optional host and port that SSH panel creation receives.
 */
package com.intellij.database.dataSource

import com.intellij.database.dataSource.url.HostPort

interface DataSourceSshHostPortProvider {
  val hostPort: HostPort?
}
