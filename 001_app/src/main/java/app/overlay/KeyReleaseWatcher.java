/*
 * Key listener that calls the host's release when the trigger key is released while the host is
 * watching and not done. Once the host stops watching, it unregisters itself from the host's
 * component.
 */
package app.overlay;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class KeyReleaseWatcher implements KeyListener {

	private final KeyWatchHost owner;

	KeyReleaseWatcher(KeyWatchHost owner) {
		this.owner = owner;
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		if (!KeyWatchHost.isDone(this.owner)
				&& KeyWatchHost.isWatching(this.owner)
				&& e.getKeyCode() == KeyWatchHost.getTriggerKey(this.owner)) {
			this.owner.release();
		}
		if (!KeyWatchHost.isWatching(this.owner)) {
			this.owner.component.removeKeyListener(this);
			KeyWatchHost.setWatcher(this.owner, null);
		}
	}
}
