package app.table.editor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

final class OptionTable extends JTable {
	/**
	 * The key used to associate Collapse action with an KeyStroke.
	 */
	protected final static String COLLAPSE_KEY = "collapse";
	/**
	 * The key used to associate Cycle down action with an KeyStroke.
	 */
	protected final static String CYCLE_DOWN_KEY = "cycleDown";
	/**
	 * The key used to associate Cycle up action with an KeyStroke.
	 */
	protected final static String CYCLE_UP_KEY = "cycleUp";
	/**
	 * The key used to associate Expand action with an KeyStroke.
	 */
	protected final static String EXPAND_KEY = "expand";
	private final static int HIERARCHY_COLUMN = 6;
	/**
	 * The shared collapse action.
	 */
	protected static Action collapseAction;
	/**
	 * The shared expand action.
	 */
	protected static Action expandAction;
	/**
	 * The shared action registered under CYCLE_UP_KEY.
	 */
	protected static Action cycleDownAction;
	/**
	 * The shared action registered under CYCLE_DOWN_KEY.
	 */
	protected static Action cycleUpAction;
	private final app.table.editor.ColumnResizeHandler dragHandler;

	/**
	 * Creates a new instance of this class.
	 *
	 * @param model the model that is to be used
	 */
	public OptionTable(app.table.editor.OptionTableModel model) {
		// Columns come from EditorColumnModel, not from ones derived from the table model.
		super(model, new app.table.editor.EditorColumnModel());
		setColumnSelectionAllowed(false);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// remove header
		setTableHeader(null);
		setShowGrid(true);
		setFocusCycleRoot(true);
		// A keystroke that starts editing moves focus into the editor component.
		setSurrendersFocusOnKeystroke(true);
		// Swing client property: the cell edit is stopped when focus leaves the table.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// changeSelection and processKeyEvent read this handler's hover state.
		dragHandler = new app.table.editor.ColumnResizeHandler(this);
		addMouseListener(dragHandler);
		addMouseMotionListener(dragHandler);
		addMouseListener(new app.table.editor.CheckBoxColumnMouseHandler(this));
	}

	/**
	 * Prepares the editor and repaints the edited cell.
	 */
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		Component ed = super.prepareEditor(editor, row, column);
		repaint(getCellRect(row, column, false));
		return ed;
	}

	/**
	 * Paints the component and renders the rows with custom renderer.
	 *
	 * @param g the graphics context to be used
	 */
	protected void paintComponent(Graphics g) {
		// Group rows are painted over the normal cells, so the default paint must run first.
		super.paintComponent(g);
		paintRows(g);
	}

	/**
	 * Renders the table rows using custom renderer.
	 *
	 * @param g the graphics object of the table
	 */
	private void paintRows(Graphics g) {
		final int debugLevel = Flags.debugLevel;
		final OptionTableModel model = (OptionTableModel) getModel();
		for (int row = 0, rows = getRowCount(); row < rows; row++) {
			if (model.isGroupRow(row)) {
				// A group row spans columns 1 and 2: their union is painted as one cell with
				// column 1's renderer and value.
				Rectangle oRect = getCellRect(row, 1, false);
				Rectangle rect = getCellRect(row, 2, false);
				oRect.add(rect);
				// Rows outside the clip region are not repainted.
				if (g.hitClip(oRect.x, oRect.y, oRect.width,
				                oRect.height)) {
					Component rendererComponent = getCellRenderer(row, 1).getTableCellRendererComponent(this,
					                                                                                    getValueAt(row, 1), getSelectedRow() == row, false, row, 1);
					paintCell(g, rendererComponent, oRect);
				}
			}
			if (debugLevel != 0) {
				continue;
			}
		}
	}

	/**
	 * Paints a certain JCompoment using the supplied Graphics object and shape.
	 *
	 * @param g the graphics to be used for painting
	 *
	 * @param source the component to be painted
	 *
	 * @param bounds the boundaries of the cell
	 */
	private void paintCell(Graphics g, Component source, Rectangle bounds) {
		// Bounds are changed only for this paint and restored afterwards; the graphics origin is
		// moved to the cell and moved back.
		final Rectangle rect = source.getBounds();
		source.setBounds(bounds);
		g.translate(bounds.x, bounds.y);
		source.paint(g);
		g.translate(-bounds.x, -bounds.y);
		source.setBounds(rect);
	}

	/* (non-Javadoc)
	* @see javax.swing.JTable#changeSelection(int, int, boolean, boolean)
	*/
	public void changeSelection(int row, int column, boolean toggle,
	                            boolean extend) {
		// While the resize handler is hovering, clicks do not change the selection.
		if ((dragHandler != null) && dragHandler.isHovering()) {
			return;
		}
		else if (isEditing() && (getEditingRow() != row)) {
			return;
		}
		// The selected column is always 0 for group rows and 2 otherwise, whatever column was
		// clicked.
		super.changeSelection(row, ((OptionTableModel) getModel())
		                      .isGroupRow(row) ? 0 : 2, toggle, extend);
	}

	/**
	 * Ends a pending hover state before the key event is processed.
	 *
	 * @param e the KeyEvent to be processed
	 */
	protected void processKeyEvent(KeyEvent e) {
		// Hover is cleared first so selection changes caused by the key are not blocked in
		// changeSelection.
		if ((dragHandler != null) && dragHandler.isHovering()) {
			dragHandler.setHovering(false);
		}
		super.processKeyEvent(e);
	}

	/* (non-Javadoc)
	* @see javax.swing.JTable#updateUI()
	*/
	public void updateUI() {
		super.updateUI();
		// JTable's constructor also calls updateUI, before this class's fields are set, so
		// bindKeys must not rely on instance fields.
		bindKeys();
	}

	/**
	 * Adds some operations by key combinations.
	 */
	protected void bindKeys() {
		final InputMap imap = getInputMap();
		// Left and Right collapse and expand; Enter and Tab move down, Shift+Tab up.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), COLLAPSE_KEY);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), EXPAND_KEY);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), CYCLE_DOWN_KEY);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), CYCLE_DOWN_KEY);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK),
		         CYCLE_UP_KEY);
		final ActionMap amap = getActionMap();
		// The actions are static, so every table shares the same instances.
		amap.put(COLLAPSE_KEY, collapseAction());
		amap.put(EXPAND_KEY, expandAction());
		amap.put(CYCLE_DOWN_KEY, cycleDownAction());
		amap.put(CYCLE_UP_KEY, cycleUpAction());
	}

	/**
	 * Creates a collapse action.
	 */
	private static Action collapseAction() {
		// Created on first use, then reused for every table.
		if (collapseAction == null) {
			collapseAction = new app.table.editor.ToggleRowAction(false);
		}
		return collapseAction;
	}

	/**
	 * Creates an action to cycle down through the rows.
	 */
	private static Action cycleDownAction() {
		if (cycleUpAction == null) {
			cycleUpAction = new app.table.editor.RowNavigationAction(false, true);
		}
		return cycleUpAction;
	}

	/**
	 * Creates an expand action.
	 */
	private static Action expandAction() {
		if (expandAction == null) {
			expandAction = new app.table.editor.ToggleRowAction(true);
		}
		return expandAction;
	}

	/**
	 * Creates an action to cycle up through the rows.
	 */
	private static Action cycleUpAction() {
		if (cycleDownAction == null) {
			cycleDownAction = new app.table.editor.RowNavigationAction(true, true);
		}
		return cycleDownAction;
	}

	/* (non-Javadoc)
	* @see javax.swing.JComponent#createToolTip()
	*/
	public JToolTip createToolTip() {
		HtmlToolTip toolTip = new HtmlToolTip();
		toolTip.setComponent(this);
		return toolTip;
	}

	/**
	 * Defines the column where a hierarchy structure should be displayed.
	 */
	static int getHierarchyColumn() {
		return HIERARCHY_COLUMN;
	}
}
