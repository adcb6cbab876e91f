package app.overlay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The print preview of a view's graph: a tool bar (print, page format, zoom in and out, a zoom
 * box with "Fit Page", "Fit Width" and percentages) over the page as it will be printed. The graph
 * is printed on one page, scaled to fit the imageable area.
 */
public class PrintController extends JPanel implements Printable {
	private final Coordinate view;
	private final PrinterJob job = PrinterJob.getPrinterJob();
	private PageFormat pageFormat;
	private final ViewModel zoomModel = new ViewModel();
	private final JComboBox zoomCombo = new JComboBox(new Object[] {"Fit Page", "Fit Width", "25.0%", "50.0%", "100.0%", "200.0%"});
	private final JScrollPane scroller;
	private final JComponent page = new JComponent() {
		public Dimension getPreferredSize() {
			double z = zoomModel.getZoom() / 1000.0;
			return new Dimension((int) (pageFormat.getWidth() * z) + 20, (int) (pageFormat.getHeight() * z) + 20);
		}

		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				double z = zoomModel.getZoom() / 1000.0;
				g2.setColor(Color.gray);
				g2.fillRect(0, 0, getWidth(), getHeight());
				g2.translate(10, 10);
				g2.scale(z, z);
				g2.setColor(Color.white);
				g2.fill(new Rectangle2D.Double(0, 0, pageFormat.getWidth(), pageFormat.getHeight()));
				PrintController.this.print(g2, pageFormat, 0);
			} finally {
				g2.dispose();
			}
		}
	};

	public PrintController(Coordinate view) {
		super(new BorderLayout());
		this.view = view;
		this.pageFormat = job.defaultPage();
		job.setPrintable(this, pageFormat);
		JToolBar bar = new JToolBar();
		bar.add(new JButton(new PrintAction(this)));
		bar.add(new JButton(new PageSetupAction(this)));
		bar.add(new JButton(new ZoomInAction(zoomModel, "Zoom In")));
		bar.add(new JButton(new HalfStepAction(zoomModel, "Zoom Out")));
		zoomCombo.setEditable(true);
		zoomCombo.setSelectedItem("100.0%");
		zoomCombo.addActionListener(new ZoomComboListener(this));
		zoomModel.addPropertyChangeListener(new ZoomPercentListener(this));
		zoomModel.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				page.revalidate();
				page.repaint();
			}
		});
		bar.add(zoomCombo);
		add(bar, BorderLayout.NORTH);
		scroller = new JScrollPane(page);
		add(scroller, BorderLayout.CENTER);
		setPreferredSize(new Dimension(500, 600));
	}

	/** Prints the graph's bounds scaled into the imageable area of the only page. */
	public int print(Graphics g, PageFormat format, int index) {
		if (index > 0)
			return NO_SUCH_PAGE;
		Rectangle2D world = view.getGraph().getBoundingBox();
		double w = Math.max(1, world.getWidth()), h = Math.max(1, world.getHeight());
		double scale = Math.min(format.getImageableWidth() / w, format.getImageableHeight() / h);
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.translate(format.getImageableX(), format.getImageableY());
			g2.clip(new Rectangle2D.Double(0, 0, w * scale, h * scale));
			view.paintArea(g2, new Rectangle2D.Double(world.getX(), world.getY(), w, h), scale);
		} finally {
			g2.dispose();
		}
		return PAGE_EXISTS;
	}

	/** Whether a printer is there; then the page dialog runs on a thread of its own. */
	public boolean isPrintable() {
		return job.getPrintService() != null;
	}

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	public void setPageFormat(PageFormat format) {
		pageFormat = format;
		job.setPrintable(this, format);
		page.revalidate();
		page.repaint();
	}

	/** Zooms so that the whole page is seen. */
	public void fitPage() {
		Dimension d = scroller.getViewport().getExtentSize();
		double z = Math.min((d.width - 20) / pageFormat.getWidth(), (d.height - 20) / pageFormat.getHeight());
		zoomModel.setZoom(Math.max(1, (int) (z * 1000)));
	}

	/** Zooms so that the page's width is seen. */
	public void fitWidth() {
		Dimension d = scroller.getViewport().getExtentSize();
		zoomModel.setZoom(Math.max(1, (int) ((d.width - 20) / pageFormat.getWidth() * 1000)));
	}

	static PrinterJob getPrinterJob(PrintController c) {
		return c.job;
	}

	static PrinterJob jobFor(PrintController c) {
		return c.job;
	}

	static PageFormat getPageFormat(PrintController c) {
		return c.pageFormat;
	}

	static JComboBox getZoomCombo(PrintController c) {
		return c.zoomCombo;
	}

	static ViewModel getZoomModel(PrintController c) {
		return c.zoomModel;
	}
}
