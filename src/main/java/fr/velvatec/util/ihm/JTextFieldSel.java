package fr.velvatec.util.ihm;

import javax.swing.JTextField;

/**
 * Champ texte affichant la sélection courante.
 */
public class JTextFieldSel extends JTextField {

	/**
	 * Passes the initial text to JTextField and adds no behaviour.
	 */
	public JTextFieldSel( String pTexte ) { super( pTexte ); }

}
