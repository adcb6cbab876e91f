package app.table.editor;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Panel holding a text field with a button at its east edge; focus requests and stray key events
 * are routed to the text field.
 */
class SearchBox extends JPanel implements FieldHost {
    private final JTextField textField = ComponentFactory.createTextField();
    private final AbstractButton button;

    SearchBox() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        // The text field must already exist here, because its preferred height is passed to
        // createButton.
        button = ComponentFactory.createButton(textField.getPreferredSize().height);
        // Keeps clicks on the button from taking focus away from the text field.
        button.setFocusable(false);
        add(button, BorderLayout.EAST);
        setOpaque(false);
    }

    public JTextField getTextField() {
        return textField;
    }

    @Override
    public AbstractButton getButton() {
        return button;
    }

    /**
     * Moves the focus to the parent if the text field, the button or this
     * panel still has it, and keeps the button unfocusable while it is
     * removed.
     */
    @Override
    public void removeNotify() {
        // Focus is handed to the parent before removal so it doesn't stay on a component that is
        // leaving the hierarchy.
        if (button.hasFocus() || textField.hasFocus() || hasFocus()) {
            getParent().requestFocusInWindow();
        }
        button.setFocusable(false);
        super.removeNotify();
        // From here on the button is focusable, whatever the constructor set.
        button.setFocusable(true);
    }

    /**
     * Redirects key events that come neither from the text field nor from
     * the button to the text field.
     *
     * @param ks the key stroke of the event
     * @param e source event
     * @param condition the binding condition
     * @param pressed true if the key stroke was pressed
     *
     * @return if event was processed
     */
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
                                        boolean pressed) {
        // Events from the children go through normal bindings. Any other event is copied with the
        // text field as its source, redispatched there and reported as handled.
        if (e.getSource() == textField || e.getSource() == button) {
            return super.processKeyBinding(ks, e, condition, pressed);
        } else {
            KeyEvent newEvent = new KeyEvent(textField, e.getID(), e.getWhen(),
                    e.getModifiers(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation());
            KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            fm.redispatchEvent(textField, newEvent);
            return true;
        }
    }

    /**
     * Request focus so that input goes to the text field.
     */
    @Override
    public void requestFocus() {
        textField.requestFocus();
    }

    /**
     * Request focus so that input goes to the text field.
     *
     * @return if focus was transferred
     */
    @Override
    public boolean requestFocusInWindow() {
        return textField.requestFocusInWindow();
    }

    public void selectRange(int start, int end) {
        textField.select(start, end);
    }

    public void selectAllText() {
        textField.selectAll();
    }
}
