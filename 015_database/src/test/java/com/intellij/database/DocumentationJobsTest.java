package com.intellij.database;

import com.intellij.database.settings.DatabaseSettings;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


import static com.intellij.database.DatabaseJobsTest.MARIA_URL;
import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.PG_URL;
import static com.intellij.database.DatabaseJobsTest.run;
import static com.intellij.database.DatabaseJobsTest.startWithBothDataSources;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Quick documentation of the explorer's objects, on DatabaseJobsTest's servers. */
class DocumentationJobsTest extends ServersTestBase {
  @BeforeAll
  static void documentedObjects() throws Exception {
    sql(PG_URL, "COMMENT ON TABLE items IS 'things we sell'", "INSERT INTO items VALUES (7, 'pen')",
        "CREATE FUNCTION twice(x int) RETURNS int LANGUAGE sql AS 'SELECT 2 * x'");
    sql(MARIA_URL, "ALTER TABLE owners COMMENT 'who owns'");
  }

  @AfterEach
  void slowDocumentationOff() {
    DatabaseSettings.getSettings().setLoadSlowDocumentation(false);
  }

  /**
   * Quick Documentation (the host's QuickJavaDoc on the explorer's selection, its DOCUMENTATION_TARGETS) shows what the registered
   * documentation delegates write: a table's and a column's path, comment and definition (columns with types, keys, comments; the
   * table's style sheet is no text: its header was wrapped in a second html tag), a routine's path, a view's query, a data source's
   * objects by kind, when a schema was introspected; with Show first rows in
   * documentation (Data Views) on, a table's first rows stay out in the free tier (viewing a table's data is a paid feature).
   */
  @Test
  void quickDocumentationShowsTheDefinitionOfTablesAndColumnsButNoRowsInTheFreeTier() {
    project = startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "tree maria");
    String table = documentation("pg/" + NAME + "/public/tables/items");
    assertTrue(table.contains("Table: items -- things we sell") && table.contains("create table public.items") &&
               table.contains("id int4 not null,") && table.contains("constraint items_pkey primary key (id)"), table);
    assertFalse(table.contains("border-collapse"), table);
    String column = documentation("pg/" + NAME + "/public/tables/items/columns/name\u2002text not null");
    assertTrue(column.contains("Table: items Column: name") && column.contains("name text not null"), column);
    assertTrue(documentation("pg/" + NAME + "/public/routines/twice").contains("Schema: public Routine: twice"));
    String maria = documentation("maria/" + NAME + "/tables/owners");
    assertTrue(maria.contains("Table: owners -- who owns") && maria.contains("primary key (id)"), maria);
    String view = documentation("pg/" + NAME + "/public/views/named");
    assertTrue(view.contains("-- auto-generated definition\ncreate view public.named as"), view);
    String dataSource = documentation("pg");
    assertTrue(dataSource.contains("PostgreSQL data source") && dataSource.contains("(ver. ") && dataSource.contains("1 table\n") && dataSource.contains("1 view"), dataSource);
    assertTrue(documentation("pg/" + NAME + "/public").contains("Schema public\nLast introspected on"));
    DatabaseSettings.getSettings().setLoadSlowDocumentation(true);
    String rows = documentation("pg/" + NAME + "/public/tables/items");
    assertTrue(rows.contains("create table public.items") && !rows.replaceAll("\\s+", " ").contains("7 pen"), rows);
  }

  private String documentation(String path) {
    run(project, "select Database " + path);
    assertTrue(run(project, "action QuickJavaDoc").contains("performed QuickJavaDoc"), path);
    return run(project, "popup").replaceAll("[ \t]+", " ");
  }
}
