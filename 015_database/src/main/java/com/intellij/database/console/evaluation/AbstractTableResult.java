/*
 * Presents a database query result, whose columns and rows come from an EvaluationResultFetcher,
 * as debugger value nodes and as tab-separated text. The tree shows a "columns" node while no rows
 * are loaded, then one node per fetched row, and each row expands into its cell values.
 * MyRootNodeUpdater decides how the root looks: a single cell, an expandable node with row-count
 * handling, or an HTML table (TablePresentation) with "more" and "count" links.
 * EvaluationColumnsPresentation caches a type name and icon per column. Subclasses must call
 * init() at the end of their own constructor.
 */
package com.intellij.database.console.evaluation;

import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.data.types.BaseDomainRegistry;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.extractors.DatabaseObjectFormatterConfig;
import com.intellij.database.extractors.DbObjectFormatter;
import com.intellij.database.extractors.DisplayHtmlValuesExtractor;
import com.intellij.database.extractors.GridExtractorsUtilCore;
import com.intellij.database.extractors.HtmlValuesExtractor;
import com.intellij.database.extractors.ImageInfo;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.extractors.ObjectFormatterConfig;
import com.intellij.database.extractors.ObjectFormatterMode;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbPresentationCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.Out;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.ui.ScreenUtil;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.xdebugger.Obsolescent;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XNamedValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil;

import icons.DatabaseIcons;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.intellij.images.editor.impl.ImageEditorManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTableResult implements DatabaseExpressionEvaluator.Result {
  /**
   * Longest text shown in any node or table cell; cut() shortens longer strings to this many
   * characters with an ellipsis.
   */
  private static final int MAX = 120;
  final ObjectFormatter myFormatter;
  final EvaluationResultFetcher myFetcher;
  final Dbms myDbms;
  private MyRootNodeUpdater myUpdater;
  /**
   * Index of the first fetched row that has no child node yet; rows() starts here and then moves
   * it to the end, so each later fetch appends only the new rows.
   */
  private int myLastShown;
  EvaluationColumnsPresentation myPresentation;

  /**
   * Does not call init(): the factory methods init() calls are overridden in DasTableResult to
   * read myTable, which is assigned only after this constructor returns.
   */
  private AbstractTableResult(@NotNull Dbms dbms, @NotNull EvaluationResultFetcher fetcher) {
    myDbms = dbms;
    myFetcher = fetcher;
    myFormatter = new DbObjectFormatter(dbms);
  }

  /**
   * Order matters: createRootNodeUpdater() hands myPresentation to the updater, so the
   * presentation must exist before the updater is built.
   */
  void init() {
    myPresentation = createColumnsPresentation();
    myUpdater = createRootNodeUpdater();
  }


  @Override
  public @NotNull String representation() {
    // Asks the fetcher for its cached fetch before the columns and rows are read below.
    myFetcher.fetchCached();
    final StringBuilder sb = new StringBuilder();
    List<? extends GridColumn> columns = myFetcher.getColumns();
    // Header line of column names separated by tabs, with no trailing tab; columns a and b give
    // "a\tb\n".
    for (int i = 0; i < columns.size(); i++) {
      GridColumn column = columns.get(i);
      sb.append(column.getName()).append(i < columns.size() - 1 ? "\t" : "");
    }
    sb.append("\n");
    List<? extends GridRow> rows = myFetcher.getRows();
    for (GridRow row : rows) {
      for (int i = 0; i < columns.size(); i++) {
        GridColumn column = columns.get(i);
        // Null formats as "null". Empty values are not quoted here (quoteIfEmpty is false), so the
        // tab layout keeps empty cells empty.
        sb.append(notNullValue(myFormatter, column, myDbms, column.getValue(row), false)).append(i < columns.size() - 1 ? "\t" : "");
      }
      sb.append("\n");
    }
    return sb.toString();
  }

  @Override
  public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
    myUpdater.update(node, place, getResultName(), getResultSeparator());
  }

  @Override
  public void computeChildren(@NotNull XCompositeNode node) {
    // columns() is non-empty only while no rows are loaded; it is added as not-last because row
    // nodes may still follow.
    XValueChildrenList columns = columns();
    if (columns.size() != 0) node.addChildren(columns, false);
    String name = getResultName();
    String separator = getResultSeparator();
    // While a fetch is running, no second fetch is started and no row nodes are added; only the
    // root presentation is refreshed.
    if (myFetcher.isBusy()) {
      myUpdater.update(node, XValuePlace.TREE, name, separator);
      return;
    }
    // After the fetch, rows() appends just the rows past myLastShown and marks the list complete.
    // Then the root is refreshed so its count and "too many children" marker match the new state.
    myFetcher.fetch(() -> {
      node.addChildren(rows(), true);
      myUpdater.update(node, XValuePlace.TREE, name, separator);
    });
  }

  protected abstract @NotNull String getResultSeparator();

  protected abstract @NotNull String getResultName();

  @NotNull
  EvaluationColumnsPresentation createColumnsPresentation() {
    return new EvaluationColumnsPresentation(myDbms);
  }

  @NotNull
  MyRootNodeUpdater createRootNodeUpdater() {
    return new MyRootNodeUpdater(myFetcher, myPresentation, myFormatter, myDbms);
  }

  /**
   * Row nodes are named by 1-based position: with myLastShown 10 and 25 rows, this adds nodes "11"
   * to "25" and sets myLastShown to 25.
   */
  private @NotNull XValueChildrenList rows() {
    XValueChildrenList list = new XValueChildrenList();
    List<? extends GridRow> rows = myFetcher.getRows();
    for (int i = myLastShown; i < rows.size(); i++) {
      final GridRow row = rows.get(i);
      list.add(new XNamedValue(String.valueOf(i + 1)) {
        @Override
        public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
          // Each cell is formatted and cut on its own, joined with ", ", and then the whole line
          // is cut to MAX again.
          Function<GridColumn, String> converter = column -> cut(notNullValue(myFormatter, column, myDbms, column.getValue(row), true));
          String type = StringUtil.join(myFetcher.getColumns(), converter, ", ");
          // The row is expandable only when there are columns to show as children.
          node.setPresentation(null, new XRegularValuePresentation("", cut(type), " "), hasChildren());
        }

        @Override
        public void computeChildren(@NotNull XCompositeNode node) {
          node.addChildren(rowValuesList(row), true);
        }
      });
    }
    myLastShown = rows.size();
    return list;
  }

  private boolean hasChildren() {
    return !myFetcher.getColumns().isEmpty();
  }

  /**
   * Builds one child per column, named after the column, showing the cut value and the column's
   * cached type name.
   */
  private @NotNull XValueChildrenList rowValuesList(@NotNull GridRow row) {
    XValueChildrenList list = new XValueChildrenList();
    for (GridColumn column : myFetcher.getColumns()) {
      Object value = column.getValue(row);
      final String original = notNullValue(myFormatter, column, myDbms, value, true);
      final String cut = cut(original);
      list.add(new XNamedValue(column.getName()) {
        @Override
        public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
          node.setPresentation(null, new XRegularValuePresentation(cut, myPresentation.compute(column).typeName), false);
          // An image value gets the image-popup evaluator. Otherwise, only a value that was cut
          // gets a full-value link, which formats it again in SQL_SCRIPT mode rather than display
          // mode. The short-circuit keeps an image evaluator from being replaced.
          if (!setImageEvaluator(node, value) && cut.length() < original.length()) {
            node.setFullValueEvaluator(new XFullValueEvaluator() {
              @Override
              public void startEvaluation(@NotNull XFullValueEvaluationCallback callback) {
                callback.evaluated(notNullValue(myFormatter, column, myDbms, value, true, new DatabaseObjectFormatterConfig(ObjectFormatterMode.SQL_SCRIPT)));
              }
            });
          }
        }
      });
    }
    return list;
  }

  /**
   * With no rows, a single "columns" node still lets the user see the result's structure; with
   * rows present the list stays empty.
   */
  private @NotNull XValueChildrenList columns() {
    XValueChildrenList list = new XValueChildrenList();
    if (myFetcher.getRows().isEmpty()) {
      list.add(new XNamedValue("columns") {
        @Override
        public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
          String columns = StringUtil.join(myFetcher.getColumns(), column -> column.getName(), ", ");
          node.setPresentation(null, new XRegularValuePresentation("", columns, " "), hasChildren());
        }

        @Override
        public void computeChildren(@NotNull XCompositeNode node) {
          node.addChildren(columnsList(), true);
        }
      });
    }
    return list;
  }

  private @NotNull XValueChildrenList columnsList() {
    XValueChildrenList list = new XValueChildrenList();
    for (GridColumn column : myFetcher.getColumns()) {
      list.add(new XNamedValue(column.getName()) {
        @Override
        public void computePresentation(@NotNull XValueNode node, @NotNull XValuePlace place) {
          // compute() caches per column, so repeated calls here reuse one Presentation for both
          // the type name and the icon.
          XRegularValuePresentation valuePresentation = new XRegularValuePresentation("", myPresentation.compute(column).typeName, " ");
          node.setPresentation(myPresentation.compute(column).icon, valuePresentation, false);
        }
      });
    }
    return list;
  }

  /**
   * Returns true only when the value is an ImageInfo whose image could be created; callers then
   * skip the text evaluator.
   */
  private boolean setImageEvaluator(@NotNull XValueNode node, @Nullable Object value) {
    if (value instanceof ImageInfo) {
      BufferedImage image = ((ImageInfo)value).createImage();
      if (image == null) return false;
      XFullValueEvaluator evaluator = new XFullValueEvaluator() {
        @Override
        public void startEvaluation(@NotNull XFullValueEvaluationCallback callback) {
          // Popup work is done on the UI thread and is skipped if the request went obsolete
          // meanwhile.
          DbUIUtil.invokeLaterIfNeeded(() -> {
            if (callback.isObsolete()) return;
            JComponent component = ImageEditorManagerImpl.createImageEditorUI(image);
            JBPopup popup = DebuggerUIUtil.createValuePopup(myFetcher.getProject(), component, null);
            JFrame frame = Objects.requireNonNull(WindowManager.getInstance().getFrame(myFetcher.getProject()));
            Dimension size = frame.getSize();
            // The popup is half the frame's size and offset by a quarter of it, which centres it.
            // A 1600x900 frame gives an 800x450 popup at (400, 225).
            Dimension dimension = new Dimension(size.width / 2, size.height / 2);
            popup.setSize(dimension);
            // An empty result completes the callback; the image popup replaces the default text
            // popup, which is switched off below.
            callback.evaluated("");
            popup.show(new RelativePoint(frame, new Point(dimension.width / 2, dimension.height / 2)));
          });
        }
      };
      evaluator.setShowValuePopup(false);
      node.setFullValueEvaluator(evaluator);
      return true;
    }
    return false;
  }

  public static @NotNull String notNullValue(@NotNull ObjectFormatter formatter, @NotNull GridColumn column, @NotNull Dbms dbms, @Nullable Object value, boolean quoteIfEmpty) {
    // The display formatter config is used by default; full-value evaluators pass the SQL_SCRIPT
    // config through the other overload.
    return notNullValue(formatter, column, dbms, value, quoteIfEmpty, new DatabaseObjectFormatterConfig.DatabaseDisplayObjectFormatterConfig());
  }

  public static @NotNull String notNullValue(@NotNull ObjectFormatter formatter,
                                             @NotNull GridColumn column,
                                             @NotNull Dbms dbms,
                                             @Nullable Object value,
                                             boolean quoteIfEmpty,
                                             ObjectFormatterConfig config) {
    // A null from the formatter becomes the text "null". With quoteIfEmpty, blank results are
    // wrapped in double quotes so they stay visible: "" shows as two quote marks.
    String result = StringUtil.notNullize(formatter.objectToString(value, column, config), "null");
    return quoteIfEmpty && StringUtil.isEmptyOrSpaces(result) ? StringUtil.wrapWithDoubleQuote(result) : result;
  }

  public static @NotNull String cut(@NotNull final String s) {
    // Keeps text of at most MAX characters as is; longer text is cut at the end with an ellipsis
    // (suffix length 0).
    return StringUtil.shortenTextWithEllipsis(s, MAX, 0);
  }

  /**
   * HTML table form of the result, used for the root when it is shown outside the tree and the
   * result has rows and columns.
   */
  public static class TablePresentation extends XValuePresentation {
    private final Dbms myDbms;
    private final EvaluationResultFetcher myFetcher;
    private final ObjectFormatter myFormatter;
    private final EvaluationColumnsPresentation myPresentation;

    TablePresentation(@NotNull Dbms dbms, @NotNull EvaluationResultFetcher support, @NotNull EvaluationColumnsPresentation presentation) {
      myPresentation = presentation;
      // Every cell goes into HTML, so values are forced into display config, null becomes "null",
      // and the text is cut to MAX before its HTML characters are escaped.
      myFormatter = new DbObjectFormatter(dbms) {
        @Override
        public String objectToString(@Nullable Object o, GridColumn column, @NotNull ObjectFormatterConfig config) {
          return HtmlValuesExtractor.escapeChars(cut(StringUtil.notNullize(
            super.objectToString(o, column, DatabaseObjectFormatterConfig.toDisplayConfig(config)),
            "null")));
        }
      };
      myDbms = dbms;
      myFetcher = support;
    }

    @Override
    public void renderValue(@NotNull XValueTextRenderer renderer) {
      renderer.renderValue(getText());
    }

    @Override
    public @NotNull JComponent presentationComponent(@NotNull Editor editor) {
      // Both refs are filled after the listener is created: consumerRef goes to the label factory,
      // scrollPaneRef is set once the scroll pane exists. The listener reads them to re-render the
      // label and keep the scroll position.
      Ref<Consumer<? super String>> consumerRef = Ref.create();
      Ref<JScrollPane> scrollPaneRef = Ref.create();
      myFetcher.fetchCached();
      MyHyperlinkListener listener = new MyHyperlinkListener(scrollPaneRef, consumerRef);
      JComponent component = HintUtil.createInformationLabel(getText(), listener, null, consumerRef);
      Dimension preferredSize = component.getPreferredSize();
      JScrollPane p = ScrollPaneFactory.createScrollPane(component, true);
      // The scroll pane's preferred size is overridden only when cropping changed it.
      Dimension scroll = cropToFitScreen(editor, p, preferredSize);
      if (!scroll.equals(preferredSize)) {
        p.setPreferredSize(scroll);
      }
      scrollPaneRef.set(p);
      return scrollPaneRef.get();
    }

    /**
     * Caps each dimension at 90% of the editor's screen. When the width is cropped, the horizontal
     * scrollbar's height is added (except on Mac) so the bar does not cover the last row. For a
     * 1000-pixel-wide screen, a 1200x300 table becomes 900 by 300 plus the bar height.
     */
    private static @NotNull Dimension cropToFitScreen(@NotNull Editor editor, @NotNull JScrollPane pane, @NotNull Dimension preferredSize) {
      Rectangle screen = ScreenUtil.getScreenRectangle(editor.getComponent());
      int width = Math.min(preferredSize.width, (int)(screen.width * 0.9));
      int height = Math.min(preferredSize.height, (int)(screen.height * 0.9));
      boolean expand = width < preferredSize.width;
      JScrollBar bar = pane.getHorizontalScrollBar();
      int expandHeight = bar != null && expand && !SystemInfo.isMac ? bar.getPreferredSize().height : 0;
      return new Dimension(width, height + expandHeight);
    }

    private @NlsContexts.HintText @NotNull String getText() {
      DisplayHtmlValuesExtractor extractor = new DisplayHtmlValuesExtractor(HintUtil.getInformationColor(), myFormatter, 99) {
        @Override
        protected @NotNull String getName(@NotNull GridColumn column) {
          // Column headers read "name: type", with the type taken from the cached column
          // presentation.
          return super.getName(column) + ": " + myPresentation.compute(column).typeName;
        }
      };
      HtmlBuilder builder = new HtmlBuilder();
      builder.append(getHeader());

      builder.appendRaw(extractColumns(extractor));
      // The "more" link's description matches LinkRunner.MORE and appears only while the fetcher
      // reports it can fetch more.
      if (myFetcher.canFetch()) {
        builder.append(HtmlChunk.div("margin-top: 3px;margin-bottom: 2px;").child(HtmlChunk.link("more", DatabaseBundle.message("more.rows"))));
      }
      return builder.wrapWithHtmlBody().toString();
    }

    @NlsSafe
    private @NotNull String extractColumns(DisplayHtmlValuesExtractor extractor) {
      List<? extends GridRow> rows = myFetcher.getRows();
      List<? extends GridColumn> columns = myFetcher.getColumns();
      Out.Readable out = new Out.Readable();
      // Passes every column's number, so all columns are extracted in their list order.
      int[] cs = columns.stream().mapToInt(c -> c.getColumnNumber()).toArray();
      GridExtractorsUtilCore.extract(out, columns, extractor, rows, cs);
      return out.getString();
    }

    private @NotNull HtmlChunk getHeader() {
      // No header when nothing more can be fetched and all rows fit in one fetch. Otherwise a
      // precise count is shown in bold; an imprecise one becomes a "count" link reading e.g.
      // "500+", handled by LinkRunner.COUNT.
      if (!myFetcher.canFetch() && myFetcher.getRows().size() <= myFetcher.getFetchSize()) return HtmlChunk.empty();
      long rowsCount = myFetcher.getRowCount();
      HtmlChunk rowsCounter = myFetcher.isRowCountPrecise()? HtmlChunk.text(String.valueOf(rowsCount)) :
                              HtmlChunk.link("count", rowsCount + "+");

      return HtmlChunk.div("margin-bottom: 3px; margin-top: 2px").children(HtmlChunk.text(DatabaseBundle.message("row.counter.rows")), rowsCounter.bold());
    }

    /**
     * Maps HTML link descriptions to fetcher actions; get() compares with the constant names
     * ignoring case and returns null for unknown links.
     */
    private enum LinkRunner {
      COUNT {
        @Override
        void run(@NotNull EvaluationResultFetcher fetcher, @NotNull Runnable callback) {
          fetcher.count(callback);
        }
      },
      MORE {
        @Override
        void run(@NotNull EvaluationResultFetcher fetcher, @NotNull Runnable callback) {
          fetcher.fetch(callback);
        }
      };

      abstract void run(@NotNull EvaluationResultFetcher fetcher, @NotNull Runnable callback);

      static @Nullable LinkRunner get(@NotNull String link) {
        for (LinkRunner runner : values()) {
          if (StringUtil.equalsIgnoreCase(runner.name(), link)) return runner;
        }
        return null;
      }
    }

    private class MyHyperlinkListener implements HyperlinkListener {
      private final @NotNull Ref<? extends JScrollPane> myScrollPaneRef;
      private final Ref<? extends Consumer<? super String>> myConsumerRef;

      MyHyperlinkListener(@NotNull Ref<? extends JScrollPane> scrollPaneRef, @NotNull Ref<? extends Consumer<? super String>> consumerRef) {
        myScrollPaneRef = scrollPaneRef;
        myConsumerRef = consumerRef;
      }

      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks count; hover events and clicks made while a fetch or count is running are
        // ignored.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || myFetcher.isBusy()) return;
        String link = e.getDescription();
        LinkRunner runner = LinkRunner.get(link);
        if (runner == null) return;
        // When the action finishes, the label gets freshly built HTML. The view position is
        // captured first, and only after COUNT is it restored, since that action changes just the
        // header.
        runner.run(myFetcher, () -> {
          JViewport viewport = myScrollPaneRef.get().getViewport();
          Point position = viewport.getViewPosition();
          myConsumerRef.get().consume(getText());
          if (runner == LinkRunner.COUNT) { // restore scroll position
            // Restoring later lets the new text lay out first; a viewport that is no longer
            // showing is left alone.
            DbUIUtil.invokeLater(() -> {
              if (viewport.isShowing()) {
                viewport.setViewPosition(position);
              }
            });
          }
        });
      }
    }
  }

  /**
   * Caches one Presentation per GridColumn in a HashMap, so computeInner() runs at most once per
   * column.
   */
  private static class EvaluationColumnsPresentation {
    private final Map<GridColumn, Presentation> myMap;
    private final Dbms myDbms;

    EvaluationColumnsPresentation(@NotNull Dbms dbms) {
      myDbms = dbms;
      myMap = new HashMap<>();
    }

    final @NotNull Presentation compute(@NotNull GridColumn column) {
      return myMap.computeIfAbsent(column, c -> computeInner(c));
    }

    @NotNull
    Presentation computeInner(@NotNull GridColumn column) {
      // A known domain name is preferred over the column's raw type name; a null result becomes an
      // empty type name.
      Domain domain = BaseDomainRegistry.getDomain(myDbms, null, column, false);
      String typeName = domain == null ? column.getTypeName() : domain.name();
      return new Presentation(DatabaseIcons.Col, StringUtil.notNullize(typeName));
    }

    private static class Presentation {
      public final Icon icon;
      public final String typeName;

      Presentation(@NotNull Icon icon, @NotNull String typeName) {
        this.icon = icon;
        this.typeName = typeName;
      }
    }

    /**
     * Takes type specification and icon from the model table's column with the same name, by a
     * linear exact-name scan, and falls back to the domain lookup when no column matches.
     */
    private static class DasPresentation extends EvaluationColumnsPresentation {
      private final DasTable myTable;

      DasPresentation(@NotNull Dbms dbms, @NotNull DasTable table) {
        super(dbms);
        myTable = table;
      }

      @Override
      @NotNull Presentation computeInner(@NotNull GridColumn column) {
        JBIterable<DasColumn> children = myTable.getDasChildren(ObjectKind.COLUMN).filter(DasColumn.class);
        for (DasColumn child : children) {
          if (StringUtil.equals(child.getName(), column.getName())) {
            // The model column's own icon is used when there is one, otherwise the generic column
            // icon.
            return new Presentation(ObjectUtils.notNull(DbPresentationCore.getIcon(child), DatabaseIcons.Col), child.getDasType().getSpecification());
          }
        }
        return super.computeInner(column);
      }
    }
  }

  /**
   * Result tied to a model table: the root reads as the table name followed by " = ", and it is
   * never shown as a single value.
   */
  public static class DasTableResult extends AbstractTableResult {
    private final DasTable myTable;

    public DasTableResult(@NotNull Dbms dbms, @NotNull EvaluationResultFetcher support, @NotNull DasTable table) {
      super(dbms, support);
      myTable = table;
      // Called last because createColumnsPresentation() reads myTable, which must already be
      // assigned.
      init();
    }

    @Override
    protected @NotNull String getResultName() {
      return myTable.getName();
    }

    @Override
    protected @NotNull String getResultSeparator() {
      return " = ";
    }

    @Override
    @NotNull EvaluationColumnsPresentation createColumnsPresentation() {
      return new EvaluationColumnsPresentation.DasPresentation(myDbms, myTable);
    }

    @Override
    @NotNull MyRootNodeUpdater createRootNodeUpdater() {
      return new MyRootNodeUpdater(myFetcher, myPresentation, myFormatter, myDbms) {
        @Override
        boolean isSingleValue() {
          return false; // never present a table as a single value
        }
      };
    }
  }

  /**
   * Anonymous query result with an empty name and separator.
   */
  public static class TableResult extends AbstractTableResult {
    public TableResult(@NotNull Dbms dbms, @NotNull EvaluationResultFetcher support) {
      super(dbms, support);
      init();
    }

    @Override
    public @NotNull String representation() {
      // With exactly one row and one column, only that cell's text is returned, quoted when blank;
      // any other shape gets the tab-separated table.
      if (myFetcher.getRowCount() != 1 || myFetcher.getColumns().size() != 1) return super.representation();
      myFetcher.fetchCached();
      GridColumn column = Objects.requireNonNull(ContainerUtil.getFirstItem(myFetcher.getColumns()));
      GridRow row = Objects.requireNonNull(ContainerUtil.getFirstItem(myFetcher.getRows()));
      return notNullValue(myFormatter, column, myDbms, column.getValue(row), true);
    }

    @Override
    protected @NotNull String getResultSeparator() {
      return "";
    }

    @Override
    protected @NotNull String getResultName() {
      return "";
    }
  }

  /**
   * Sets up the root node for every place: single value, expandable tree node, or HTML table. It
   * also marks how many rows remain to be loaded.
   */
  private static class MyRootNodeUpdater {
    private final EvaluationResultFetcher myFetcher;
    private final EvaluationColumnsPresentation myPresentation;
    private final ObjectFormatter myFormatter;
    private final Dbms myDbms;

    private MyRootNodeUpdater(@NotNull EvaluationResultFetcher fetcher,
                              @NotNull EvaluationColumnsPresentation presentation,
                              @NotNull ObjectFormatter formatter,
                              @NotNull Dbms dbms) {
      this.myFetcher = fetcher;
      this.myPresentation = presentation;
      this.myFormatter = formatter;
      myDbms = dbms;
    }

    public @NotNull XRegularValuePresentation createRegularPresentation(@NotNull String name, @NotNull String separator) {
      // A precise row count is shown as a comment after the name; otherwise no count is shown, and
      // updateEvaluator() may offer a count link.
      return myFetcher.isRowCountPrecise() ?
             new MyPresentation(name, separator, myFetcher.getRowCount()) :
             new XRegularValuePresentation(name, null, separator);
    }

    void update(@NotNull Obsolescent node,
                @NotNull XValuePlace place,
                @NotNull String name,
                @NotNull String separator) {
      // Single-value results replace the whole root with one cell; in this case node must be an
      // XValueNode for the cast.
      if (isSingleValue()) {
        updateSingleValue((XValueNode)node);
        return;
      }
      if (node instanceof XValueNode) {
        updateEvaluator((XValueNode)node, place, name, separator);
        updatePresentation((XValueNode)node, place, name, separator);
      }
      // The "too many children" value is the number of rows still to load when the count is
      // precise and fits an int, else -1. A count of 250 with 100 rows loaded gives 150.
      if (isTree(place) && myFetcher.canFetch()) {
        if (node instanceof XCompositeNode) {
          ((XCompositeNode)node).tooManyChildren(myFetcher.isRowCountPrecise() && myFetcher.getRowCount() <= Integer.MAX_VALUE ?
                                                 (int)myFetcher.getRowCount() - myFetcher.getRows().size() : -1);
        }
      }
    }

    boolean isSingleValue() {
      // Exactly one column and one row; DasTableResult overrides this to false.
      return myFetcher.getColumns().size() == 1 && myFetcher.getRowCount() == 1;
    }

    private void updateEvaluator(@NotNull XValueNode n, @NotNull XValuePlace place, @NotNull String name, @NotNull String separator) {
      if (!isTree(place)) {
        return;
      }
      // An imprecise count in the tree gets a clickable evaluator labelled with the current count
      // that asks the fetcher for the exact figure.
      if (!myFetcher.isRowCountPrecise()) {
        n.setFullValueEvaluator(new MyCountEvaluator(n, name, separator, myFetcher.getRowCount()));
      }
    }

    private void updateSingleValue(@NotNull XValueNode node) {
      myFetcher.fetchCached();
      GridColumn column = Objects.requireNonNull(ContainerUtil.getFirstItem(myFetcher.getColumns()));
      GridRow row = Objects.requireNonNull(ContainerUtil.getFirstItem(myFetcher.getRows()));
      Object value = column.getValue(row);
      String r = notNullValue(myFormatter, column, myDbms, value, true);
      String cut = cut(r);
      if (r.length() > cut.length()) {
        node.setFullValueEvaluator(new XFullValueEvaluator() {
          @Override
          public void startEvaluation(@NotNull XFullValueEvaluationCallback callback) {
            callback.evaluated(notNullValue(myFormatter, column, myDbms, value, true, new DatabaseObjectFormatterConfig(ObjectFormatterMode.SQL_SCRIPT)));
          }
        });
      }
      node.setPresentation(null, myPresentation.compute(column).typeName, cut, false);
    }

    private boolean isTree(@NotNull XValuePlace place) {
      // Empty results (no rows or no columns) always use the tree form, whatever the place, so the
      // HTML table is only built for non-empty results outside the tree.
      return myFetcher.getRowCount() == 0 || myFetcher.getColumns().isEmpty() || place == XValuePlace.TREE;
    }

    private void updatePresentation(@NotNull XValueNode node, @NotNull XValuePlace place, @NotNull String name, @NotNull String separator) {
      boolean tree = isTree(place);
      // The tree form is expandable; the HTML table form has no children.
      XValuePresentation p = tree ? createRegularPresentation(name, separator) : new TablePresentation(myDbms, myFetcher, myPresentation);
      node.setPresentation(DatabaseIcons.Table, p, tree);
    }

    private final class MyCountEvaluator extends XFullValueEvaluator {
      private final XValueNode myNode;
      private final String myName;
      private final String mySeparator;

      private MyCountEvaluator(@NotNull XValueNode node, @NotNull String name, @NotNull String separator, long rows) {
        super(DatabaseBundle.message("table.count.rows.plus.text", rows));
        myNode = node;
        myName = name;
        mySeparator = separator;
        // No text popup opens on click; the node itself is updated when counting ends.
        setShowValuePopup(false);
      }

      @Override
      public void startEvaluation(@NotNull XFullValueEvaluationCallback callback) {
        // After counting, update() refreshes the node from the fetcher's new count. The evaluator
        // is then replaced by one with an empty label that does nothing, so the link no longer
        // invites a second count.
        myFetcher.count(() -> {
          if (callback.isObsolete()) return;
          update(myNode, XValuePlace.TREE, myName, mySeparator);
          myNode.setFullValueEvaluator(new XFullValueEvaluator("") {
            @Override
            public void startEvaluation(@NotNull XFullValueEvaluationCallback callback) {
            }
          });
          callback.evaluated("");
        });
      }
    }
  }

  /**
   * Regular name-and-separator presentation that also renders the row count as a trailing comment.
   */
  private static class MyPresentation extends XRegularValuePresentation {
    private final long myRowCount;

    MyPresentation(@NotNull String name, @NotNull String separator, long count) {
      super(name, null, separator);
      myRowCount = count;
    }

    @Override
    public void renderValue(@NotNull XValueTextRenderer renderer) {
      super.renderValue(renderer);
      renderer.renderComment(DatabaseBundle.message("table.count.rows.text", myRowCount));
    }
  }
}
