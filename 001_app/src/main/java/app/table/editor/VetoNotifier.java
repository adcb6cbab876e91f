package app.table.editor;

import java.beans.VetoableChangeListener;

/**
 * Objects having veto on its properties have this feature.
 * If the veto is enabled, and a property of this object is about to change,
 * the changes can fail.
 *
 */
public interface VetoNotifier {

	/**
	 * Adds a veto listener
	 * @param l veto listener
	 */
	public void addVetoableChangeListener( final VetoableChangeListener l);

	/**
	 * Removes a veto listener
	 * @param l veto listener
	 */
	public void removeVetoableChangeListener( final VetoableChangeListener l);

	/**
	 * Adds a veto listener for a specific property
	 * @param l veto listener
	 */
	public void addVetoableChangeListener( final String property, final VetoableChangeListener l);

	/**
	 * Removes a veto listener for a specific property
	 * @param l veto listener
	 */
	public void removeVetoableChangeListener( final String property, final VetoableChangeListener l);

}
