package app.layout.organic;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * A key mapper that marks every key not flagged by the subset data provider
 * as "nonfixed".
 */
class NonFixedMapper extends AbstractFilter {
	private final Attributes subsetDataProvider;
	private final OrganicLayout owner;

  NonFixedMapper(OrganicLayout owner, Attributes subsetDataProvider) {
    this.owner = owner;
    this.subsetDataProvider = subsetDataProvider;
  }

  public Object get(Object key) {
    // Keys flagged true by the subset provider map to null; every other key gets the "nonfixed"
    // marker.
    if (!subsetDataProvider.getBool(key)) {
      return "nonfixed";
    } else {
      return null;
    }
  }
}
