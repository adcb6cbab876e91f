package app.example;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import app.algorithm.AbstractAlgorithm;
import app.algorithm.ApplyLayoutAction;
import app.algorithm.ClearAreaLayoutStage;
import app.algorithm.EdgeBundlingStage;
import app.algorithm.EdgeGroupsAlgorithm;
import app.algorithm.GraphTransformerAlgorithm;
import app.algorithm.GraphViews;
import app.algorithm.GripAlgorithm;
import app.algorithm.PolylineEdgeRouter;
import app.algorithm.ItemVisitor;
import app.algorithm.LayoutMenuBuilder;
import app.algorithm.OrganicEdgeRouterProvider;
import app.algorithm.PortConstraintsStage;
import app.algorithm.RadialLayoutProvider;
import app.algorithm.io.AbstractGraphIo;
import app.algorithm.io.BmpImageIoOutput;
import app.algorithm.io.GifOutput;
import app.algorithm.io.GmlInput;
import app.algorithm.io.GmlOutput;
import app.algorithm.io.JpgOutput;
import app.algorithm.io.PngImageIoOutput;
import app.algorithm.io.TgfOutput;
import app.algorithm.io.XgmlOutput;
import app.algorithm.io.YgfOutput;
import app.graph.Node;
import app.graph.group.GraphContext;
import app.graph.group.GraphTree;
import app.layout2.GraphModelBuilder;
import app.overlay.ArrowType;
import app.overlay.CanvasLabel;
import app.overlay.Coordinate;
import app.overlay.EdgeConfig;
import app.overlay.EditableValue;
import app.overlay.GraphViewManager;
import app.overlay.GroupAction;
import app.overlay.HtmlLabelConfiguration;
import app.overlay.LabelPlacement;
import app.overlay.LabelProvider;
import app.overlay.LabelRegistry;
import app.overlay.LayoutHost;
import app.overlay.ModeController;
import app.overlay.NodeLinkProvider;
import app.overlay.OverviewComponent;
import app.overlay.PrintController;
import app.overlay.SelectAction;
import app.overlay.GroupSelectionAction;
import app.overlay.SelectItemsAction;
import app.overlay.SelectionModifierAction;
import app.overlay.SelectionAction;
import app.overlay.ViewHolder;
import app.overlay.ViewListener;
import app.overlay.ViewModeController;
import app.overlay.ZoomController;
import app.overlay.ZoomWheelHandler;
import app.svg.export.SvgExporter;
import app.svg.export.SvgzExporter;
import app.table.editor.Flags;
import app.table.editor.OptionTablePanel;

/**
 * The viewer side of the graph library: builds a small graph, shows it in a view in a window (when
 * there is a screen), lays it out with a layout module chosen by name, with options given as
 * NAME=VALUE, and writes it with the output modules to each format in a folder, then reads the GML
 * file back.
 *
 * <pre>
 * java app.example.ViewerExample [MODULE [FOLDER [OPTION=VALUE...]]]
 * </pre>
 */
public class ViewerExample {

    /** The layout modules, by name. */
    static List modules() {
        return new ArrayList(Arrays.asList(new AbstractAlgorithm[] {new GraphTransformerAlgorithm(), new GripAlgorithm(),
                new PortConstraintsStage(), new EdgeGroupsAlgorithm(), new PolylineEdgeRouter(), new RadialLayoutProvider(),
                new EdgeBundlingStage(), new ClearAreaLayoutStage(), new OrganicEdgeRouterProvider()}));
    }

    static AbstractAlgorithm module(String name) {
        List all = modules();
        for (int i = 0; i < all.size(); i++)
            if (((AbstractAlgorithm) all.get(i)).getName().equals(name))
                return (AbstractAlgorithm) all.get(i);
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < all.size(); i++)
            names.append(' ').append(((AbstractAlgorithm) all.get(i)).getName());
        throw new IllegalArgumentException("no module " + name + "; modules:" + names);
    }

    /** A root with three children, two of them with a child each; labelled, with arrows. */
    static EditableValue sampleGraph() {
        EditableValue g = new EditableValue();
        Node root = g.createNode(160, 20, 80, 30, "root");
        Node[] kids = {g.createNode(20, 110, 80, 30, "left"), g.createNode(160, 110, 80, 30, "middle"),
                g.createNode(300, 110, 80, 30, "right")};
        for (int i = 0; i < kids.length; i++)
            g.getRealizer(g.createDefaultEdge(root, kids[i])).setTargetArrow(ArrowType.DELTA);
        g.getRealizer(g.createDefaultEdge(kids[0], g.createNode(20, 200, 80, 30, "leaf 1"))).setTargetArrow(ArrowType.DELTA);
        g.getRealizer(g.createDefaultEdge(kids[2], g.createNode(300, 200, 80, 30, "leaf 2"))).setTargetArrow(ArrowType.DELTA);
        return g;
    }

    /**
     * Shows the label's text as HTML through the configuration "HtmlLabel", registered once with the
     * node labels' registry under the types a label's configuration is looked up by.
     */
    public static void htmlLabel(CanvasLabel label, String html) {
        LabelRegistry registry = CanvasLabel.getRegistry();
        if (!registry.getConfigurationNames().contains("HtmlLabel")) {
            HtmlLabelConfiguration configuration = new HtmlLabelConfiguration();
            Map parts = new HashMap();
            parts.put(LabelProvider.class, configuration);
            parts.put(LabelPlacement.class, configuration);
            parts.put(NodeLinkProvider.class, configuration);
            registry.register("HtmlLabel", parts);
        }
        label.setText(html);
        label.setModelName("HtmlLabel");
    }

    /**
     * Lays the view's graph out with the module and morphs the view from the graph as it was into the
     * result (a view animation played by the animation framework's Timeline) over the milliseconds,
     * zooming the view to the result.
     */
    static void morph(Coordinate view, AbstractAlgorithm module, long millis) {
        EditableValue graph = view.getGraph();
        GraphModelBuilder before = new GraphModelBuilder(graph);
        module.runSync(graph);
        GraphModelBuilder after = new GraphModelBuilder(graph);
        before.writeBack();
        EdgeConfig animation = new EdgeConfig();
        animation.setDelay(millis);
        animation.setSelected(true);
        animation.begin(view, after.createModelView());
    }

    /** Sets an option from text, as its type reads it. */
    static void setOption(AbstractAlgorithm module, String name, String text) {
        Flags option = module.getSettings().flagsFor(name);
        Object current = option.getValue();
        Object value = text;
        if (current instanceof Integer)
            value = Integer.valueOf(text);
        else if (current instanceof Double)
            value = Double.valueOf(text);
        else if (current instanceof Boolean)
            value = Boolean.valueOf(text);
        option.setValue(value);
    }

    /**
     * The menus of the example's window: Edit (undo, redo, cut, copy, paste, select all, modify selection, group, group into node, close groups, open folders), Layout (the modules, each
     * run on the view's graph after its options are confirmed) and View (print preview).
     */
    static JMenuBar menuBar(final Coordinate view, final JFrame frame) {
        final ViewHolder holder = new ViewHolder() {
            public LayoutHost getView() { return view; }
            public void setView(ViewListener l) { }
            public ViewModeController getController() { return null; }
        };
        JMenuBar bar = new JMenuBar();
        JMenu edit = new JMenu("Edit");
        edit.add(view.getGraph().getHistory().getUndoAction());
        edit.add(view.getGraph().getHistory().getRedoAction());
        GraphViewManager clipboard = new GraphViewManager(holder);
        edit.add(clipboard.getCutAction());
        edit.add(clipboard.getCopyAction());
        edit.add(clipboard.getPasteAction());
        edit.add(new SelectItemsAction(view));
        edit.add(new SelectionModifierAction(view));
        edit.add(new GroupAction(view));
        edit.add(new GroupSelectionAction(view));
        edit.add(new SelectAction(view));
        edit.add(new SelectionAction(view));
        bar.add(edit);
        GraphViews layouts = new GraphViews("Layout");
        for (int i = 0; i < modules().size(); i++)
            layouts.addModule((AbstractAlgorithm) modules().get(i));
        bar.add(new LayoutMenuBuilder(layouts, new ItemVisitor() {
            public void visit(AbstractAlgorithm module) {
                new ApplyLayoutAction(holder, module).actionPerformed(null);
            }
        }).buildMenu());
        JMenu viewMenu = new JMenu("View");
        viewMenu.add(new AbstractAction("Print Preview") {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                JDialog d = new JDialog(frame, "Print Preview");
                d.getContentPane().add(new PrintController(view));
                d.pack();
                d.setVisible(true);
            }
        });
        bar.add(viewMenu);
        return bar;
    }

    /** The module's options in an option table, and a button that applies them and lays the graph out again. */
    static JPanel optionTable(final Coordinate view, final AbstractAlgorithm module) {
        final OptionTablePanel table = new OptionTablePanel(module.getSettings());
        JPanel panel = new JPanel(new java.awt.BorderLayout());
        panel.add(table.getComponent(), java.awt.BorderLayout.CENTER);
        panel.add(new JButton(new AbstractAction("Apply") {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                table.apply();
                new Thread(() -> morph(view, module, 1000)).start();
            }
        }), java.awt.BorderLayout.SOUTH);
        panel.setPreferredSize(new Dimension(320, 480));
        return panel;
    }

    public static void main(String[] args) throws Exception {
        String moduleName = args.length > 0 ? args[0] : "GRAPH_TRANSFORMER";
        File folder = new File(args.length > 1 ? args[1] : "viewer-example");
        folder.mkdirs();

        final EditableValue graph = sampleGraph();
        htmlLabel(graph.getRealizer(graph.firstNode()).getLabel(), "<html><b>root</b> <i>html</i></html>");
        new GraphContext(graph);
        final Coordinate view = new Coordinate(graph);
        view.setPreferredSize(new Dimension(640, 480));
        view.setSize(640, 480);
        view.addPainter(new ModeController());
        new ZoomWheelHandler().attach(view);
        AbstractAlgorithm module = module(moduleName);
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            setOption(module, args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        final AbstractAlgorithm chosen = module;
        JFrame frame = null;
        if (!GraphicsEnvironment.isHeadless()) {
            final JFrame f = new JFrame("viewer example: " + moduleName);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    f.setJMenuBar(menuBar(view, f));
                    JPanel side = new JPanel(new java.awt.BorderLayout());
                    OverviewComponent overview = new OverviewComponent(view);
                    overview.setPreferredSize(new Dimension(200, 150));
                    side.add(overview, java.awt.BorderLayout.NORTH);
                    side.add(new JScrollPane(new GraphTree(graph.getGraphContext())), java.awt.BorderLayout.CENTER);
                    side.add(new ZoomController(view), java.awt.BorderLayout.SOUTH);
                    f.getContentPane().add(side, java.awt.BorderLayout.WEST);
                    f.getContentPane().add(view, java.awt.BorderLayout.CENTER);
                    f.getContentPane().add(optionTable(view, chosen), java.awt.BorderLayout.EAST);
                    f.pack();
                    f.setVisible(true);
                }
            });
            frame = f;
        }

        if (frame != null)
            morph(view, module, 1000);
        else {
            module.runSync(graph);
            view.fitContent();
        }
        System.out.println("laid out with " + module.getName() + " " + module.getSettings());

        AbstractGraphIo[] outputs = {new GmlOutput(), new XgmlOutput(), new TgfOutput(), new YgfOutput(),
                new PngImageIoOutput(), new BmpImageIoOutput(), new JpgOutput(), new GifOutput(), new SvgExporter(),
                new SvgzExporter()};
        String[] extensions = {"gml", "xgml", "tgf", "ygf", "png", "bmp", "jpg", "gif", "svg", "svgz"};
        for (int i = 0; i < outputs.length; i++) {
            File file = new File(folder, "example." + extensions[i]);
            outputs[i].setUrl(file.toURI().toURL());
            outputs[i].runSync(graph);
            System.out.println(outputs[i].getName() + " wrote " + file + " (" + file.length() + " bytes)");
        }

        EditableValue read = new EditableValue();
        AbstractGraphIo input = new GmlInput();
        input.setUrl(new File(folder, "example.gml").toURI().toURL());
        input.runSync(read);
        System.out.println("read back example.gml: " + read.nodeCount() + " nodes, " + read.edgeCount() + " edges");

        if (frame != null) {
            view.updateView();
            Thread.sleep(Long.getLong("viewer.example.show", 3000L).longValue());
            frame.dispose();
        }
    }
}
