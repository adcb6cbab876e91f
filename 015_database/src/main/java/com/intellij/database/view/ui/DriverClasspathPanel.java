/*
 * Shows and edits the file list of one database driver as a single-column table. Rows are either
 * provided artifacts, identified by id, version and channel and resolved against the shared
 * artifact list, or custom jar and native-library paths. createComponent builds the table model,
 * so it must run before setDriver, updateClasspath or any listener that touches rows. Every model
 * change runs the onUpdate callback, and user-visible edits also notify the panel's change
 * listeners. Downloads and copies run under a modal progress and then rebuild the affected row on
 * the UI thread. getClasspath, getClasspathFull and getArtifactRefs read the current rows back
 * out.
 */
package com.intellij.database.view.ui;

import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverListener;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.DatabaseDriverUtils;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.artifacts.ArtifactFilesSource;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList.Artifact;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList.ArtifactVersion;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList.Channel;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactList.VersionRef;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactLoader;
import com.intellij.database.dataSource.artifacts.DatabaseArtifactManager;
import com.intellij.database.util.DatabaseDriverManagerUtil;
import com.intellij.database.util.Version;
import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.highlighter.ArchiveFileType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.SimpleColoredRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.UserActivityProviderComponent;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.labels.LinkLabel;
import com.intellij.ui.table.TableView;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.Consumer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.AbstractTableCellEditor;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.DatabaseBundle.message;
import static com.intellij.database.console.JdbcConsoleRunContext.expandPacks;
import static com.intellij.database.dataSource.DatabaseDriverImpl.createArtifactRef;
import static com.intellij.database.util.common.CoroutineFun.computeWithModalProgressBlocking;
import static com.intellij.ui.SimpleTextAttributes.ERROR_ATTRIBUTES;
import static com.intellij.ui.SimpleTextAttributes.REGULAR_ATTRIBUTES;
import static com.intellij.util.containers.ContainerUtil.ar;

/**
 * Disposable so that the driver listener and the message-bus connection registered with this panel
 * as parent are removed together with it.
 */
public final class DriverClasspathPanel implements Disposable {
  private final @NotNull Project myProject;
  private final @Nullable LocalDataSource myDataSource;
  private final AbstractDatabaseConfigurable<?> myConfigurable;
  /**
   * Not final because setDriver swaps the driver; the constructor's listener compares against the
   * current value by identity.
   */
  private @NotNull DatabaseDriverImpl myDriver;
  private final @NotNull DatabaseConfigEditor myController;

  /**
   * The table, panel and model are all null until createComponent runs.
   */
  private TableView<ClassPathItem> myArtifactList;
  private MyUserActivityPanel myArtifactsPanel;
  /**
   * Optional callback that runs after every table-model event and after each explicit classpath
   * refresh.
   */
  private Runnable onUpdate;
  /**
   * Decides where artifact files are looked up, copied and downloaded: the project-level service
   * without a data source, or a per-data-source instance otherwise.
   */
  private final DatabaseArtifactContext myArtifactContext;
  private ListTableModel<ClassPathItem> myArtifactsModel;

  public DriverClasspathPanel(@NotNull Project project, @NotNull AbstractDatabaseConfigurable<?> configurable, @NotNull DatabaseDriver driver, @Nullable LocalDataSource dataSource, @NotNull DatabaseConfigEditor controller) {
    myProject = project;
    myConfigurable = configurable;
    // The cast throws ClassCastException for any other DatabaseDriver implementation.
    myDriver = (DatabaseDriverImpl)driver;
    myDataSource = dataSource;
    myController = controller;
    if (dataSource == null) {
      myArtifactContext = project.getService(DatabaseArtifactContext.class);
    }
    else {
      myArtifactContext = DatabaseArtifactContext.Companion.getInstance(myProject, dataSource);
    }

    // Registered with this panel as parent disposable, so the listener lives exactly as long as
    // the panel.
    DatabaseDriverManager.getInstance().addDriverListener(new DatabaseDriverListener.Adapter() {
      @Override
      public void driverUpdated(DatabaseDriver driver) {
        // Identity check: updates to other drivers, or to a driver replaced by setDriver, are
        // ignored.
        if (driver == myDriver) {
          updateClasspath();
          providedChanged(null);
          fireUserActivity();
        }
      }
    }, this);
  }

  /**
   * A null or absent item gives index -1 and a full table refresh; otherwise only that row
   * repaints. For example, an item at row 2 fires fireTableRowsUpdated(2, 2). Either event reaches
   * the model listener and so runs onUpdate.
   */
  private void providedChanged(@Nullable ProvidedItem provided) {
    int i = myArtifactsModel.indexOf(provided);
    if (i == -1) {
      myArtifactsModel.fireTableDataChanged();
    }
    else {
      myArtifactsModel.fireTableRowsUpdated(i, i);
    }
  }


  @Override
  public void dispose() {
  }

  /**
   * Notifies listeners added through MyUserActivityPanel with its single shared event; needs
   * createComponent to have run.
   */
  private void fireUserActivity() {
    myArtifactsPanel.myDispatcher.getMulticaster().stateChanged(myArtifactsPanel.myEvent);
  }

  /**
   * Clearing the rows first makes updateClasspath take its rebuild branch even when a data source
   * is present, because the row count is then zero.
   */
  public void setDriver(@NotNull DatabaseDriver driver) {
    myDriver = (DatabaseDriverImpl)driver;
    myArtifactsModel.setItems(new ArrayList<>());
    updateClasspath();
    providedChanged(null);
  }

  public void setOnUpdate(Runnable onUpdate) {
    this.onUpdate = onUpdate;
  }

  /**
   * Builds the decorated table and its add-button popup, and subscribes to artifact events; the
   * returned panel carries a title separator above the list.
   */
  public JComponent createComponent() {
    myArtifactsPanel = new MyUserActivityPanel();
    myArtifactsPanel.setLayout(new BorderLayout());
    // One column whose value is the row object itself; renderer and editor are chosen per row
    // kind.
    ColumnInfo[] columns = ar(new ColumnInfo<ClassPathItem, ClassPathItem>("") {
      private final MyProvidedEditor myProvidedEditor = new MyProvidedEditor();
      private final MyProvidedRenderer myProvidedRenderer = new MyProvidedRenderer();
      private final TableCellRenderer mySimpleRenderer = new MySimpleRenderer();
      @Override
      public @Nullable ClassPathItem valueOf(ClassPathItem o) {
        return o;
      }

      @Override
      public boolean isCellEditable(ClassPathItem item) {
        // Provided rows are editable so the table installs the live component from
        // MyProvidedEditor, letting its link labels receive clicks.
        return isProvided(item);
      }

      private boolean isProvided(ClassPathItem item) {
        return item instanceof ProvidedItem;
      }

      @Override
      public @NotNull TableCellRenderer getRenderer(ClassPathItem item) {
        return isProvided(item) ? myProvidedRenderer : mySimpleRenderer;
      }

      @Override
      public @Nullable TableCellEditor getEditor(ClassPathItem item) {
        return isProvided(item) ? myProvidedEditor : null;
      }
    });
    // Edits never write back; rows change only through setItems, addRow and setItem.
    myArtifactsModel = new ListTableModel<>(columns) {
      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex, boolean notifyListeners) {
      }
    };
    // Every model event, including per-row updates, runs onUpdate.
    myArtifactsModel.addTableModelListener(e -> onUpdateClasspath());
    myArtifactList = new TableView<>(myArtifactsModel) {
      @Override
      public String getToolTipText(@NotNull MouseEvent event) {
        int row = rowAtPoint(event.getPoint());
        // Only provided rows have a tooltip; a point below the last row gives -1 and no tooltip.
        ProvidedItem item = row == -1 ? null : ObjectUtils.tryCast(myArtifactsModel.getItem(row), ProvidedItem.class);
        return item == null ? null : item.getToolTipText();
      }
    };
    myArtifactList.setTableHeader(null);
    // Repainting on each mouse move refreshes the hover state of the links drawn in provided rows.
    myArtifactList.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        myArtifactList.repaint();
      }
    });
    myArtifactList.setShowGrid(false);
    myArtifactList.getEmptyText().setText(message("status.text.no.driver.files"));
    myArtifactList.setVisibleRowCount(5);

    String CUSTOM_JAR = message("database.driver.settings.classpath.custom.jars");
    String CUSTOM_NATIVE = message("database.driver.settings.classpath.native.lib.path");
    String PROVIDED = message("database.driver.settings.classpath.provided.driver");

    // The add action offers three choices: custom jars, a native library path, or a provided
    // driver, which opens the artifact submenu.
    JPanel artifactsListPanel = ToolbarDecorator.createDecorator(myArtifactList)
      .setAddAction(button -> {
        ListPopup popup = JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<String>(null, CUSTOM_JAR,
                                                                                                     CUSTOM_NATIVE,
                                                                                                     PROVIDED) {
          @Override
          public @Nls @NotNull String getTextFor(@Nls String value) {
            return value;
          }

          @Override
          public boolean hasSubstep(String selectedValue) {
            // Only the provided-driver entry opens a nested step.
            return selectedValue.equals(PROVIDED);
          }

          @Override
          public Icon getIconFor(String value) {
            if (CUSTOM_JAR.equals(value)) return AllIcons.Nodes.PpJar;
            if (CUSTOM_NATIVE.equals(value)) return AllIcons.Nodes.NativeLibrariesFolder;
            if (PROVIDED.equals(value)) return AllIcons.Nodes.PpLib;
            return null;
          }

          @Override
          public PopupStep<?> onChosen(String selectedValue, boolean finalChoice) {
            // A null selection just closes the popup.
            if (selectedValue == null) {
              return FINAL_CHOICE;
            }
            if (selectedValue.equals(PROVIDED)) {
              return new ArtifactsPopupStep();
            }
            // The file chooser opens only after the popup has closed; the native choice marks the
            // new rows as native paths.
            doFinalStep(() -> {
              boolean isNative = selectedValue.equals(CUSTOM_NATIVE);
              addCustomDrivers(isNative);
            });
            return FINAL_CHOICE;
          }
        });
        RelativePoint pref = button.getPreferredPopupPoint();
        popup.show(pref);
      })
      .disableUpDownActions()
      .createPanel();

    // Bound to this panel as disposable. Events are ignored when no provided row exists. Otherwise
    // the row matching the event's artifact id and exact version gets a single-row refresh, and
    // any other case refreshes the whole table.
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(DatabaseArtifactManager.TOPIC, (DatabaseArtifactManager.ArtifactListener)version -> {
      if (getProvided().isEmpty()) {
        return;
      }
      ProvidedItem provided = getProvided(version);
      onUpdateClasspath();
      providedChanged(provided);
    });
    myArtifactsPanel.add(new TitledSeparator(message("separator.driver.files")), BorderLayout.NORTH);
    myArtifactsPanel.add(artifactsListPanel);
    return myArtifactsPanel;
  }

  /**
   * Runs under a modal progress titled with the artifact name and returns no result. The files
   * source picks the action: files already in the app directory need only a UI refresh scheduled
   * on the UI thread, while local storage copies and remote storage downloads, each calling
   * uiUpdate when done. An IOException is reported as a notification on the UI thread.
   */
  private void downloadImpl(@NotNull ArtifactVersion version) {
    @NlsSafe String artifactName = version.artifact.name;
    computeWithModalProgressBlocking(myProject, message("progress.title.downloading", artifactName), () -> {
      DatabaseArtifactLoader loader = DatabaseArtifactLoader.getInstance();
      try {
        // Replaces the first row with the same artifact id by a fresh item for the delivered
        // version, keeping its channel, so the status flags are recomputed. The old item is then
        // no longer in the model, so providedChanged gets -1 and refreshes the whole table.
        Consumer<ArtifactVersion> uiUpdate = v-> {
          ProvidedItem provided = getProvided().filter(p -> v.artifact.isId(p.id)).first();
          if (provided != null) {
            replaceProvided(provided, provided.id, v.version, provided.channel, myArtifactContext);
          }
          providedChanged(provided);
          onUpdateClasspath();
          fireUserActivity();
        };
        switch (loader.getFilesSource(version, myArtifactContext)) {
          case APP_DIRECTORY -> ApplicationManager.getApplication().invokeLater(() -> uiUpdate.consume(version));
          case LOCAL_STORAGE -> DatabaseArtifactManager.getInstance().copyArtifact(version, myArtifactContext, uiUpdate);
          case REMOTE_STORAGE -> DatabaseArtifactManager.getInstance().downloadArtifact(version, myArtifactContext, uiUpdate);
        }
      }
      catch (IOException e) {
        ApplicationManager.getApplication().invokeLater(() -> myController.showErrorNotification(myConfigurable, this, e));
      }
      return null;
    });
  }

  /**
   * Folders are selectable only for native paths, several files may be picked, and jars count as
   * files; the chooser starts in the driver download directory.
   */
  private void doChooseFiles(boolean isNative, @NotNull Consumer<? super List<VirtualFile>> consumer) {
    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, isNative, true, true, false, true)
      .withExtensionFilter(ArchiveFileType.INSTANCE)
      .withTitle(message("dialog.title.select.database.driver.files"));
    File dir = new File(DatabaseDriverManagerUtil.getDownloadPath());
    try {
      // A failure to create the directory is ignored; the chooser still opens.
      FileUtil.ensureExists(dir);
    }
    catch (IOException ignore) {
    }
    VirtualFile toSelect = VfsUtil.findFileByIoFile(dir, true);
    FileChooser.<VirtualFile>chooseFiles(descriptor, myProject, myArtifactsPanel, toSelect, consumer);
  }

  /**
   * With a data source and rows already present, the current rows are kept and only re-set, so
   * edits made in this panel survive a driver update. Otherwise, rows are rebuilt from the driver
   * in this order: artifacts, extra classpath entries, native paths.
   */
  public void updateClasspath() {
    List<ClassPathItem> items = new ArrayList<>();
    if (myDataSource != null && myArtifactsModel.getRowCount() != 0) {
      items.addAll(myArtifactsModel.getItems());
    }
    else {
      for (DatabaseDriver.ArtifactRef artifact : myDriver.getArtifacts()) {
        // Each ProvidedItem constructor queries the artifact list and local storage, so rebuilding
        // rows also re-evaluates download status.
        items.add(new ProvidedItem(artifact.getId(), artifact.getArtifactVersion(), artifact.getChannel(), myArtifactContext));
      }
      for (SimpleClasspathElement element : myDriver.getAdditionalClasspathElements()) {
        items.add(new SimpleItem(element, false));
      }
      for (SimpleClasspathElement element : myDriver.getNativeLibraryPaths()) {
        items.add(new SimpleItem(element, true));
      }
    }
    // setItems fires a model event, which already runs onUpdate through the listener.
    myArtifactsModel.setItems(items);
    onUpdateClasspath();
  }

  private void onUpdateClasspath() {
    if (onUpdate != null) {
      onUpdate.run();
    }
  }

  /**
   * Reads the table rows in order and keeps only custom rows whose native flag matches; provided
   * rows are skipped. For example, rows [provided, a.jar, native dir b] give [a.jar] for false and
   * [b] for true.
   */
  public List<SimpleClasspathElement> getClasspath(boolean isNative) {
    TableModel artifactListModel = myArtifactList.getModel();
    List<SimpleClasspathElement> fileList = new ArrayList<>();
    for (int i = 0; i < artifactListModel.getRowCount(); i++) {
      SimpleItem item = ObjectUtils.tryCast(artifactListModel.getValueAt(i, 0), SimpleItem.class);
      if (item != null && item.isNative == isNative) fileList.add(item.element);
    }
    return fileList;
  }

  public List<SimpleClasspathElement> getClasspathFull() {
    // Custom jars are expanded by expandPacks first, then files of provided rows are appended in
    // table order; native paths are not included.
    List<SimpleClasspathElement> classpath = expandPacks(getClasspath(false), myArtifactContext).addAllTo(new ArrayList<>());
    for (ProvidedItem provided : getProvided()) {
      // A provided row without a version contributes no files.
      if (provided.version != null) {
        classpath.addAll(provided.getClasspathElements());
      }
    }
    return classpath;
  }

  public @NotNull List<DatabaseDriver.ArtifactRef> getArtifactRefs() {
    // One reference per provided row in table order, including rows that have no version.
    return getProvided().map(p -> createArtifactRef(p.id, p.version, p.channel)).toList();
  }

  private ProvidedItem getProvided(@Nullable DatabaseArtifactList.ArtifactVersion version) {
    // Needs both the artifact id and an equal version to match; a null version, or no matching
    // row, gives null.
    return version == null ? null : getProvided().find(p -> version.artifact.isId(p.id) && version.version.equals(p.version));
  }

  private JBIterable<ProvidedItem> getProvided() {
    // A live view over the table's current rows, filtered to provided entries.
    return JBIterable.from(myArtifactList.getItems()).filter(ProvidedItem.class);
  }

  /**
   * Marker type shared by custom and provided rows so one model can hold both.
   */
  private interface ClassPathItem {
  }

  public void addCustomDrivers(boolean isNative) {
    // Each chosen file's URL becomes one or more classpath elements, each added as its own row;
    // every addRow fires a model event and so runs onUpdate.
    doChooseFiles(isNative, (files) -> {
      for (VirtualFile file : files) {
        List<String> urls = List.of(file.getUrl());
        for (SimpleClasspathElement cpe : SimpleClasspathElementFactory.createElements(ArrayUtilRt.toStringArray(urls))) {
          myArtifactsModel.addRow(new SimpleItem(cpe, isNative));
        }
      }
    });
  }

  /**
   * A custom jar or native path row. file comes from the element's first classes-root URL and
   * stays null when there is none; the renderer uses it to test existence.
   */
  private static class SimpleItem implements ClassPathItem {
    @NotNull SimpleClasspathElement element;
    @Nullable File file;
    boolean isNative;

    SimpleItem(@NotNull SimpleClasspathElement element, boolean isNative) {
      this.element = element;
      this.isNative = isNative;
      // Only the first URL is considered, both here and in toString.
      String url = ContainerUtil.getFirstItem(element.getClassesRootUrls());
      if (url != null) {
        file = new File(PathUtil.toPresentableUrl(url));
      }
    }

    @Override
    public String toString() {
      String url = ContainerUtil.getFirstItem(element.getClassesRootUrls());
      return url == null ? "" : PathUtil.toPresentableUrl(url);
    }
  }

  /**
   * A provided-artifact row. id, version and channel are fixed, and the status flags are computed
   * once in the constructor; to reflect a new state the row is replaced through replaceProvided.
   */
  private final class ProvidedItem implements ClassPathItem {
    private final String id;
    private final Version version;
    private final String channel;
    private final @Nullable Version storageVersion;

    boolean actualDownloaded;
    boolean notInAppDir;
    boolean needCopy;
    boolean needUpdate;

    ProvidedItem(@NotNull String id, @Nullable Version version, String channel, DatabaseArtifactContext context) {
      this.id = id;
      this.version = version;
      this.channel = channel;
      DatabaseArtifactList artifactList = DatabaseArtifactManager.getArtifacts();
      ArtifactFilesSource filesSource = DatabaseDriverUtils.getDriverFilesSource(artifactList, id, version, List.of(), context);
      // Trace by files source. App directory with up-to-date files: notInAppDir false, needUpdate
      // false, actualDownloaded true. Local storage: notInAppDir, needCopy, needUpdate and
      // actualDownloaded all true. Remote storage: notInAppDir and needUpdate true, needCopy
      // false, and actualDownloaded depends on the second up-to-date check.
      notInAppDir = filesSource != ArtifactFilesSource.APP_DIRECTORY;
      needCopy = filesSource == ArtifactFilesSource.LOCAL_STORAGE;
      if (needCopy) {
        // The storage version is looked up only when a copy is pending; the renderer shows it in
        // place of the resolved version.
        storageVersion = DatabaseDriverUtils.getLocalStorageLatestVersion(id);
      }
      else {
        storageVersion = null;
      }
      needUpdate = notInAppDir || !DatabaseDriverUtils.isDriverFilesUpToDate(artifactList, myDriver, id, version, channel, context);
      // A null version is checked as Version.INFINITY; this flag picks between the switch-to and
      // download texts of the fix link.
      actualDownloaded = !needUpdate || needCopy || DatabaseDriverUtils.isDriverFilesUpToDate(artifactList, myDriver, id, version == null ? Version.INFINITY : version, channel, context);
    }

    @Nullable ArtifactVersion resolve() {
      // Resolves against the current artifact list and driver, so the result can change after the
      // list updates; null when nothing resolves.
      return DatabaseArtifactList.resolveVersion(DatabaseArtifactManager.getArtifacts(), id, version, channel, myDriver);
    }

    /**
     * Builds an HTML tooltip from the id, the channel if any, and either a no-files note or the
     * version followed by one system-dependent file path per line.
     */
    public @NlsContexts.Tooltip String getToolTipText() {
      StringBuilder builder = new StringBuilder();
      builder.append(id);
      if (channel != null) {
        builder.append(message("driver.classpath.channel.0", channel));
      }
      if (version == null) {
        builder.append(message("driver.classpath.with.no.files"));
      }
      else {
        builder.append(message("driver.classpath.ver.0", version)).append("<br>");
        getClasspathElements()
          .stream()
          .flatMap(o -> o.getClassesRootUrls().stream())
          .forEach(url -> {
            if (!builder.isEmpty()) {
              builder.append("<br>");
            }
            builder.append(FileUtil.toSystemDependentName(VfsUtilCore.urlToPath(url)));
          });
      }
      return builder.toString();
    }

    @Override
    public String toString() {
      // For an id abc with channel ch this gives abc:, then the version text, then [ch]; without a
      // channel the bracket part is omitted.
      return id + ":" + version + (channel != null ? "[" + channel + "]" : "");
    }

    public @NotNull List<SimpleClasspathElement> getClasspathElements() {
      // Files are looked up by id, version and the panel's artifact context.
      return DatabaseArtifactManager.getClasspathElements(id, version, myArtifactContext);
    }
  }

  /**
   * Lets settings UI watch this panel for user changes through ChangeListeners; one event object
   * is reused for every notification.
   */
  private static class MyUserActivityPanel extends JPanel implements UserActivityProviderComponent {
    private final EventDispatcher<ChangeListener> myDispatcher = EventDispatcher.create(ChangeListener.class);
    private final ChangeEvent myEvent = new ChangeEvent(this);

    @Override
    public void addChangeListener(@NotNull ChangeListener changeListener) {
      myDispatcher.addListener(changeListener);
    }

    @Override
    public void removeChangeListener(@NotNull ChangeListener changeListener) {
      myDispatcher.removeListener(changeListener);
    }
  }

  /**
   * One shared renderer component, cleared and restyled on every call.
   */
  private static class MySimpleRenderer implements TableCellRenderer {
    SimpleColoredRenderer myComponent = new SimpleColoredRenderer();

    private MySimpleRenderer() {
      myComponent.setTransparentIconBackground(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      myComponent.clear();
      myComponent.acquireState(table, isSelected, false, row, column);
      myComponent.getCellState().updateRenderer(myComponent);
      SimpleItem item = ObjectUtils.tryCast(value, SimpleItem.class);
      if (item != null) {
        // Shown in error style when the file does not exist or the element has no URL.
        SimpleTextAttributes style = item.file != null && item.file.exists() ? REGULAR_ATTRIBUTES : ERROR_ATTRIBUTES;
        myComponent.append(item.file != null ? item.file.getPath() : item.element.getPresentableName(), style);
        if (item.file != null) {
          // Icon choice: native rows get the native-libraries icon, missing files the plain file
          // icon, directories the folder icon, and other files the icon of their extension's file
          // type.
          myComponent.setIcon(item.isNative
                              ? AllIcons.Nodes.NativeLibrariesFolder
                              : !item.file.exists()
                                ? PlatformIcons.FILE_ICON
                                : item.file.isDirectory()
                                  ? PlatformIcons.FOLDER_ICON
                                  : FileTypeManager.getInstance()
                                    .getFileTypeByExtension(FileUtilRt.getExtension(item.file.getName()))
                                    .getIcon());
        }
        else {
          // Elements without any URL get the library icon.
          myComponent.setIcon(PlatformIcons.LIBRARY_ICON);
        }
      }
      return myComponent;
    }
  }

  /**
   * Shows the same component as the renderer, always with focus, so links stay clickable while
   * editing. The stored value is returned as is, and the model's no-op setValueAt discards it.
   */
  private class MyProvidedEditor extends AbstractTableCellEditor {
    private final MyProvidedRenderer myDelegate = new MyProvidedRenderer();
    Object v = null;

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      v = value;
      return myDelegate.getTableCellRendererComponent(table, value, isSelected, true, row, column);
    }

    @Override
    public Object getCellEditorValue() {
      return v;
    }
  }

  /**
   * One component is shared by every provided row and reconfigured on each call; each link's
   * listener is rebound to the row being painted, so clicks act on the row currently in the
   * editor.
   */
  private class MyProvidedRenderer implements TableCellRenderer {
    /**
     * After each layout the links get a synthetic mouse event so their hover state matches where
     * the pointer now is.
     */
    private final JComponent myComponent = new JBBox(BoxLayout.X_AXIS) {
      @Override
      public void validate() {
        super.validate();
        sendMouseMove(myVersionLink);
        sendMouseMove(myFixLink);
        sendMouseMove(myLicenseLink);
      }

      // Sends a synthetic mouse event so the link label updates its hover state
      private static void sendMouseMove(LinkLabel<?> link) {
        PointerInfo info = MouseInfo.getPointerInfo();
        Point pos = info == null ? new Point(-1, -1) : info.getLocation();
        SwingUtilities.convertPointFromScreen(pos, link);
        // Points past the link bounds produce MOUSE_EXITED so a stale hover highlight is cleared;
        // otherwise MOUSE_MOVED.
        boolean outside = pos.x < 0 || pos.y < 0 || pos.x > link.getWidth() || pos.y > link.getHeight();
        MouseEvent e = new MouseEvent(link, outside ? MouseEvent.MOUSE_EXITED : MouseEvent.MOUSE_MOVED,
                                      System.currentTimeMillis(), 0, pos.x, pos.y, 0, false);
        link.dispatchEvent(e);
      }
    };
    private final SimpleColoredRenderer myColored = new SimpleColoredRenderer();
    private final LinkLabel<ProvidedItem> myVersionLink = new MyLinkLabel<>(message("database.driver.settings.classpath.ver.label"));
    private final LinkLabel<ProvidedItem> myFixLink = new MyLinkLabel<>("");
    private final LinkLabel<ProvidedItem> myLicenseLink = new MyLinkLabel<>(message("database.driver.settings.classpath.show.license.label"));
    /**
     * Read by MyLinkLabel to pick link colours for the row being painted.
     */
    private boolean mySelected;

    private MyProvidedRenderer() {
      myComponent.setOpaque(true);

      myComponent.add(myColored);
      myComponent.add(Box.createHorizontalStrut(UIUtil.DEFAULT_HGAP));
      myComponent.add(myVersionLink);
      myComponent.add(Box.createHorizontalGlue());
      myComponent.add(myFixLink);
      myComponent.add(Box.createHorizontalStrut(20));
      myComponent.add(myLicenseLink);
      myComponent.add(Box.createHorizontalStrut(UIUtil.DEFAULT_HGAP));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      mySelected = isSelected;
      myColored.clear();
      myColored.acquireState(table, isSelected, false, row, column);
      myColored.getCellState().updateRenderer(myComponent);
      myComponent.setBackground(UIUtil.getListBackground(isSelected, hasFocus));
      myColored.setBackground(UIUtil.getListBackground(isSelected, hasFocus));

      ProvidedItem item = ObjectUtils.tryCast(value, ProvidedItem.class);
      if (item != null) {
        DatabaseArtifactList artifacts = DatabaseArtifactManager.getArtifacts();
        Artifact artifact = artifacts.getArtifact(item.id);
        // Shows the artifact's display name when the list knows the id, otherwise the raw id, in
        // error style when the files are not in the app directory.
        myColored.append(artifact == null ? item.id : artifact.name, item.notInAppDir ? ERROR_ATTRIBUTES : REGULAR_ATTRIBUTES);
        myColored.setIcon(PlatformIcons.LIBRARY_ICON);
        myVersionLink.setVisible(item.version != null);
        myVersionLink.setText(message("database.driver.settings.classpath.ver.pattern",
                                      item.version,
                                      item.channel != null ? " [" + item.channel + "]" : ""));
        myVersionLink.setListener(this::switchVersion, item);
        ArtifactVersion actual = item.resolve();
        // The fix link appears only when a version resolves and the row is outside the app
        // directory, outdated or awaiting a copy.
        myFixLink.setVisible(actual != null && (item.notInAppDir || item.needUpdate || item.needCopy));
        Version version = actual == null ? null : actual.version;
        // For a pending copy the link names the local storage version; with no version to show,
        // the text reads <unknown>.
        if (item.needCopy) version = item.storageVersion;
        String versionText = version == null ? "<unknown>" : version.toString();
        myFixLink.setText(item.actualDownloaded ? message("database.driver.settings.classpath.switch.to.link", versionText) :
                          message("database.driver.settings.classpath.download.link", versionText));
        myFixLink.setListener(this::fixArtifact, item);
        myLicenseLink.setVisible(item.version != null);
        myLicenseLink.setListener(this::showLicense, item);
      }
      // Pins the name to its preferred width so the glue pushes the links to the right edge.
      myColored.setMaximumSize(myColored.getPreferredSize());
      return myComponent;
    }

    /**
     * Offers enabled channels and compatible versions. A channel is resolved to its concrete
     * version, the row is replaced with that version and channel, and a resolved version is then
     * downloaded.
     */
    private void switchVersion(LinkLabel<?> label, ProvidedItem item) {
      JBPopupFactory.getInstance().createListPopup(new VersionsPopupStep(item.id, myDriver) {
        @Override
        public PopupStep<?> onChosen(VersionRef selectedValue, boolean finalChoice) {
          if (selectedValue != null) {
            doFinalStep(() -> {
              Channel channel = ObjectUtils.tryCast(selectedValue, Channel.class);
              ArtifactVersion version = channel == null ? ObjectUtils.tryCast(selectedValue, ArtifactVersion.class)
                                                        : DatabaseArtifactList.resolveVersion(DatabaseArtifactManager.getArtifacts(), item.id, null, channel.id, myDriver);
              DriverClasspathPanel.this.replaceProvided(item, item.id, version == null ? null : version.version, channel == null ? null : channel.id, myArtifactContext);
              if (version != null) {
                DriverClasspathPanel.this.downloadImpl(version);
              }
              DriverClasspathPanel.this.fireUserActivity();
            });
          }
          return FINAL_CHOICE;
        }
      }).show(RelativePoint.getSouthWestOf(label));
    }

    /**
     * Resolves the row's version and runs the download or copy; nothing happens when nothing
     * resolves.
     */
    private void fixArtifact(LinkLabel<?> label, ProvidedItem item) {
      DatabaseArtifactLoader.getInstance();
      ArtifactVersion version = item.resolve();
      if (version != null) {
        DriverClasspathPanel.this.downloadImpl(version);
      }
    }

    /**
     * For a resolvable version, opens every LICENSE-type item URL from the artifact list.
     * Otherwise it scans the row's local file URLs for license-like names such as -license.txt,
     * -agreement.txt, COPYING or LICENSE, matched case-insensitively. Each match opens in the
     * browser.
     */
    private void showLicense(LinkLabel<ProvidedItem> label, ProvidedItem o) {
      if (o.version == null) return;
      ArtifactVersion actual = o.resolve();
      JBIterable<String> licenses = actual == null
                                    ? JBIterable.from(o.getClasspathElements())
                                      .flatMap(SimpleClasspathElement::getClassesRootUrls)
                                      .filter(e -> StringUtil.endsWithIgnoreCase(e, "-license.txt") ||
                                                   StringUtil.endsWithIgnoreCase(e, "-agreement.txt") ||
                                                   StringUtil.endsWithIgnoreCase(e, "/COPYING") ||
                                                   StringUtil.endsWithIgnoreCase(e, "/LICENSE"))
                                    : JBIterable.from(actual.items)
                                      .filter(i -> i.type == DatabaseArtifactList.Item.Type.LICENSE)
                                      .map(i -> i.url);
      licenses.forEach(l -> BrowserUtil.browse(l, myProject));
    }

    /**
     * In a selected row, both normal and hover colours use the selected list foreground so links
     * stay readable on the selection background.
     */
    private class MyLinkLabel<T> extends LinkLabel<T> {
      MyLinkLabel(@Nls String text) {
        super(text, null);
      }

      @Override
      protected Color getNormal() {
        return mySelected ? UIUtil.getListForeground(true, true) : super.getNormal();
      }

      @Override
      protected Color getHover() {
        return mySelected ? UIUtil.getListForeground(true, true) : super.getHover();
      }
    }
  }

  /**
   * Lists every known artifact sorted by natural name order, with the driver's predefined artifact
   * moved to the top and an Update List entry appended last.
   */
  private class ArtifactsPopupStep extends BaseListPopupStep<Artifact> {
    private final Artifact myPredef;
    private final Artifact myUpdate = new Artifact("UPDATE", "Update List"); //NON-NLS

    private final DatabaseArtifactContext myContext;

    ArtifactsPopupStep() {
      super(null, new Artifact[0]);
      DatabaseArtifactList artifacts = DatabaseArtifactManager.getArtifacts();
      getValues().addAll(artifacts.getArtifacts());
      // Natural order compares embedded numbers by value, so v2 sorts before v10.
      getValues().sort((s1, s2) -> StringUtil.naturalCompare(s1.name, s2.name));
      myPredef = artifacts.getArtifact(DatabaseDriverManager.getInstance().getPredefinedArtifact(myDriver.getId()));
      if (myPredef != null) {
        getValues().remove(myPredef);
        getValues().add(0, myPredef);
      }
      getValues().add(myUpdate);
      myContext = myArtifactContext;
    }

    @Override
    public @Nullable ListSeparator getSeparatorAbove(Artifact value) {
      List<Artifact> values = getValues();
      // Separators fall under the predefined artifact, above the second entry, and above the
      // Update List entry.
      return myPredef != null && values.size() > 1 && Objects.equals(value, values.get(1)) ||
             value == myUpdate
             ? new ListSeparator()
             : null;
    }

    @Override
    public boolean hasSubstep(Artifact selectedValue) {
      // Every entry except Update List opens a versions submenu.
      return selectedValue != myUpdate;
    }

    @Override
    public boolean isSpeedSearchEnabled() {
      return true;
    }

    @Override
    public @NotNull String getTextFor(Artifact value) {
      return value.name;
    }

    @Override
    public PopupStep<?> onChosen(Artifact artifact, boolean finalChoice) {
      if (artifact == null) {
        return FINAL_CHOICE;
      }
      if (artifact == myUpdate) {
        // The forced list refresh runs later on the UI thread, after the popup has closed.
        ApplicationManager.getApplication().invokeLater(() -> DatabaseArtifactManager.getInstance().forceUpdate(myProject));
        return FINAL_CHOICE;
      }
      return new VersionsPopupStep(artifact.id, myDriver) {
        @Override
        public PopupStep<?> onChosen(VersionRef v, boolean finalChoice) {
          if (v == null) {
            return FINAL_CHOICE;
          }
          return doFinalStep(() -> {
            Channel channel = ObjectUtils.tryCast(v, Channel.class);
            fireUserActivity();
            // An existing row for the same artifact is replaced rather than duplicated; otherwise
            // a new row is appended.
            ProvidedItem provided = getProvided().find(p -> artifact.isId(p.id));
            ArtifactVersion version = ObjectUtils.tryCast(v, ArtifactVersion.class);
            Version ver = version == null ? null : version.version;
            String cn = channel == null ? null : channel.id;
            if (provided != null) {
              replaceProvided(provided, artifact.id, ver, cn, myContext);
            }
            else {
              provided = new ProvidedItem(artifact.id, ver, cn, myContext);
              myArtifactsModel.addRow(provided);
            }
            // Choosing a channel records only the channel with a null version and starts no
            // download; choosing a concrete version downloads it.
            if (version != null) {
              downloadImpl(version);
            }
          });
        }
      };
    }
  }

  /**
   * Builds a fresh item so its status flags are recomputed, then swaps it into the old row's
   * position. Nothing happens when the old item is no longer in the model; otherwise setItem fires
   * a model event and so runs onUpdate.
   */
  private void replaceProvided(ProvidedItem providedItem, @NotNull String id, @Nullable Version version, String channel, DatabaseArtifactContext context) {
    ProvidedItem item = new ProvidedItem(id, version, channel, context);
    int idx = myArtifactsModel.indexOf(providedItem);
    if (idx != -1) {
      myArtifactsModel.setItem(idx, item);
    }
  }
  /**
   * A popup over the artifact's enabled channels followed by its driver-compatible versions.
   */
  private static class VersionsPopupStep extends BaseListPopupStep<VersionRef> {
    public static List<VersionRef> getVersions(@NotNull String name, @NotNull DatabaseDriverImpl driver) {
      return getAllArtifacts(DatabaseArtifactManager.getArtifacts(), driver, name);
    }

    VersionsPopupStep(@NotNull String name, @NotNull DatabaseDriverImpl driver) {
      super(null, getVersions(name, driver));
    }

    @Override
    public @NotNull String getTextFor(VersionRef value) {
      String versionDisplayName = value.getVersionDisplayName();
      return versionDisplayName;
    }

    @Override
    public @Nullable ListSeparator getSeparatorAbove(VersionRef value) {
      // A separator goes above the first version entry, whether it comes after the channels or at
      // the top. For example, [chA, chB, v3, v2] gets one separator, above v3.
      ArtifactVersion version = ObjectUtils.tryCast(value, ArtifactVersion.class);
      if (version == null) return null;
      List<VersionRef> values = getValues();
      int idx = values.indexOf(value);
      ArtifactVersion prev = idx < 1 ? null : ObjectUtils.tryCast(values.get(idx - 1), ArtifactVersion.class);
      return prev == null ? new ListSeparator() : null;
    }

    @Override
    public boolean isSpeedSearchEnabled() {
      return true;
    }
  }
  /**
   * Returns an empty list for an unknown id. Otherwise channels enabled for the artifact come
   * first in list order, then the artifact's versions that are compatible with the driver, in
   * their stored order.
   */
  public static @NotNull List<VersionRef> getAllArtifacts(@NotNull DatabaseArtifactList artifacts, @NotNull DatabaseDriverImpl driver, @NotNull String id) {
    Artifact artifact = artifacts.getArtifact(id);
    if (artifact == null) return Collections.emptyList();

    List<VersionRef> res = new ArrayList<>();
    for (Channel channel : artifacts.getChannels()) {
      if (channel.isEnabledFor(artifact)) res.add(channel);
    }

    res.addAll(ContainerUtil.filter(artifact.versions, v -> DatabaseArtifactList.isCompatible(driver, v)));
    return res;
  }
}
