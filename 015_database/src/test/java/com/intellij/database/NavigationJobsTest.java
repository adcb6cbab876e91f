package com.intellij.database;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import static com.intellij.database.DatabaseJobsTest.MARIA_URL;
import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.PASSWORD;
import static com.intellij.database.DatabaseJobsTest.PG_URL;
import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** From the program's start: full-text search, Find Usages, Go to Related and Go to Database Object (PostgreSQL and MariaDB). */
class NavigationJobsTest extends ServersTestBase {
  /**
   * Full-Text Search in the explorer's menu of a data source searches its tables' rows for the text the dialog takes: text columns
   * by LIKE, in any case unless Match case; with All columns also dates (as text) and numbers. The Find tool window lists each
   * table found with the number of its rows found.
   */
  @Test
  void fullTextSearchFindsATextInTheRowsOfBothServersTables() throws Exception {
    for (String url : List.of(PG_URL, MARIA_URL)) {
      try (Connection c = DriverManager.getConnection(url, NAME, PASSWORD); Statement s = c.createStatement()) {
        s.execute("CREATE TABLE notes (id int PRIMARY KEY, body varchar(40), born date)");
        s.execute("INSERT INTO notes VALUES (1, 'A Needle here', '2020-01-02'), (2, 'hay', '2021-03-04'), (3, 'more needles', NULL)");
      }
    }
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      run(project, "tree pg");
      run(project, "tree maria");
      run(project, "dialog Search for=needle; Search in=TEXT_COLUMNS; ok");
      run(project, "select Database pg -> DatabaseView.FullTextSearch");
      found("Occurrences of 'needle' in the database", "notes (2)");
      run(project, "dialog Search for=Needle; Match case=true; ok");
      run(project, "select Database maria -> DatabaseView.FullTextSearch");
      found("Occurrences of 'Needle' in the database", "notes (1)");
      run(project, "dialog Search for=2021; Match case=false; Search in=ALL_COLUMNS; ok");
      run(project, "select Database maria -> DatabaseView.FullTextSearch");
      found("Occurrences of '2021' in the database", "notes (1)");
    }
    finally {
      DatabaseJobsTest.dropTables("notes");
    }
  }

  /**
   * Find Usages of a table in the explorer lists what refers to it in the model (the views that read it, the foreign keys to it) in
   * the scope its dialog offers: All Places, or a data source's scope, outside of which nothing is found.
   */
  @Test
  void findUsagesOfATableListsTheViewsAndForeignKeysReferringToItInTheChosenScope() throws Exception {
    try (Connection c = DriverManager.getConnection(MARIA_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
      s.execute("CREATE VIEW titles AS SELECT title FROM owners");
    }
    try {
      project = DatabaseJobsTest.startWithBothDataSources(folder);
      run(project, "tree pg");
      run(project, "tree maria");
      run(project, "dialog Scope=All Places; ok");
      run(project, "select Database pg/" + NAME + "/public/tables/items");
      run(project, "action FindUsages");
      found("items", "named (public)");
      run(project, "dialog Scope=maria; ok");
      run(project, "select Database maria/" + NAME + "/tables/owners -> FindUsages");
      found("owners", "titles (" + NAME + ")");
      assertTrue(run(project, "toolwindow Find").contains("(pets)"));
      run(project, "dialog Scope=pg; ok");
      run(project, "action FindUsages");
      String shown = run(project, "toolwindow Find");
      assertFalse(shown.contains("titles") || shown.contains("(pets)"), shown);
    }
    finally {
      try (Connection c = DriverManager.getConnection(MARIA_URL, NAME, PASSWORD); Statement s = c.createStatement()) {
        s.execute("DROP VIEW titles");
      }
    }
  }

  /** Go to Related from a view lists the tables it reads, from a table what refers to it; choosing an item opens its editor. */
  @Test
  void goToRelatedFromAViewListsItsTablesAndOpensTheChosenOne() {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "select Database pg/" + NAME + "/public/views/named");
    run(project, "action GotoRelated");
    String popup = run(project, "popup");
    assertTrue(popup.contains("items (public)"), popup);
    assertTrue(run(project, "popup items (public)").contains("chose"));
    assertTrue(run(project, "editor 2000").contains("editor items"));
    run(project, "tree maria");
    run(project, "select Database maria/" + NAME + "/tables/owners");
    run(project, "action GotoRelated");
    popup = run(project, "popup");
    assertTrue(popup.contains("pets_ibfk_1 (pets), Referenced by"), popup);
  }

  /**
   * Go to Database Object lists the objects whose names hold the typed text, in any case (columns, keys and indexes only on their
   * category's command), and opens the chosen one; invoked again, it searches the data sources of the context (the explorer's
   * selection) only, and once more all of them.
   */
  @Test
  void goToDatabaseObjectFindsATableByPartOfItsNameAndOpensIt() {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    run(project, "tree pg");
    run(project, "tree maria");
    run(project, "select Database maria");
    run(project, "action GotoDatabaseObject");
    String items = "items (DDL) pg." + NAME + ".public";
    String found = run(project, "search TEM");
    assertTrue(found.contains(items) && !found.contains("items_name"), found);
    found = run(project, "search /indices tem");
    assertTrue(found.contains("items_name") && !found.contains(items), found);
    found = run(project, "search /columns id");
    assertTrue(found.contains("id (DDL) pg." + NAME + ".public.items") && found.contains("id (DDL) maria." + NAME + ".owners"), found);
    found = run(project, "search /schemas publ");
    assertTrue(found.contains("  public\n") && !found.contains(items), found);
    run(project, "action GotoDatabaseObject");
    found = run(project, "search tem");
    assertFalse(found.contains(items), found);
    run(project, "action GotoDatabaseObject");
    assertTrue(run(project, "search tem").contains(items));
    assertTrue(run(project, "popup " + items).contains("chose"));
    assertTrue(run(project, "editor 2000").contains("editor items"));
  }

  /** Waits until the Find tool window has the search's tab, and checks the tables listed. */
  private void found(String tab, String table) throws InterruptedException {
    String shown = "";
    for (int i = 0; i < 300 && !shown.contains(tab); i++) {
      Thread.sleep(100);
      shown = run(project, "toolwindow Find");
    }
    assertTrue(shown.contains(tab) && shown.contains(table), shown);
  }
}
