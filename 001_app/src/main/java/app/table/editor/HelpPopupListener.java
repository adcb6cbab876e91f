/*
 * Offers a component's help action in a one-item popup menu. On any popup-trigger mouse event,
 * showPopup reads the Action stored under client property "HELP_ACTION_KEY", puts its name on the
 * menu item and shows the menu at the mouse. Choosing the item forwards a new ActionEvent, with
 * the recorded source and the action's command key, to that action.
 */
package app.table.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This listener shows a popup menu on components which have a help action attached to them.
 */
final class HelpPopupListener implements MouseListener, ActionListener {

	private JPopupMenu popup;
	private Action action;
	private Object source;
	private String tag;
	private JMenuItem menuItem;

	public HelpPopupListener() {
		menuItem = new JMenuItem();
	    menuItem.addActionListener(this);
		popup = new JPopupMenu();
		popup.add(menuItem);
	}

	public void mouseClicked(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	public void mouseEntered(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	public void mouseExited(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	/**
	 * Every handler checks isPopupTrigger because platforms signal it on press or on release.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	public void showPopup(MouseEvent e) {
		source = e.getSource();
		action = (Action)((JComponent)e.getComponent()).getClientProperty("HELP_ACTION_KEY");
		menuItem.setText((String)action.getValue("Name"));
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	public void actionPerformed(ActionEvent e) {
        action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_FIRST, (String)action.getValue(Action.ACTION_COMMAND_KEY)));
    }
}
