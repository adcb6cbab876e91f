/*
 * Declares string constants naming help topics for the database dialogs, settings pages, tool
 * windows and editors, so callers refer to a topic by constant instead of repeating its literal
 * id. The interface has no methods, and each field is implicitly public, static and final.
 */
package com.intellij.database;

import org.jetbrains.annotations.NonNls;

public interface HelpID {
  @NonNls String DATA_SOURCES_AND_DRIVERS_DIALOG = "data.sources.and.drivers.dialog";
  @NonNls String MODIFY_TABLE_DIALOG = "reference.tools.datasource.table.modify";
  
  /**
   * Shares its id with DATA_SOURCES_AND_DRIVERS_DIALOG, so both constants open the same help
   * topic.
   */
  @NonNls String DATA_SOURCE_PROPERTIES = "data.sources.and.drivers.dialog";
  @NonNls String DRIVER_PROPERTIES = "reference.tools.datasource.properties";
  @NonNls String DDL_MAPPINGS_PROPERTIES = "data.sources.and.drivers.dialog.ddl.mappings";
  @NonNls String DATABASE_VIEW = "reference.tools.datasource";
  @NonNls String DATABASE_CONSOLE = "reference.runToolWindow.jdbcTab";
  @NonNls String TABLE_EDITOR = "reference.table.editor";

  @NonNls String DATABASE_QUERY_EXECUTION_SETTINGS = "preferences.database.queryExecution";
  @NonNls String DATABASE_OUTPUT_RESULTS_SETTINGS = "preferences.database.outputResults";
  @NonNls String DATABASE_VIEW_SETTINGS = "preferences.database.dataViews";
  @NonNls String DATABASE_USER_PARAMETERS_SETTINGS = "preferences.database.userParameters";
  @NonNls String DATABASE_OTHER_SETTINGS = "preferences.database.other";
  @NonNls String DATABASE_SQL_FILES_SETTINGS = "preferences.sql.files.settings";
  @NonNls String DATABASE_DIAGRAM = "reference.persistencediagram";
  @NonNls String EDIT_AS_TABLE_FORMAT_CONFIGURATION_DIALOG = "edit.as.table.format.configuration.dialog";
  @NonNls String IMPORT_TABLE_DIALOG = "import.table.dialog";
  @NonNls String IMPORT_FILE_FORMAT_DIALOG = "import.file.format.dialog";
  @NonNls String IMPORT_FILE_DIALOG = "import.file.dialog";
  /**
   * Unlike the other ids this one uses underscores and mixed case, so it must be kept exactly as
   * written.
   */
  @NonNls String FULL_TEXT_SEARCH_DIALOG = "Full_text_search_for_databases";

  @NonNls String DATASOURCE_TEMPLATE_CREATE = "data.source.templates.create";
}
