package app.overlay;

import java.awt.print.PageFormat;

import javax.swing.SwingUtilities;

/**
 * Shows the page setup dialog and hands the chosen format on to the event
 * dispatch thread.
 */
class PageSetupRunner implements Runnable {

	/** The print controller. */
	private final PrintController printer;

	/** The page setup action that started this run. */
	private final PageSetupAction action;

	/**
	 * Creates the runner.
	 *
	 * @param ancestor the page setup action that started this run
	 * @param instance the print controller
	 */
	PageSetupRunner(PageSetupAction ancestor, PrintController instance) {
		super();
		this.action = ancestor;
		this.printer = instance;
	}

	/** Cf. {@link Runnable#run()}. */
	@Override
	public void run() {
		// PrinterJob.pageDialog blocks until the dialog closes and returns the given format
		// unchanged on cancel. The result then goes to the event dispatch thread.
		PageFormat format = PrintController.getPrinterJob(PageSetupAction.getOwner(this.action))
				.pageDialog(PrintController.getPageFormat(PageSetupAction.getOwner(this.action)));
		SwingUtilities.invokeLater(new PageFormatDialogAction(this, format));
	}

	/** Returns the print controller of {@code receiver}. */
	static PrintController getPrinter(PageSetupRunner receiver) {
		// Static accessor, so code outside this class can reach the private field.
		return receiver.printer;
	}

}
