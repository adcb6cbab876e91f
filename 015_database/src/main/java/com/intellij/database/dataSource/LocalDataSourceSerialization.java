package com.intellij.database.dataSource;

import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The files of a data source storage: dataSources.xml holds the settings that may be shared (driver, URL, options),
 * dataSources.local.xml what belongs to this user and machine (user name, password storage, the versions last seen).
 */
public final class LocalDataSourceSerialization {
  static final String SHARED_FILE = "dataSources.xml";
  static final String LOCAL_FILE = "dataSources.local.xml";

  private LocalDataSourceSerialization() {
  }

  public static @NotNull List<LocalDataSource> read(@NotNull Path dir) {
    Element shared = component(dir.resolve(SHARED_FILE));
    if (shared == null) return new ArrayList<>();
    return read(shared, component(dir.resolve(LOCAL_FILE)));
  }

  /** The data sources of a shared settings component, with what the local one adds to them. */
  private static @NotNull List<LocalDataSource> read(@NotNull Element shared, @Nullable Element localComponent) {
    List<LocalDataSource> result = new ArrayList<>();
    Map<String, Element> local = new LinkedHashMap<>();
    if (localComponent != null) {
      for (Element e : children(localComponent, "data-source")) local.put(e.getAttribute("uuid"), e);
    }
    for (Element e : children(shared, "data-source")) {
      LocalDataSource ds = new LocalDataSource();
      ds.setUniqueId(e.getAttribute("uuid"));
      ds.setName(e.getAttribute("name"));
      ds.setGroupName(e.hasAttribute("group") ? e.getAttribute("group") : null);
      ds.setReadOnly(Boolean.parseBoolean(e.getAttribute("read-only")));
      ds.setComment(text(e, "comment"));
      String driverRef = text(e, "driver-ref");
      ds.setDatabaseDriver(driverRef == null ? null : DatabaseDriverManager.getInstance().getDriver(driverRef));
      ds.setDriverClass(text(e, "jdbc-driver"));
      ds.setUrl(text(e, "jdbc-url"));
      ds.setAutoSynchronize(!"false".equals(text(e, "synchronize")));
      ds.setAutoCommit(!"false".equals(text(e, "auto-commit")));
      ds.setInitScript(text(e, "init-script"));
      ds.setWorkingDir(text(e, "working-dir"));
      for (Element ssl : children(e, "ssl-config")) {
        DataSourceSslConfiguration cfg = new DataSourceSslConfiguration(
          Boolean.parseBoolean(ssl.getAttribute("enabled")),
          ssl.hasAttribute("mode") ? com.intellij.database.remote.jdbc.helpers.JdbcSettings.SslMode.valueOf(ssl.getAttribute("mode"))
                                   : com.intellij.database.remote.jdbc.helpers.JdbcSettings.SslMode.REQUIRE);
        cfg.myCaCertPath = text(ssl, "ca-cert");
        cfg.myClientCertPath = text(ssl, "client-cert");
        cfg.myClientKeyPath = text(ssl, "client-key");
        ds.setSslCfg(cfg);
      }
      for (Element ssh : children(e, "ssh-properties")) {
        DataSourceSshTunnelConfiguration cfg = new DataSourceSshTunnelConfiguration();
        cfg.myEnabled = Boolean.parseBoolean(ssh.getAttribute("enabled"));
        cfg.myHost = text(ssh, "host");
        String port = text(ssh, "port");
        if (port != null) cfg.myPort = Integer.parseInt(port);
        cfg.myUser = text(ssh, "user");
        String localPort = text(ssh, "local-port");
        if (localPort != null) cfg.myLocalPort = Integer.parseInt(localPort);
        ds.setSshConfiguration(cfg);
      }
      for (Element p : children(e, "driver-properties")) {
        for (Element prop : children(p, "property")) ds.getDriverProperties().put(prop.getAttribute("name"), prop.getAttribute("value"));
      }
      for (Element layout : children(e, "layout-configuration")) ds.getLayoutConfigurations().put(layout.getAttribute("key"), layout.getTextContent());
      Element l = local.get(ds.getUniqueId());
      if (l != null) {
        ds.setUsername(text(l, "user-name"));
        String scope = text(l, "schema-pattern");
        if (scope != null) ds.setIntrospectionScope(com.intellij.database.util.TreePattern.parse(scope, !com.intellij.database.Dbms.MYSQL_LIKE.contains(ds.getDbms())));
        String storage = text(l, "secret-storage");
        if (storage != null) ds.setPasswordStorage(LocalDataSource.Storage.valueOf(storage));
        for (Element prop : children(l, "property")) ds.setAdditionalProperty(prop.getAttribute("name"), prop.getAttribute("value"));
        for (Element info : children(l, "database-info")) {
          if (!info.getAttribute("version").isEmpty()) ds.setVersion(Version.of(info.getAttribute("version")));
          ds.setDriverVersion(info.hasAttribute("driver-version") ? info.getAttribute("driver-version") : null);
          if (info.hasAttribute("dbms")) {
            com.intellij.database.Dbms dbms = com.intellij.database.Dbms.byName(info.getAttribute("dbms"));
            if (dbms != null) ds.getInfo().setDbms(dbms);
          }
        }
      }
      result.add(ds);
    }
    return result;
  }

  public static void write(@NotNull Path dir, @NotNull List<LocalDataSource> dataSources) {
    Document[] docs = documents(dataSources);
    save(docs[0], dir.resolve(SHARED_FILE));
    save(docs[1], dir.resolve(LOCAL_FILE));
  }

  /**
   * The settings of data sources as one text, for the clipboard: a {@code data-sources} element holding the shared and the
   * local file's contents. Passwords stay in the credential store.
   */
  static @NotNull String toText(@NotNull List<LocalDataSource> dataSources) {
    Document[] docs = documents(dataSources);
    Document doc = newDocument();
    Element root = doc.createElement(SETTINGS_ROOT);
    doc.appendChild(root);
    for (Document d : docs) root.appendChild(doc.importNode(d.getDocumentElement(), true));
    StringWriter out = new StringWriter();
    transform(doc, new StreamResult(out));
    return out.toString();
  }

  /** The data sources of a text that {@link #toText} made, or null when the text is no such settings. */
  static @Nullable List<LocalDataSource> fromText(@NotNull String text) {
    Element root;
    try {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text.trim()))).getDocumentElement();
    }
    catch (Exception e) {
      return null;
    }
    if (!root.getTagName().equals(SETTINGS_ROOT)) return null;
    List<Element> projects = children(root, "project");
    if (projects.isEmpty()) return null;
    List<Element> shared = children(projects.get(0), "component");
    if (shared.isEmpty()) return null;
    List<Element> local = projects.size() < 2 ? List.of() : children(projects.get(1), "component");
    return read(shared.get(0), local.isEmpty() ? null : local.get(0));
  }

  private static final String SETTINGS_ROOT = "data-sources";

  private static @NotNull Document[] documents(@NotNull List<LocalDataSource> dataSources) {
    Document shared = newDocument();
    Element sharedComponent = component(shared, "DataSourceManagerImpl");
    sharedComponent.setAttribute("format", "xml");
    Document local = newDocument();
    Element localComponent = component(local, "dataSourceStorageLocal");
    for (LocalDataSource ds : dataSources) {
      Element e = add(shared, sharedComponent, "data-source", null);
      e.setAttribute("source", "LOCAL");
      e.setAttribute("name", ds.getName());
      if (ds.getGroupName() != null) e.setAttribute("group", ds.getGroupName());
      if (ds.isReadOnly()) e.setAttribute("read-only", "true");
      e.setAttribute("uuid", ds.getUniqueId());
      add(shared, e, "comment", ds.getComment());
      add(shared, e, "driver-ref", ds.getDatabaseDriver() == null ? null : ds.getDatabaseDriver().getId());
      add(shared, e, "synchronize", String.valueOf(ds.isAutoSynchronize()));
      if (!ds.isAutoCommit()) add(shared, e, "auto-commit", "false");
      add(shared, e, "jdbc-driver", ds.getDriverClass());
      add(shared, e, "jdbc-url", ds.getUrl());
      add(shared, e, "init-script", ds.getInitScript());
      add(shared, e, "working-dir", ds.getWorkingDir());
      DataSourceSslConfiguration ssl = ds.getSslCfg();
      if (ssl != null) {
        Element se = add(shared, e, "ssl-config", null);
        se.setAttribute("enabled", String.valueOf(ssl.myEnabled));
        se.setAttribute("mode", ssl.myMode.name());
        add(shared, se, "ca-cert", ssl.myCaCertPath);
        add(shared, se, "client-cert", ssl.myClientCertPath);
        add(shared, se, "client-key", ssl.myClientKeyPath);
      }
      DataSourceSshTunnelConfiguration ssh = ds.getSshConfiguration();
      if (ssh != null) {
        Element se = add(shared, e, "ssh-properties", null);
        se.setAttribute("enabled", String.valueOf(ssh.myEnabled));
        add(shared, se, "host", ssh.myHost);
        add(shared, se, "port", String.valueOf(ssh.myPort));
        add(shared, se, "user", ssh.myUser);
        if (ssh.myLocalPort != 0) add(shared, se, "local-port", String.valueOf(ssh.myLocalPort));
      }
      if (!ds.getDriverProperties().isEmpty()) {
        Element props = add(shared, e, "driver-properties", null);
        ds.getDriverProperties().forEach((name, value) -> {
          Element p = add(shared, props, "property", null);
          p.setAttribute("name", name);
          p.setAttribute("value", value);
        });
      }
      ds.getLayoutConfigurations().forEach((key, text) -> add(shared, e, "layout-configuration", text).setAttribute("key", key));
      Element l = add(local, localComponent, "data-source", null);
      l.setAttribute("name", ds.getName());
      l.setAttribute("uuid", ds.getUniqueId());
      Element info = add(local, l, "database-info", null);
      info.setAttribute("product", ds.getDbms().getDisplayName());
      if (ds.getInfo().getDbms() != com.intellij.database.Dbms.UNKNOWN) info.setAttribute("dbms", ds.getInfo().getDbms().getName());
      info.setAttribute("version", ds.getVersion() == Version.ZERO ? "" : ds.getVersion().toString());
      if (ds.getDriverVersion() != null) info.setAttribute("driver-version", ds.getDriverVersion());
      add(local, l, "secret-storage", ds.getPasswordStorage().name());
      add(local, l, "user-name", ds.getUsername());
      add(local, l, "schema-pattern", ds.getIntrospectionScope().isEmpty() ? null : ds.getIntrospectionScope().getText());
      LocalDataSource.getAdditionalPropertiesMap(ds).forEach((name, value) -> {
        if (name.equals(LocalDataSource.USER_PROPERTY) || name.equals(LocalDataSource.PASSWORD_STORAGE_PROPERTY)) return;
        Element p = add(local, l, "property", null);
        p.setAttribute("name", name);
        p.setAttribute("value", value);
      });
    }
    return new Document[]{shared, local};
  }

  private static @Nullable Element component(@NotNull Path file) {
    if (!Files.isRegularFile(file)) return null;
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
      List<Element> components = children(root, "component");
      return components.isEmpty() ? null : components.get(0);
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage(), e);
    }
  }

  private static @NotNull List<Element> children(@NotNull Element parent, @NotNull String name) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      if (n instanceof Element e && e.getTagName().equals(name)) result.add(e);
    }
    return result;
  }

  private static @Nullable String text(@NotNull Element parent, @NotNull String name) {
    List<Element> list = children(parent, name);
    return list.isEmpty() ? null : list.get(0).getTextContent();
  }

  private static @NotNull Document newDocument() {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static @NotNull Element component(@NotNull Document doc, @NotNull String name) {
    Element project = doc.createElement("project");
    project.setAttribute("version", "4");
    doc.appendChild(project);
    Element component = doc.createElement("component");
    component.setAttribute("name", name);
    project.appendChild(component);
    return component;
  }

  /** Adds an element; one with text only when there is text. */
  private static Element add(@NotNull Document doc, @NotNull Element parent, @NotNull String name, @Nullable String text) {
    Element e = doc.createElement(name);
    if (text != null) e.setTextContent(text);
    if (text != null || !TEXT_ELEMENTS.contains(name)) parent.appendChild(e);
    return e;
  }

  private static final java.util.Set<String> TEXT_ELEMENTS =
    java.util.Set.of("comment", "driver-ref", "synchronize", "auto-commit", "jdbc-driver", "jdbc-url", "init-script", "working-dir",
                     "secret-storage", "user-name", "schema-pattern");

  private static void save(@NotNull Document doc, @NotNull Path file) {
    try {
      Files.createDirectories(file.getParent());
      transform(doc, new StreamResult(file.toFile()));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    catch (IllegalStateException e) {
      throw new IllegalStateException("Cannot write " + file + ": " + e.getMessage(), e);
    }
  }

  private static void transform(@NotNull Document doc, @NotNull StreamResult result) {
    try {
      var transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(new DOMSource(doc), result);
    }
    catch (Exception e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
