package com.intellij.database;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTableKey;
import com.intellij.database.model.serialization.YaDocument;
import com.intellij.database.model.serialization.YaElement;
import com.intellij.database.model.serialization.YaModel;
import com.intellij.database.model.serialization.YaSerializer;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DasUtil;
import com.intellij.host.HostProject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.intellij.database.DatabaseJobsTest.NAME;
import static com.intellij.database.DatabaseJobsTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Issue 22's jobs (schema editor, SQL generation, schema diff and migration, DDL data sources, YAML) on DatabaseJobsTest's servers. */
class SchemaJobsTest {
  @TempDir
  static Path config;
  @TempDir
  Path folder;
  private HostProject project;

  @BeforeAll
  static void databases() throws Exception {
    DatabaseJobsTest.config = config;
    DatabaseJobsTest.databases();
  }

  @AfterAll
  static void dropDatabases() throws Exception {
    DatabaseJobsTest.dropDatabases();
  }

  @AfterEach
  void close() {
    if (project != null) project.close();
  }

  /**
   * Job 5, the model's YAML: the introspected schemas of both data sources (tables, columns, keys, indexes, a foreign key), one
   * document each, written by YaSerializer: each document between explicit markers and tagged DOCUMENT, each element tagged with
   * its kind upper-cased, a leaf element on one line, a version as its text (quoted where it would read as a number). Read back,
   * the YAML gives the same documents. No file calls YaSerializer, so nothing reaches it from the start.
   */
  @Test
  void introspectedSchemasAreWrittenAsYamlAndReadBackEqual() throws Exception {
    project = DatabaseJobsTest.startWithBothDataSources(folder);
    YaModel model = new YaModel();
    for (String name : List.of("pg", "maria")) {
      run(project, "tree " + name);
      DbDataSource source = DbPsiFacade.getInstance(project).getDataSources().stream().filter(s -> s.getName().equals(name)).findFirst().orElseThrow();
      DasObject schema = DasUtil.dasTraverser().withRoots(source.getModel().getModelRoots()).traverse()
        .find(o -> o.getKind().code().equals("schema") && (o.getName().equals("public") || o.getName().equals(NAME)));
      Map<String, Object> properties = new LinkedHashMap<>(Map.of("dbms", source.getDbms().getName()));
      properties.put("version", ((LocalDataSource)source.getDelegateDataSource()).getVersion());
      model.getDocuments().add(new YaDocument(properties, element(schema)));
    }
    StringWriter text = new StringWriter();
    new YaSerializer().serialize$015_database(model, text);
    String yaml = text.toString();
    assertTrue(yaml.startsWith("--- !<DOCUMENT>\nProperties: {dbms: POSTGRES, version: '1"), yaml);
    for (String line : List.of("\nHead: !<SCHEMA>\n    Properties: {name: public}\n    Children:\n    - !<TABLE>\n        Properties: {name: items}\n",
                               "- !<COLUMN> {Properties: {name: id, type: int4, not-null: true}, Children: []}\n",
                               "- !<KEY> {Properties: {name: items_pkey, columns: [id]}, Children: []}\n", "- !<INDEX> {Properties: {name: items_name}, ",
                               "- !<FOREIGN_KEY> {Properties: {name: pets_ibfk_1}, ", "\n...\n--- !<DOCUMENT>\nProperties: {dbms: MARIA, version: 1")) {
      assertTrue(yaml.contains(line), line + " in\n" + yaml);
    }
    List<Object> read = new ArrayList<>();
    new Yaml(new YaConstructor()).loadAll(yaml).forEach(read::add);
    model.getDocuments().forEach(d -> d.getProperties().compute("version", (k, v) -> v.toString()));
    assertEquals(model.getDocuments(), read);
  }

  /** The model element of an introspected object and its children: its name, a column's type and nullability, a key's columns. */
  private static YaElement element(DasObject object) {
    Map<String, Object> properties = new LinkedHashMap<>(Map.of("name", object.getName()));
    if (object instanceof DasColumn column) {
      properties.put("type", column.getTypeName());
      properties.put("not-null", column.isNotNull());
    }
    if (object instanceof DasTableKey key) properties.put("columns", key.getColumnNames());
    List<YaElement> children = new ArrayList<>();
    for (DasObject child : object.getDasChildren(null)) children.add(element(child));
    return new YaElement(object.getKind().code(), properties, children);
  }

  /** Reads a DOCUMENT-tagged mapping back as a document and any other tagged mapping as an element of the lower-cased kind. */
  private static final class YaConstructor extends SafeConstructor {
    YaConstructor() {
      super(new LoaderOptions());
      yamlConstructors.put(null, new AbstractConstruct() {
        @Override
        @SuppressWarnings("unchecked")
        public Object construct(Node node) {
          Map<Object, Object> map = constructMapping((MappingNode)node);
          String tag = node.getTag().getValue();
          Map<String, Object> properties = (Map<String, Object>)(Map<?, ?>)map.get("Properties");
          return tag.equals("DOCUMENT") ? new YaDocument(properties, (YaElement)map.get("Head"))
                                        : new YaElement(tag.toLowerCase(), properties, (List<YaElement>)(List<?>)map.get("Children"));
        }
      });
    }
  }
}
