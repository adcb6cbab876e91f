/*
 * Exports the graph held by a GraphBuilder either to an image file chosen by the user or to an
 * in-memory image. Every export goes through setupExportAndRun. It resets magnification on any
 * enclosing ZoomableViewport, switches GraphExportService into export mode and builds a separate
 * Graph2DView over the whole world rect. A consumer then paints that view, and a finally block
 * removes it, restores the previous current view, leaves export mode and ends the magnification.
 * File export runs under modal progress inside a read action, writes SVG or raster output, then
 * refreshes the file in the local file system.
 */
package com.intellij.openapi.graph.builder.actions.export;

import com.intellij.ide.actions.RevealFileAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileChooser.FileSaverDescriptor;
import com.intellij.openapi.fileChooser.FileSaverDialog;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.GraphSvgExporter;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.AbstractGraphAction;
import com.intellij.openapi.graph.builder.components.BasicGraphPresentationModel;
import com.intellij.openapi.graph.services.GraphAnimationService;
import com.intellij.openapi.graph.services.GraphExportService;
import com.intellij.openapi.graph.view.DefaultBackgroundRenderer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.ui.components.ZoomableViewport;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.GraphicsUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Graph action that asks for a target file and exports into it; its static methods also export
 * without any dialog.
 */
@SuppressWarnings("UseJBColor")
public class ExportToFileAction extends AbstractGraphAction {
  private static final @NotNull Logger LOG = Logger.getInstance(ExportToFileAction.class);

  private static final @NotNull String DEFAULT_FILE_EXTENSION = "png";

  /**
   * Serves both as the save dialog's filter and as the accepted list in
   * askUserToChooseFileToSaveInto, where any other extension gets "png" appended.
   */
  public static final String @NotNull [] FILE_EXTENSIONS = {DEFAULT_FILE_EXTENSION, "jpg", "gif", "svg", "svgz"};

  /**
   * The export view is zoomed by EXPORT_SCALE * HIDPI_SCALE = 4, while paintToImage sizes the
   * image by EXPORT_SCALE only and scales the graphics down by HIDPI_SCALE, so a world rect 100
   * units wide yields a 200 pixel image.
   */
  private static final double EXPORT_SCALE = 2.0; // to be used in both dimensions, x and y
  private static final double HIDPI_SCALE = 2.0; // to be used in both dimensions, x and y

  @Override
  public void actionPerformed(@NotNull AnActionEvent e, @NotNull Graph2D __) {
    GraphBuilder<?, ?> builder = getBuilder(e);
    if (builder == null) return;

    VirtualFile selectedFile = e.getData(CommonDataKeys.VIRTUAL_FILE);
    // Uses the action's presentation text as the dialog title, falling back to the bundle message
    // when the text is null.
    String exportDialogTitle = ObjectUtils.notNull(
      e.getPresentation().getText(), GraphBundle.message("dialog.title.export"));
    // For a selected file "Foo.java" the dialog opens in its directory suggesting "Foo"; with no
    // selected file it suggests "diagram" and no initial directory.
    File toFile = askUserToChooseFileToSaveInto(
      builder.getProject(),
      selectedFile != null ? selectedFile.getParent() : null,
      selectedFile != null ? FileUtilRt.getNameWithoutExtension(selectedFile.getPresentableName()) : "diagram",
      exportDialogTitle,
      StringUtil.notNullize(e.getPresentation().getDescription()));
    // Null means the user cancelled or the project has no frame.
    if (toFile == null) return;

    exportToFile(builder, exportDialogTitle, toFile, () -> RevealFileAction.openFile(toFile));
  }

  public static void exportToFile(@NotNull GraphBuilder<?, ?> builder,
                                  @NotNull @Nls String exportDialogTitle,
                                  @NotNull File resultImageFile,
                                  @Nullable Runnable onFinish) {
    // Setup runs on the calling thread; runProcessWithProgressSynchronously blocks until the task
    // ends, so teardown in the finally block runs only after the file is written.
    setupExportAndRun(builder, exportDialogTitle, context -> {
      Project project = builder.getProject();
      ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
        ReadAction.runBlocking(() -> doExportToFile(builder, context, resultImageFile, onFinish));
        // Runs after the read action so the virtual file system picks up the newly written file;
        // onFinish has already run by then.
        LocalFileSystem.getInstance().refreshIoFiles(Collections.singletonList(resultImageFile));
      }, exportDialogTitle, /*canBeCancelled = */ false, project);
    });
  }

  /**
   * Paints the whole world rect of the export view.
   */
  static @NotNull Image exportToImage(@NotNull GraphBuilder<?, ?> builder,
                                      @NotNull @Nls String exportDialogTitle) {
    return doExportToImage(builder, exportDialogTitle, null);
  }

  /**
   * imageArea is in world coordinates of the export view, like the world rect.
   */
  static @NotNull Image exportToImage(@NotNull GraphBuilder<?, ?> builder,
                                      @NotNull @Nls String exportDialogTitle,
                                      @NotNull Rectangle imageArea) {
    return doExportToImage(builder, exportDialogTitle, imageArea);
  }

  static @NotNull Image doExportToImage(@NotNull GraphBuilder<?, ?> builder,
                                        @NotNull @Nls String exportDialogTitle,
                                        @Nullable Rectangle imageArea) {
    // A Ref carries the image out of the lambdas; if painting fails, the error is logged and shown
    // and the Ref is never set.
    Ref<Image> exportedImage = Ref.create();
    // The export view is created, painted and removed under the write action.
    WriteAction.runAndWait(() -> {
      setupExportAndRun(builder, exportDialogTitle, context -> {
        exportedImage.set(paintToImage(context.exportView, imageArea));
      });
    });
    return exportedImage.get();
  }

  private static @Nullable File askUserToChooseFileToSaveInto(@NotNull Project project,
                                                              @Nullable VirtualFile initialDir,
                                                              @NotNull String imageFileName,
                                                              @NotNull @NlsContexts.DialogTitle String exportDialogTitle,
                                                              @NotNull @NlsContexts.Label String exportDialogDescription) {
    // Without a project frame no dialog is shown and null is returned.
    JFrame mainWindow = WindowManager.getInstance().getFrame(project);
    if (mainWindow == null) {
      return null;
    }
    FileSaverDescriptor fileSaverDescriptor = new FileSaverDescriptor(exportDialogTitle, exportDialogDescription);
    fileSaverDescriptor.withExtensionFilter(GraphBundle.message("dialog.title.label"), FILE_EXTENSIONS);
    FileSaverDialog saveFileDialog = FileChooserFactory.getInstance().createSaveFileDialog(fileSaverDescriptor, mainWindow);
    VirtualFileWrapper wrapper = saveFileDialog.save(initialDir, imageFileName);
    if (wrapper == null) {
      return null;
    }

    File resultImageFile = wrapper.getFile();
    // The check ignores case: "graph.PNG" is kept, "graph.txt" becomes "graph.txt.png" and "graph"
    // becomes "graph.png".
    if (!ArrayUtil.contains(StringUtil.toLowerCase(FileUtilRt.getExtension(resultImageFile.getName())), FILE_EXTENSIONS)) {
      resultImageFile = new File(resultImageFile.getPath() + "." + DEFAULT_FILE_EXTENSION);
    }
    return resultImageFile;
  }

  private static void setupExportAndRun(@NotNull GraphBuilder<?, ?> builder,
                                        @NotNull @Nls String exportDialogTitle,
                                        @NotNull Consumer<? super ExportContext> doExport) {
    // Setup happens before the try, so the context passed to teardown is always the one that was
    // created.
    ExportContext exportContext = setUpBeforeExport(builder);
    try {
      doExport.accept(exportContext);
    }
    catch (Exception ex) {
      // Exceptions are logged and shown as an error dialog instead of propagating; Errors are not
      // caught here.
      LOG.error(ex);
      Messages.showErrorDialog(builder.getProject(), ex.getMessage(), exportDialogTitle);
    }
    finally {
      tearDownAfterExport(builder, exportContext);
    }
  }

  private static @NotNull ExportContext setUpBeforeExport(@NotNull GraphBuilder<?, ?> builder) {
    // Finds the nearest ancestor of the on-screen view component that is a ZoomableViewport.
    ZoomableViewport zoomable = UIUtil.uiParents(builder.getView().getComponent(), false)
      .filter(ZoomableViewport.class)
      .first();
    if (zoomable != null) {
      // Starts a magnification at the origin with magnify(0); tearDownAfterExport ends it with
      // magnificationFinished(0).
      zoomable.magnificationStarted(new Point(0, 0));
      zoomable.magnify(0);
    }

    // see 'ExportMode' usage
    GraphExportService.getInstance().setExportMode(true);

    // builder.getView() is read before the export view is created, so teardown can restore it as
    // the graph's current view.
    return new ExportContext(builder.getView(), createExportView(builder), zoomable);
  }

  private static void doExportToFile(@NotNull GraphBuilder<?, ?> builder,
                                     @NotNull ExportContext context,
                                     @NotNull File imageFile,
                                     @Nullable Runnable onFinish) {
    // Requires a running progress indicator, which the task started in exportToFile provides.
    ProgressManager.getInstance().getProgressIndicator().setIndeterminate(true);
    String extension = FileUtilRt.getExtension(imageFile.getName());
    try {
      // Matches both "svg" and "svgz"; the extension is passed on so the SVG exporter receives the
      // chosen format, and the export view is made current for it.
      if (StringUtil.startsWithIgnoreCase(extension, "svg")) {
        Graph2D graph = builder.getGraph();
        graph.setCurrentView(context.exportView);
        GraphSvgExporter.getGraphSvgExporter().exportToSvg(graph, imageFile.getPath(), extension);
      }
      else {
        // Raster export uses the file extension directly as the ImageIO format name, for example
        // "jpg" or "gif".
        BufferedImage image = paintToImage(context.exportView, null);
        ImageIO.write(image, FileUtilRt.getExtension(imageFile.getName()), imageFile);
      }
    }
    catch (Exception ex) {
      // Wraps checked exceptions such as IOException so they can leave the lambdas.
      throw new RuntimeException(ex);
    }

    // Runs only when writing succeeded.
    if (onFinish != null) onFinish.run();
  }

  /**
   * Undoes setUpBeforeExport in reverse: drop the export view, restore the old current view, leave
   * export mode, then end the magnification.
   */
  private static void tearDownAfterExport(@NotNull GraphBuilder<?, ?> builder, @NotNull ExportContext context) {
    Graph2D graph = builder.getGraph();
    graph.removeView(context.exportView);
    graph.setCurrentView(context.oldView);

    GraphExportService.getInstance().setExportMode(false);

    if (context.zoomable != null) context.zoomable.magnificationFinished(0);
  }

  private static @NotNull Graph2DView createExportView(@NotNull GraphBuilder<?, ?> builder) {
    Graph2D graph = builder.getGraph();

    Graph2DView view = GraphManager.getGraphManager().createGraph2DView(graph);
    // Zoom 4: EXPORT_SCALE for output resolution times HIDPI_SCALE, which paintToImage scales back
    // out.
    view.setZoom(EXPORT_SCALE * HIDPI_SCALE);
    view.setAntialiasedPainting(true);
    // A zero threshold keeps full detail painting at every zoom.
    view.setPaintDetailThreshold(0);

    GraphAnimationService.getInstance().updateWorldRect(view); // force set worldRect
    Rectangle area = view.getWorldRect();
    // Placing the view point at the world rect's top-left makes view coordinates start at zero.
    view.setViewPoint2D(area.getMinX(), area.getMinY());

    // expected image bounds are worldRect adjusted to zoom
    Dimension exportCanvasSize = new Dimension((int)view.toViewCoordX(area.getMaxX()), (int)view.toViewCoordY(area.getMaxY()));
    view.getCanvasComponent().setSize(exportCanvasSize);
    view.getCanvasComponent().setPreferredSize(exportCanvasSize);

    // update background
    ((DefaultBackgroundRenderer)view.getBackgroundRenderer())
      .setColor(graph.getCurrentView().getComponent().getBackground());

    // Bridge painting is configured only for BasicGraphPresentationModel.
    if (builder.getGraphPresentationModel() instanceof BasicGraphPresentationModel) {
      BasicGraphPresentationModel model = (BasicGraphPresentationModel)builder.getGraphPresentationModel();
      // update bridges painting
      model.setupBridgesFor(view.getGraph2DRenderer());
    }

    return view;
  }

  private static @NotNull BufferedImage paintToImage(@NotNull Graph2DView view, @Nullable Rectangle viewArea) {
    // Without an explicit area the whole world rect is exported, for example 300 by 100 units
    // giving a 600 by 200 image.
    if (viewArea == null) viewArea = view.getWorldRect();

    BufferedImage image;
    try {
      // double size image
      int width = (int)(EXPORT_SCALE * viewArea.width);
      int height = (int)(EXPORT_SCALE * viewArea.height);
      image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }
    catch (NegativeArraySizeException | OutOfMemoryError ex) {
      throw new IllegalArgumentException(
        GraphBundle.message("graph.ExportToFileAction.image.is.too.large", viewArea.width, viewArea.height),
        ex);
    }

    // paint on image
    Graphics2D export2D = image.createGraphics();
    GraphicsUtil.setupAAPainting(export2D);
    export2D.setBackground(((DefaultBackgroundRenderer)view.getBackgroundRenderer()).getColor());
    // Fills with the background color, since a new TYPE_INT_RGB image starts black.
    export2D.clearRect(0, 0, image.getWidth(), image.getHeight());
    // The canvas is painted at zoom 4; scaling by 1/2 brings it to the EXPORT_SCALE size of the
    // image.
    export2D.scale(1 / HIDPI_SCALE, 1 / HIDPI_SCALE);
    // Applied after the scale, so the shift is in view pixels and puts the area's top-left corner
    // at the image origin.
    export2D.translate(-view.toViewCoordX(viewArea.x), -view.toViewCoordY(viewArea.y));
    view.getCanvasComponent().paint(export2D);

    return image;
  }

  /**
   * Carries state from setUpBeforeExport to tearDownAfterExport: the view to restore, the
   * temporary export view and the viewport whose magnification was started.
   */
  private static final class ExportContext {
    private final @NotNull Graph2DView oldView;
    private final @NotNull Graph2DView exportView;
    private final @Nullable ZoomableViewport zoomable;

    private ExportContext(@NotNull Graph2DView oldView, @NotNull Graph2DView exportView, @Nullable ZoomableViewport zoomable) {
      this.oldView = oldView;
      this.exportView = exportView;
      this.zoomable = zoomable;
    }
  }
}
