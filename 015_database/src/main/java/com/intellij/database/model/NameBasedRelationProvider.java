/*
 * Suggests foreign-key relations that no real key declares by turning each column name into a
 * table pattern and a column pattern through user rules, then looking for tables and columns whose
 * names fit. getForeignKeys takes the compiled rules from the application-level
 * NameBasedRelationSettings. It builds one FkSearchQuery for each column and rule pair that yields
 * a valid lookup, then checks candidate tables and their columns against those queries. Each hit
 * becomes an ExtraRelationWithColumns that ties the source column to one referenced column. Rules
 * are stored as a sorted set of Rule pairs and compiled lazily into a cache that setFkRules
 * clears.
 */
package com.intellij.database.model;

import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.StringPattern;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NameBasedRelationProvider implements ModelRelationManager.ModelRelationProvider {
  public static final String ID = "ByName";

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public @NotNull JBIterable<DasForeignKey> getForeignKeys(@Nullable Project project, @NotNull DasTable table, @Nullable DasTable target) {
    // When no rule compiles there is nothing to search for, so the table's columns are never read.
    JBIterable<Pair<Pattern, String>> matches = JBIterable.from(NameBasedRelationSettings.getInstance().getCompiledRules());
    if (matches.isEmpty()) return JBIterable.empty();
    // collect() builds the queries once and reuses them for every candidate table; a column yields
    // no query when a rule does not match its name or its lookup is invalid.
    JBIterable<FkSearchQuery> queries = DasUtil.getColumns(table).
      flatten(column -> matches.filterMap(__ -> FkSearchQuery.create(table, column, __.first, __.second))).collect();
    if (queries.isEmpty()) return JBIterable.empty();
    JBIterable<DasTable> tables;
    // Without a given target, every table under the same parent is a candidate, including the
    // source table, so self-references are found; a table with no parent can only point at itself.
    if (target == null) {
      DasObject parent = table.getDasParent();
      tables = parent == null ? JBIterable.of(table) : parent.getDasChildren(null).filter(DasTable.class);
    }
    else {
      tables = JBIterable.of(target);
    }
    return tables.transform(DbSqlUtilCore.checkCancelled(100)).flatten(tgt -> {
      JBIterable<FkSearchQuery> acceptable = queries.filter(query -> query.matches(tgt)).collect();
      // A fresh accumulator is made per target column. Queries arrive grouped by source column, so
      // when several rules of one source column match the same target column, only the first in
      // rule order makes a relation.
      return acceptable.isEmpty()? JBIterable.empty() : DasUtil.getColumns(tgt).flatten(column-> acceptable.filterMap(new NotNullAccumulator<FkSearchQuery, FkSearchQuery.ExtraRelationWithColumns>() {
        @Override
        public FkSearchQuery.ExtraRelationWithColumns fun(FkSearchQuery.ExtraRelationWithColumns prev, FkSearchQuery q) {
          // prev is the last relation made for this target column; a query from the same source
          // column is dropped rather than adding a duplicate.
          if (prev != null && prev.getColumn() == q.myCol) return null;
          return q.matches(column) ? q.createFk(tgt, column) : null;
        }
      }));
    });
  }

  private static @NotNull Matcher createMatcher(@NotNull Pattern pat, @NotNull String name) {
    return pat.matcher(StringPattern.newBombedCharSequence(name));
  }

  // Hands the last non-null result back in as "previous" on the next call.
  private abstract static class NotNullAccumulator<S, T> extends JBIterable.SFun<S, T> {
    /**
     * Starts null, so the first item sees no previous result; null results leave it unchanged.
     */
    private T prev;

    @Override
    public T fun(S item) {
      T res = fun(prev, item);
      if (res != null) prev = res;
      return res;
    }

    public abstract T fun(T previous, S item);
  }

  public static final class FkSearchQuery {
    private final DasTable myTable;
    private final DasColumn myCol;
    private final Pattern myTableLookup;
    private final Pattern myColLookup;

    private FkSearchQuery(DasTable table, DasColumn col, Pattern tableLookup, Pattern colLookup) {
      myTable = table;
      myCol = col;
      myTableLookup = tableLookup;
      myColLookup = colLookup;
    }

    /**
     * Cheap pre-filter on the table name only, applied before any of refTable's columns are
     * scanned.
     */
    private boolean matches(@NotNull DasTable refTable) {
      String tab = refTable.getName();
      if (!matchesTable(myTableLookup, tab)) return false;
      return true;
    }

    // True when the column matches and no existing foreign key already describes this relation.
    private boolean matches(@NotNull DasColumn refCol) {
      String col = refCol.getName();
      if (!matchesColumn(myColLookup, col)) return false;
      DasTable refTable = refCol.getTable();
      String tab = DasUtil.getName(refTable);
      // Only single-column keys from myCol to exactly refCol on the same referenced table count as
      // already describing the relation.
      return DasUtil.getForeignKeys(myTable).filter(key -> {
        return Objects.equals(key.getRefTableName(), tab) &&
               JBIterable.from(key.getColumnsRef().resolveObjects()).single() == myCol &&
               key.getRefTable() == refTable &&
               JBIterable.from(key.getRefColumns().resolveObjects()).single() == refCol;
      }).isEmpty();
    }

    /**
     * Also tries the singular form when unpluralize gives a different word, so a lookup of user
     * can fit a table named users as well as user.
     */
    public static boolean matchesTable(Pattern lookup, String tab) {
      if (createMatcher(lookup, tab).matches()) return true;
      String single = StringUtil.unpluralize(tab);
      if (single != null && !single.equals(tab) && createMatcher(lookup, single).matches()) return true;
      return false;
    }

    public static boolean matchesColumn(Pattern lookup, String col) {
      return createMatcher(lookup, col).matches();
    }

    /**
     * Any IllegalArgumentException, such as a PatternSyntaxException from compiling a lookup or a
     * missing separator, drops this column and rule pair instead of failing the whole search.
     */
    private static @Nullable FkSearchQuery create(DasTable table, DasColumn col, Pattern pat, String repl) {
      String name = col.getName();
      try {
        Pair<String, String> lookup = buildLookup(pat, repl, name);
        return lookup == null ? null : new FkSearchQuery(table, col, Pattern.compile(lookup.first), Pattern.compile(lookup.second));
      }
      catch (IllegalArgumentException e) {
        return null;
      }
    }

    /**
     * Worked example with the default rule: user_id matches (.*)_(?i)id. The replacement string
     * $1\\.(?i)id becomes user\.(?i)id because appendReplacement turns the doubled backslash into
     * one. Splitting at \. gives table lookup user and column lookup (?i)id.
     */
    public static Pair<String, String> buildLookup(Pattern pat, String repl, String name) {
      Matcher matcher = createMatcher(pat, name);
      if (!matcher.matches()) return null;
      // matches() covered the whole name, so appendReplacement writes only the replacement, with
      // no prefix, and no appendTail is needed.
      StringBuilder buf = new StringBuilder();
      matcher.appendReplacement(buf, repl);
      // Text before the first backslash-dot is the table lookup; text after those two characters
      // is the column lookup.
      int i = buf.indexOf("\\.");
      if (i == -1) throw new IllegalArgumentException("Lookup should contain \\.");
      return Pair.create(buf.substring(0, i), buf.substring(i + 2));
    }

    private @NotNull ExtraRelationWithColumns createFk(@NotNull DasTable refTable, @NotNull DasColumn refColumn) {
      return new ExtraRelationWithColumns(refTable, refColumn);
    }

    /**
     * The source table and column come from the enclosing query; only the referenced column is
     * stored here.
     */
    private class ExtraRelationWithColumns extends ModelRelationManager.ExtraRelation {
      private final @NotNull DasColumn myRefColumn;

      private ExtraRelationWithColumns(@NotNull DasTable refTable, @NotNull DasColumn refColumn) {
        super(myTable, refTable);
        myRefColumn = refColumn;
      }

      @Override
      public String getProviderId() {
        return ID;
      }

      @Override
      public @NotNull MultiRef<? extends DasTypedObject> getRefColumns() {
        return DasUtil.asRef(Collections.singleton(myRefColumn));
      }

      @Override
      public @NotNull MultiRef<? extends DasTypedObject> getColumnsRef() {
        return DasUtil.asRef(Collections.singleton(getColumn()));
      }

      private DasColumn getColumn() {
        return myCol;
      }
    }
  }

  /**
   * Application-wide service persisted to editor.xml; getState hands out the instance itself, and
   * loadState copies the loaded bean's fields into it.
   */
  @State(name = "NameBasedRelationSettings", category = SettingsCategory.CODE, storages = @Storage("editor.xml"))
  public static final class NameBasedRelationSettings implements PersistentStateComponent<NameBasedRelationSettings> {
    @Tag("FK_RULES")
    @XCollection(elementName = "fk-rules")
    private Set<Rule> myFkRules = new TreeSet<>(Collections.singleton(new Rule("(.*)_(?i)id", "$1\\\\.(?i)id")));
    @Transient
    private List<Pair<Pattern, String>> myCompiledRules = null;

    public static NameBasedRelationSettings getInstance() {
      return ApplicationManager.getApplication().getService(NameBasedRelationSettings.class);
    }

    @Override
    public NameBasedRelationSettings getState() {
      return this;
    }

    @Override
    public void loadState(@NotNull NameBasedRelationSettings state) {
      XmlSerializerUtil.copyBean(state, this);
    }

    public void setFkRules(Set<Rule> rules) {
      // An equal set keeps the cache; a real change drops it so the next getCompiledRules call
      // recompiles.
      if (rules.equals(myFkRules)) return;
      myFkRules = rules;
      myCompiledRules = null;
    }

    public Set<Rule> getFkRules() {
      return myFkRules;
    }

    /**
     * Compiled once per rule set. Rules with an empty side or an invalid regex are left out
     * silently, so one bad rule does not disable the others.
     */
    public List<Pair<Pattern, String>> getCompiledRules() {
      if (myCompiledRules == null) {
        List<Pair<Pattern, String>> res = new ArrayList<>(myFkRules.size());
        for (Rule rule : myFkRules) {
          try {
            ContainerUtil.addIfNotNull(res, compile(rule));
          }
          catch (PatternSyntaxException ignored) {
          }
        }
        myCompiledRules = res;
      }
      return myCompiledRules;
    }

    public static @Nullable Pair<Pattern, String> compile(Rule rule) {
      if (StringUtil.isEmpty(rule.match) || StringUtil.isEmpty(rule.replace)) {
        return null;
      }

      Pattern pattern = Pattern.compile(rule.match);
      return Pair.create(pattern, rule.replace);
    }
  }


  /**
   * Ordered by match text, then by replace text, so the set treats two rules as equal only when
   * both parts are equal.
   */
  public static class Rule implements Comparable<Rule> {
    @Attribute("MATCH")
    public @NotNull String match;
    @Attribute("REPLACE")
    public @NotNull String replace;

    /**
     * No-arg form for the XML serializer; its empty fields make compile return null until they are
     * filled.
     */
    public Rule() {
      this("", "");
    }

    public Rule(@NotNull String match, @NotNull String replace) {
      this.match = match;
      this.replace = replace;
    }

    @Override
    public int compareTo(@NotNull Rule o) {
      int res = Comparing.compare(match, o.match);
      if (res != 0) return res;
      return Comparing.compare(replace, o.replace);
    }
  }
}
