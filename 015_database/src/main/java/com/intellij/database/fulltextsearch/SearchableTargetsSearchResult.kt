/*
 * Result of probing tables for searchable units; UNKNOWN means the check limit cut the probe
 * short.
 */
package com.intellij.database.fulltextsearch

enum class SearchableTargetsSearchResult {
  FOUND, NOT_FOUND, UNKNOWN
}
