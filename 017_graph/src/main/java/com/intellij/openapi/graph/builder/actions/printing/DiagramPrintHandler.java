/*
 * Prints the diagram of the graph builder found in the data context, through a preview dialog.
 * `print` builds a printer over the graph's view and a preview panel sized to its poster grid. It
 * adds an options button that reconfigures the printer and repaginates. It hides the panel's own
 * print buttons, so printing runs through the dialog's OK action, which opens the system print
 * dialog. Under Darcula, `setupBackgroundBeforePrint` and `restoreBackgroundAfterPrint` switch the
 * diagram to a white background and light colours and back. They do this once around building the
 * preview and again around the actual print job.
 */
package com.intellij.openapi.graph.builder.actions.printing;

import com.intellij.ide.actions.PrintActionHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.graph.GraphDataKeys;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.GraphBundle;
import com.intellij.openapi.graph.builder.actions.AbstractGraphAction;
import com.intellij.openapi.graph.option.OptionHandler;
import com.intellij.openapi.graph.services.GraphExportService;
import com.intellij.openapi.graph.view.BackgroundRenderer;
import com.intellij.openapi.graph.view.DefaultBackgroundRenderer;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DPrinter;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.PrintPreviewPanel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.StartupUiUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiagramPrintHandler extends PrintActionHandler {
  private static final Logger LOG = Logger.getInstance(DiagramPrintHandler.class);

  @Override
  public boolean canPrint(@NotNull DataContext dataContext) {
    // The action is offered only when a graph builder is present; `print` repeats the check and
    // quietly returns if it has since disappeared.
    return GraphDataKeys.GRAPH_BUILDER.getData(dataContext) != null;
  }

  @Override
  public void print(@NotNull DataContext dataContext) {
    GraphBuilder builder = GraphDataKeys.GRAPH_BUILDER.getData(dataContext);
    if (builder == null) return;

    final PrinterJob printJob = PrinterJob.getPrinterJob();
    final Project project = builder.getProject();
    final Graph2D graph2D = builder.getGraph();
    final Graph2DView graph2DView = AbstractGraphAction.getGraph2DView(graph2D);
    final BackgroundRenderer renderer = graph2DView.getBackgroundRenderer();
    final Graph2DPrinter gp = new DarculaAwareGraph2DPrinter(graph2DView);
    // The preview is given the poster column count and the total page count, columns times rows;
    // for example, 2 columns and 3 rows give 6 pages.
    final PrintPreviewPanel panel = GraphManager.getGraphManager().createPrintPreviewPanel(printJob,
                                                                                           gp,
                                                                                           gp.getPosterColumns(),
                                                                                           gp.getPosterColumns() * gp.getPosterRows(),
                                                                                           printJob.defaultPage());
    panel.setThreadingEnabled(false);

    final OptionHandler options = PrintUtil.createPrintOptions();
    final Action printOptionsAction = new AbstractAction(GraphBundle.message("button.text.print.options")) {
      @Override
      public void actionPerformed(ActionEvent ev) {
        PrintOptionsDialog dialog = new PrintOptionsDialog(project, options);
        // Cancelling leaves the printer and the pages unchanged; the option values are committed
        // only when that dialog's OK is pressed.
        if (!dialog.showAndGet()) return;
        PrintUtil.initGraph2DPrinter(gp, options);
        // The options may change the poster grid, so the pages are recomputed from the new columns
        // and rows.
        panel.setPages(0, gp.getPosterColumns(), gp.getPosterColumns() * gp.getPosterRows());
      }
    };

    panel.addControlComponent(new JButton(printOptionsAction));
    final JPanel panelComponent = panel.getJPanel();
    // Hides every button in the panel whose label begins with "Print", leaving the dialog's OK
    // button, renamed below, as the way to print.
    UIUtil.uiTraverser(panelComponent).filter(JButton.class).filter(button -> button.getText().startsWith("Print")).consumeEach(button -> button.setVisible(false));
    DialogWrapper dialog = new DialogWrapper(project) {
      {
        setTitle(GraphBundle.message("dialog.title.print.preview"));
        init();
        getOKAction().putValue(Action.NAME, GraphBundle.message("button.print"));
      }

      @Override
      protected String getDimensionServiceKey() {
        // `DialogWrapper` remembers the dialog's size and position under this key.
        return "Diagram.Print.Preview.Dialog";
      }

      @Override
      protected JComponent createCenterPanel() {
        // The light colours are applied while the preview content is built, so the pages are
        // rendered light. The restore is queued with `invokeLater`, so it runs only after the
        // current event has finished.
        setupBackgroundBeforePrint(graph2D, renderer, builder);
        ApplicationManager.getApplication().invokeLater(() -> restoreBackgroundAfterPrint(renderer, builder));

        return panelComponent;
      }

      @Override
      protected void doOKAction() {
        // Closes the preview first, then prints with the page format chosen in the preview.
        // `doPrint` applies the light colours again for the real job.
        super.doOKAction();
        printJob.setPrintable(gp, panel.getPageFormat());
        doPrint(graph2D, renderer, builder, printJob);
      }
    };
    dialog.show();
  }

  private static void setupBackgroundBeforePrint(@NotNull Graph2D graph2D,
                                                 @Nullable BackgroundRenderer renderer,
                                                 @Nullable GraphBuilder builder) {
    // Other themes need no change, so both this method and its restore counterpart return at once
    // and stay a matched pair.
    if (!StartupUiUtil.isUnderDarcula()) {
      return;
    }

    if (renderer instanceof DefaultBackgroundRenderer) {
      ((DefaultBackgroundRenderer)renderer).setColor(Color.white);
    }
    // `setDark(false)` makes `JBColor` resolve to light variants everywhere, not only in this
    // diagram, until the restore call.
    JBColor.setDark(false);
    GraphExportService.getInstance().setPrintMode(true);

    // repaint graph
    graph2D.getCurrentView().updateView();
    if (builder != null) {
      // Reloads the data and relays out the graph so the nodes are redrawn with the light colours.
      builder.queryGraphUpdate().withDataReload().withRelayout().run();
      builder.getGraph().updateViews();
    }
  }

  private static void restoreBackgroundAfterPrint(@Nullable BackgroundRenderer renderer, @Nullable GraphBuilder builder) {
    if (!StartupUiUtil.isUnderDarcula()) {
      return;
    }

    // restore graph view
    GraphExportService.getInstance().setPrintMode(false);
    // Only reached under Darcula, so this sets dark mode back on.
    JBColor.setDark(StartupUiUtil.isUnderDarcula());
    if (renderer instanceof DefaultBackgroundRenderer) {
      ((DefaultBackgroundRenderer)renderer).setColor(JBColor.background());
    }
    if (builder != null) {
      builder.queryGraphUpdate().withDataReload().withRelayout().run();
    }
  }

  private static void doPrint(@NotNull Graph2D graph2D, BackgroundRenderer renderer, GraphBuilder builder, PrinterJob job) {
    // If the system print dialog is cancelled, nothing is changed and nothing needs restoring.
    if (job.printDialog()) {
      try {
        // Print document
        setupBackgroundBeforePrint(graph2D, renderer, builder);

        job.print();
      }
      catch (Exception ex) {
        // Any failure of the print job is only logged; the `finally` block still restores the dark
        // colours.
        LOG.error(ex);
      }
      finally {
        restoreBackgroundAfterPrint(renderer, builder);
      }
    }
  }
}
