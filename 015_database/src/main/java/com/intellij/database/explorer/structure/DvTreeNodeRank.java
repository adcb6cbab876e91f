package com.intellij.database.explorer.structure;

/** What a node of the explorer's tree stands for, as the actions see it. */
public enum DvTreeNodeRank {
  /** A data source. */
  TL_ROOT,
  /** A folder of data sources. */
  TL_FOLDER,
  /** A database or a schema. */
  TL_NAMESPACE,
  /** A group of objects of one kind. */
  TL_FAMILY,
  /** An object. */
  TL_ELEMENT,
  /** Something outside the data sources: a query file, a scratch. */
  TL_EXTERNAL,
  TL_UNKNOWN
}
