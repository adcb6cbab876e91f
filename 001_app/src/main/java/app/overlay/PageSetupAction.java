/*
 * Swing action labelled "Format ..." that edits the controller's page format. When the controller
 * is printable the work goes to a PageSetupRunner on a new thread; otherwise the printer job's
 * page dialog runs here.
 */
package app.overlay;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;

import javax.swing.AbstractAction;

final class PageSetupAction extends AbstractAction {
	private final PrintController controller;

	public PageSetupAction(PrintController overlay) {
		super("Format ...");
		this.controller = overlay;
	}

	public void actionPerformed(ActionEvent e) {
		if (this.controller.isPrintable()) {
			runInBackground();
			if (!ConnectionEnd.flag
) {
				return;
			}
		}
		showPageDialog();
	}

	private void runInBackground() {
		PrintController overlay = this.controller;

		new Thread(new
		PageSetupRunner(this, overlay)).start();
	}

	private void showPageDialog() {
		// The dialog opens on the current format, and the format it returns is stored back on the
		// controller.
		PageFormat format = PrintController.getPrinterJob(this.controller).pageDialog(PrintController.getPageFormat(this.controller));
		this.controller.setPageFormat(format);
	}

	static PrintController getOwner(PageSetupAction a) {
		return a.controller;
	}
}
