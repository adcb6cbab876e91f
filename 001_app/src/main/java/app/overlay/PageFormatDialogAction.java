package app.overlay;

import java.awt.print.PageFormat;

/** Hands the page format chosen in the page dialog to the print preview, on the event thread. */
class PageFormatDialogAction implements Runnable {
	private final PageSetupRunner runner;
	private final PageFormat format;

	PageFormatDialogAction(PageSetupRunner runner, PageFormat format) {
		this.runner = runner;
		this.format = format;
	}

	public void run() {
		PageSetupRunner.getPrinter(runner).setPageFormat(format);
	}
}
