/*
 * Checks PropertyBox through a box editing an Article whose detail is edited by a nested box. Each
 * edit of a registered widget, the nested ones included, must reach the item and raise a change
 * event, while setItem raises none. Also checks that error messages gather per component and then
 * clear, and that an unsupported component type is refused.
 */
package fr.velvatec.util.ihm.propertybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import org.junit.Test;

public class PropertyBoxTest {

	static class Article {
		String nom = "";
		boolean actif;
		Object couleur;
		Article detail;
	}

	static class BoiteArticle extends PropertyBox<Article> {
		final JTextField nom = new JTextField();
		final JCheckBox actif = new JCheckBox();
		final JComboBoxPlusDetail<String> couleur = new JComboBoxPlusDetail<>();
		final BoiteArticle detail;

		BoiteArticle( boolean pAvecDetail ) {
			couleur.addItem( "bleu" );
			couleur.addItem( "rouge" );
			add( nom );
			add( actif );
			add( couleur );
			addUpdateListenerFor( nom );
			addUpdateListenerFor( actif );
			addUpdateListenerFor( couleur );
			// Only the outer box gets a nested box, since the nested one is built with false.
			detail = pAvecDetail ? new BoiteArticle( false ) : null;
			if( detail != null ) {
				add( detail );
				// The nested box is registered like a widget, and the first test expects edits
				// inside it to notify the outer box's listeners.
				addUpdateListenerFor( detail );
			}
		}

		@Override public void setItem( Article pItem ) {
			setListenersActive( false );
			fItem = pItem;
			nom.setText( pItem.nom );
			actif.setSelected( pItem.actif );
			couleur.setSelectedItem( pItem.couleur );
			// The nested setItem reads the fields of pItem.detail, so an item given to a box with
			// a detail box needs a non-null detail.
			if( detail != null ) detail.setItem( pItem.detail );
			setListenersActive( true );
		}

		@Override protected void majItem() {
			fItem.nom = nom.getText();
			fItem.actif = actif.isSelected();
			fItem.couleur = couleur.getSelectedItem();
		}

		@Override public void setEnabled( boolean pEnabled ) {}
	}

	private int fChangements;

	/**
	 * Requires at least one notification since the last check and then resets the count, so each
	 * step checks only its own edit.
	 */
	private void verifieChangement() {
		assertTrue( fChangements > 0 );
		fChangements = 0;
	}

	@Test
	public void chaqueSaisieMetAJourLArticleEtPrevientLesListeners() throws BadLocationException {
		Article article = new Article();
		article.nom = "stylo";
		article.couleur = "bleu";
		article.detail = new Article();
		BoiteArticle boite = new BoiteArticle( true );
		boite.addChangeListener( pE -> fChangements++ );
		boite.setItem( article );
		assertEquals( 0, fChangements );
		assertEquals( "stylo", article.nom );

		// Offset 5 is the end of stylo, so this adds an s at the end through the document, giving
		// stylos.
		boite.nom.getDocument().insertString( 5, "s", null );
		assertEquals( "stylos", article.nom );
		verifieChangement();
		boite.actif.setSelected( true );
		assertTrue( article.actif );
		verifieChangement();
		boite.couleur.setSelectedItem( "rouge" );
		assertEquals( "rouge", article.couleur );
		verifieChangement();
		boite.detail.nom.setText( "recharge" );
		assertEquals( "recharge", article.detail.nom );
		verifieChangement();
	}

	@Test
	public void lesErreursSAccumulentPuisSEffacent() {
		BoiteArticle boite = new BoiteArticle( false );
		boite.setErreurMsg( boite.nom, "nom vide" );
		boite.setErreurMsg( boite.couleur, "couleur absente" );
		// The messages are joined by newlines in call order, and the first component given a
		// message is reported as the error component.
		assertEquals( "nom vide\ncouleur absente", boite.getErreurMsg() );
		assertFalse( boite.isOk() );
		assertSame( boite.nom, boite.getErrComp() );
		assertEquals( Color.RED, boite.nom.getForeground() );
		assertEquals( "nom vide", boite.nom.getToolTipText() );

		boite.clearErreurMsg();
		assertTrue( boite.isOk() );
		assertNull( boite.getErrComp() );
		assertEquals( Color.BLACK, boite.nom.getForeground() );
	}

	@Test( expected = IllegalArgumentException.class )
	public void unComposantNonPrevuEstRefuse() {
		new BoiteArticle( false ).addUpdateListenerFor( new JLabel() );
	}

}
