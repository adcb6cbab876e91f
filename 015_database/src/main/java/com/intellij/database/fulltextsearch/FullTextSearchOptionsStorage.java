/*
 * Persists full-text search options in the application-level PropertiesComponent and reads each
 * one back separately. Every getter falls back to a default when its key is absent. store writes
 * all five values at once. The getters are independent, so callers assemble a new
 * FullTextSearchOptions from them.
 */
package com.intellij.database.fulltextsearch;

import com.intellij.ide.util.PropertiesComponent;

import org.jetbrains.annotations.NotNull;

public final class FullTextSearchOptionsStorage {

  private static final String MAX_NUM_OF_FETCHED_ROWS_KEY = "fts_max_num_of_fetched_rows";
  private static final String LOCATION_KEY = "fts_location";
  private static final String SEARCH_SCOPE_KEY = "fts_scope_target";
  private static final String MATCH_CASE_KEY = "fts_match_case";
  private static final String TEXT_KEY = "fts_text";

  /**
   * Each setValue call with a default removes the key when the value equals that default. For
   * example, a limit of 10 or location CONTAINS leaves no entry, and the getters then return that
   * same default. Enums are written by name().
   */
  public static void store(@NotNull FullTextSearchOptions options) {
    final PropertiesComponent props = PropertiesComponent.getInstance();
    props.setValue(MAX_NUM_OF_FETCHED_ROWS_KEY, options.getMaxNumOfFetchedRows(), FullTextSearchOptions.DEFAULT_MAX_NUM_OF_FETCHED_ROWS);
    props.setValue(LOCATION_KEY, options.getLocation().name(), FullTextSearchOptions.DEFAULT_LOCATION.name());
    props.setValue(SEARCH_SCOPE_KEY, options.getSearchScope().name(), FullTextSearchOptions.DEFAULT_SEARCH_SCOPE.name());
    props.setValue(MATCH_CASE_KEY, options.isMatchCase(), FullTextSearchOptions.DEFAULT_MATCH_CASE);
    props.setValue(TEXT_KEY, options.getText(), "");
  }

  /**
   * An absent key reads as the empty string, matching what store removes.
   */
  public static String getText() {
    return PropertiesComponent.getInstance().getValue(TEXT_KEY, "");
  }

  public static int getMaxNumOfFetchedRows() {
    return PropertiesComponent.getInstance().getInt(MAX_NUM_OF_FETCHED_ROWS_KEY, FullTextSearchOptions.DEFAULT_MAX_NUM_OF_FETCHED_ROWS);
  }

  /**
   * A missing key and a name that matches no constant both yield CONTAINS, so a stale setting
   * never throws.
   */
  public static FullTextSearchOptions.Location getLocation() {
    final String locationName = PropertiesComponent.getInstance().getValue(LOCATION_KEY);
    if (locationName == null) {
      return FullTextSearchOptions.DEFAULT_LOCATION;
    }
    try {
      return FullTextSearchOptions.Location.valueOf(locationName);
    }
    catch (IllegalArgumentException ignored) {
      return FullTextSearchOptions.DEFAULT_LOCATION;
    }
  }

  /**
   * Same fallback as getLocation, ending in ALL_COLUMNS for a missing or unknown name.
   */
  public static FullTextSearchOptions.SearchScope getSearchTarget() {
    final String searchTargetName = PropertiesComponent.getInstance().getValue(SEARCH_SCOPE_KEY);
    if (searchTargetName == null) {
      return FullTextSearchOptions.DEFAULT_SEARCH_SCOPE;
    }
    try {
      return FullTextSearchOptions.SearchScope.valueOf(searchTargetName);
    }
    catch (IllegalArgumentException ignored) {
      return FullTextSearchOptions.DEFAULT_SEARCH_SCOPE;
    }
  }

  public static boolean getMatchCase() {
    return PropertiesComponent.getInstance().getBoolean(MATCH_CASE_KEY, FullTextSearchOptions.DEFAULT_MATCH_CASE);
  }
}
