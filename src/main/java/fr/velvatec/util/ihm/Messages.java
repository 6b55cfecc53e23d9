/*
 * Reads interface texts by key from the fr.velvatec.util.ihm.messages resource bundle, which is
 * loaded once when the class is initialized.
 */
package fr.velvatec.util.ihm;

import java.util.ResourceBundle;

/**
 * Textes de l'ihm, lus dans fr/velvatec/util/ihm/messages.properties.
 */
public class Messages {
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle( "fr.velvatec.util.ihm.messages" );  //$NON-NLS-1$

	private Messages() {}

	public static String getString( String pCle ) {
		return RESOURCE_BUNDLE.getString( pCle );
	}

}
