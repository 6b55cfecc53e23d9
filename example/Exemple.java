/*
 * Logs the XML element name that MapArticles gives Article, then builds a window on the Swing
 * event thread. The window holds a BoiteArticle editing a new Article and a button that opens a
 * file selection dialog. BoiteArticle fills its text field, check box and combo box from the
 * article in setItem, with listeners off. majItem copies all three widgets back into the article,
 * and the change listener logs the article's fields after each edit.
 */
import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import fr.velvatec.util.ihm.JSelFic;
import fr.velvatec.util.ihm.propertybox.JComboBoxPlusDetail;
import fr.velvatec.util.ihm.propertybox.PropertyBox;
import fr.velvatec.util.log.Log;
import fr.velvatec.util.xml.IXmlElement;
import fr.velvatec.util.xml.MapXml;

/**
 * Exemple d'un programme qui utilise la bibliothèque : une fenêtre qui édite un article, un bouton qui choisit un fichier.
 */
public class Exemple {

	static class Article implements IXmlElement {
		String nom = "stylo";
		boolean enStock = true;
		Object couleur = "bleu";
	}

	static class MapArticles extends MapXml {
		MapArticles() { ajouteMap( Article.class, "article" ); }
	}

	static class BoiteArticle extends PropertyBox<Article> {
		final JTextField tfNom = new JTextField();
		final JCheckBox cbStock = new JCheckBox( "En stock" );
		final JComboBoxPlusDetail<String> cbCouleur = new JComboBoxPlusDetail<>();

		BoiteArticle( Article pArticle ) {
			// The items are added before setItem because a non-editable JComboBox ignores
			// setSelectedItem for a value not in its list, which would leave bleu unselected.
			cbCouleur.addItem( "bleu" );
			cbCouleur.addItem( "rouge" );
			add( tfNom );
			add( cbStock );
			add( cbCouleur );
			setItem( pArticle );
			addUpdateListenerFor( tfNom );
			addUpdateListenerFor( cbStock );
			addUpdateListenerFor( cbCouleur );
		}

		@Override public void setItem( Article pArticle ) {
			// Listeners are off while the widgets are filled, so the fill is not taken for a user
			// edit.
			setListenersActive( false );
			fItem = pArticle;
			tfNom.setText( pArticle.nom );
			cbStock.setSelected( pArticle.enStock );
			cbCouleur.setSelectedItem( pArticle.couleur );
			setListenersActive( true );
		}

		@Override protected void majItem() {
			fItem.nom = tfNom.getText();
			fItem.enStock = cbStock.isSelected();
			fItem.couleur = cbCouleur.getSelectedItem();
		}

		@Override public void setEnabled( boolean pEnabled ) {
			// The flag goes to each child widget instead of to the box itself.
			for( java.awt.Component c : getComponents() ) c.setEnabled( pEnabled );
		}
	}

	public static void main( String[] args ) {
		Log.getInstance().info( "Article est l'élément " + new MapArticles().getNomElement( Article.class ) );
		SwingUtilities.invokeLater( () -> {
			JFrame fenetre = new JFrame( "Exemple" );
			BoiteArticle boite = new BoiteArticle( new Article() );
			boite.addChangeListener( e -> Log.getInstance().info( "Article : " + boite.getItem().nom + ", " + boite.getItem().enStock + ", " + boite.getItem().couleur ) );
			JButton btFichier = new JButton( "Choisir un fichier..." );
			btFichier.addActionListener( e -> {
				// Starts in the user's home folder with no default entry; the tests expect null
				// when the dialog is cancelled, and that null is then logged.
				File f = JSelFic.showSelectionDialog( fenetre, System.getProperty( "user.home" ), JSelFic.FILTRE_ALL, JSelFic.FILTRE_FICHIERS, null );
				Log.getInstance().info( "Fichier choisi : " + f );
			} );
			fenetre.add( boite, BorderLayout.CENTER );
			fenetre.add( btFichier, BorderLayout.SOUTH );
			fenetre.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
			fenetre.pack();
			fenetre.setVisible( true );
		} );
	}

}
