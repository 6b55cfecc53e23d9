package fr.velvatec.util.ihm;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentListener qui ramène toute modification du texte (ajout, suppression, changement) à textUpdated.
 */
public abstract class UpdateListener implements DocumentListener {

	/**
	 * Receives insertions, removals and attribute changes alike; only pE.getType() tells them
	 * apart.
	 */
	public abstract void textUpdated( DocumentEvent pE );

	@Override public void insertUpdate( DocumentEvent pE )  { textUpdated( pE ); }
	@Override public void removeUpdate( DocumentEvent pE )  { textUpdated( pE ); }
	@Override public void changedUpdate( DocumentEvent pE ) { textUpdated( pE ); }

}
