/*
 * Shows a print dialog for the outer action's view, prints if the dialog returns true, then
 * schedules a repaint on the Swing event thread.
 */
package app.overlay;

import java.awt.print.PrinterException;

import javax.swing.SwingUtilities;

class PrintTask implements Runnable {
	private final ViewModel panel;
	private final PrintController printer;
	private final PrintAction		outer;
	
	PrintTask(PrintAction outer, ViewModel panel, PrintController printer) {
		this.outer = outer;
		this.panel = panel;
		this.printer = printer;
	}
	
	public void run() {
		if(PrintController.jobFor(PrintAction.getView(outer)).printDialog()) {
			try {
				PrintController.jobFor(PrintAction.getView(outer)).print();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						printer.repaint();
					}
				});
			} catch (PrinterException ex) {
				// A failed print is only logged, and the repaint is skipped.
				ex.printStackTrace();
			}
		}
	}
}
