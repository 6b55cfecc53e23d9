package fr.velvatec.util.ihm;

/**
 * Fabriques de composants de l'ihm.
 */
public class Utils {

	private Utils() {}

	/**
	 * Returns a new JTextFieldSel with the given text on each call.
	 */
	public static JTextFieldSel createTextFieldSel( String pTexte ) {
		return new JTextFieldSel( pTexte );
	}

}
