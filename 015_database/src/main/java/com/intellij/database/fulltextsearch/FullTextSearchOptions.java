/*
 * Holds one immutable set of full-text search parameters: the text, case matching, which columns
 * to search, where the text must occur, and how many rows to fetch. It also holds the defaults
 * used when nothing is stored. SearchScope maps a choice of columns to the operand types it
 * covers, and Location maps a match position to a LikeOpType. Both carry localized display names
 * from DatabaseBundle.
 */
package com.intellij.database.fulltextsearch;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.data.types.OperandType;
import com.intellij.database.data.types.domain.LikeOpType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FullTextSearchOptions {

  /**
   * FullTextSearchOptionsStorage falls back to these defaults when a key is absent, or, for the
   * two enums, when the key holds an unknown name.
   */
  public static final int DEFAULT_MAX_NUM_OF_FETCHED_ROWS = 10;
  public static final Location DEFAULT_LOCATION = Location.CONTAINS;
  public static final SearchScope DEFAULT_SEARCH_SCOPE = SearchScope.ALL_COLUMNS;
  public static final boolean DEFAULT_MATCH_CASE = false;

  /**
   * All fields are final, so a changed search needs a new instance.
   */
  private final String myText;
  private final boolean myMatchCase;
  private final SearchScope mySearchScope;
  private final Location myLocation;
  private final int myMaxNumOfFetchedRows;

  public FullTextSearchOptions(@NotNull String text,
                               boolean matchCase,
                               @NotNull SearchScope searchScope,
                               @NotNull Location location,
                               int maxNumOfFetchedRows) {
    myText = text;
    myMatchCase = matchCase;
    mySearchScope = searchScope;
    myLocation = location;
    myMaxNumOfFetchedRows = maxNumOfFetchedRows;
  }

  public @NotNull String getText() {
    return myText;
  }

  public int getMaxNumOfFetchedRows() {
    return myMaxNumOfFetchedRows;
  }

  public @NotNull Location getLocation() {
    return myLocation;
  }

  public @NotNull SearchScope getSearchScope() {
    return mySearchScope;
  }

  public boolean isMatchCase() {
    return myMatchCase;
  }

  /**
   * Each scope lists the operand types of the columns it searches. TEXT_COLUMNS covers indexed and
   * plain text, INDEXED_COLUMNS only indexed text, NUMERIC_COLUMNS only numbers, and ALL_COLUMNS
   * all four types. The storage persists constant names rather than display names, so renaming a
   * constant makes stored choices fall back to ALL_COLUMNS.
   */
  public enum SearchScope {
    TEXT_COLUMNS(DatabaseBundle.message("FullTextSearch.text.columns"), Arrays.asList(OperandType.INDEXED_TEXT, OperandType.TEXT)),
    INDEXED_COLUMNS(DatabaseBundle.message("FullTextSearch.fts.text.columns"), Collections.singletonList(OperandType.INDEXED_TEXT)),
    NUMERIC_COLUMNS(DatabaseBundle.message("FullTextSearch.numeric.columns"), Collections.singletonList(OperandType.NUMBER)),
    ALL_COLUMNS(DatabaseBundle.message("FullTextSearch.all.columns"),
                Arrays.asList(OperandType.INDEXED_TEXT, OperandType.NUMBER, OperandType.OTHER, OperandType.TEXT));

    /**
     * Localized label, fetched once during enum initialization and not refreshed afterwards.
     */
    private final String myName;

    private final List<OperandType> myTypes;

    SearchScope(@NotNull String name, List<OperandType> types) {
      myName = name;
      myTypes = types;
    }

    public @NotNull String getName() {
      return myName;
    }

    /**
     * Returns the list held by the constant itself. None of these lists accept adding or removing
     * elements, and the singleton lists reject set as well.
     */
    public @NotNull List<OperandType> getTypes() {
      return myTypes;
    }
  }

  /**
   * Where the text must occur within a value, each position paired with the LikeOpType that
   * getLikeOpType returns; LIKE_PATTERN pairs with CUSTOM_LIKE_PATTERN. As with SearchScope,
   * stored values are constant names, so renaming a constant resets stored choices to CONTAINS.
   */
  public enum Location {
    CONTAINS(DatabaseBundle.message("FullTextSearch.contains"), LikeOpType.CONTAINS),
    STARTS_WITH(DatabaseBundle.message("FullTextSearch.starts.with"), LikeOpType.STARTS_WITH),
    ENDS_WITH(DatabaseBundle.message("FullTextSearch.ends.with"), LikeOpType.ENDS_WITH),
    MATCHES(DatabaseBundle.message("FullTextSearch.matches"), LikeOpType.MATCHES),
    LIKE_PATTERN(DatabaseBundle.message("FullTextSearch.like.pattern"), LikeOpType.CUSTOM_LIKE_PATTERN);

    private final String myName;
    private final LikeOpType myType;

    Location(@NotNull String name, @NotNull LikeOpType type) {
      myName = name;
      myType = type;
    }

    public @NotNull String getName() {
      return myName;
    }

    public LikeOpType getLikeOpType() {
      return myType;
    }
  }

  /**
   * Enums print by their constant names. Default options with text foo give
   * FullTextSearchOptions(text: foo, maxNumOfFetchedRows: 10, target: ALL_COLUMNS, location:
   * CONTAINS, match-case: false).
   */
  @Override
  public String toString() {
    return String.format("%s(text: %s, maxNumOfFetchedRows: %d, target: %s, location: %s, match-case: %b)",
                         FullTextSearchOptions.class.getSimpleName(),
                         myText,
                         myMaxNumOfFetchedRows,
                         mySearchScope,
                         myLocation,
                         myMatchCase);
  }
}
