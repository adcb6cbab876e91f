package app.overlay;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

/** Prints the graph of a print preview: the print dialog and the printing run on a new thread. */
class PrintAction extends AbstractAction {
	private final PrintController view;

	PrintAction(PrintController view) {
		super("Print ...");
		this.view = view;
	}

	public void actionPerformed(ActionEvent e) {
		new Thread(new PrintTask(this, PrintController.getZoomModel(view), view)).start();
	}

	static PrintController getView(PrintAction action) {
		return action.view;
	}
}
