/*
 * Drives the JSelFic dialog through real Swing windows over a temporary folder holding folders a
 * and c and the file b.txt. ouvre posts showSelectionDialog to the event thread inside a
 * FutureTask, which leaves the test thread free, and then polls until the dialog shows. The
 * helpers read or change the tree through sousEdt on the event thread, and clique posts a button
 * click and takes the returned file from the task. ferme disposes every window after each test, so
 * no dialog or message box carries over to the next test.
 */
package fr.velvatec.util.ihm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSelFicTest {

	@Rule public TemporaryFolder dossier = new TemporaryFolder();

	private File fRacine;
	private File fA;
	private File fFichier;
	private FutureTask<File> fResultat;

	@Before public void arbre() throws Exception {
		// The path is made canonical so that expected files equal those in the tree model, whose
		// constructor canonicalizes its root.
		fRacine = dossier.getRoot().getCanonicalFile();
		fA = new File( fRacine, "a" );
		fA.mkdir();
		new File( fRacine, "c" ).mkdir();
		fFichier = new File( fRacine, "b.txt" );
		fFichier.createNewFile();
	}

	@After public void ferme() throws Exception {
		SwingUtilities.invokeAndWait( () -> { for( Window w : Window.getWindows() ) w.dispose(); } );
	}

	private JSelFic ouvre( FileFilter pFiltreSelect, String pDefault ) throws Exception {
		fResultat = new FutureTask<>( () -> JSelFic.showSelectionDialog( ( Frame ) null, fRacine.getPath(), JSelFic.FILTRE_ALL, pFiltreSelect, pDefault ) );
		SwingUtilities.invokeLater( fResultat );
		return attends( () -> { for( Window w : Window.getWindows() ) if( w instanceof JSelFic && w.isShowing() ) return ( JSelFic ) w; return null; } );
	}

	/**
	 * Makes up to 100 tries 50 ms apart, about 5 seconds in all, running each probe on the event
	 * thread, and fails with an AssertionError if the probe never returns non-null.
	 */
	private static <T> T attends( Callable<T> pRecherche ) throws Exception {
		for( int i = 0; i < 100; i++ ) {
			T res = sousEdt( pRecherche );
			if( res != null ) return res;
			Thread.sleep( 50 );
		}
		throw new AssertionError( "rien n'apparait" );
	}

	private static <T> T sousEdt( Callable<T> pAction ) throws Exception {
		// t.get rethrows a failure of the action wrapped in an ExecutionException, so the calling
		// test sees it.
		FutureTask<T> t = new FutureTask<>( pAction );
		SwingUtilities.invokeAndWait( t );
		return t.get();
	}

	/**
	 * Depth-first search that returns the first match in component order, or null if nothing
	 * matches.
	 */
	private static <T> T trouve( Container pConteneur, Class<T> pClasse, Predicate<T> pCritere ) {
		for( Component c : pConteneur.getComponents() ) {
			if( pClasse.isInstance( c ) && pCritere.test( pClasse.cast( c ) ) ) return pClasse.cast( c );
			T res = c instanceof Container ? trouve( ( Container ) c, pClasse, pCritere ) : null;
			if( res != null ) return res;
		}
		return null;
	}

	private static AbstractButton bouton( Container pConteneur, String pTexte ) {
		return trouve( pConteneur, AbstractButton.class, b -> pTexte.equals( b.getText() ) );
	}

	/** Le JOptionPane ouvert par-dessus le dialogue, ou null. */
	private static JOptionPane message() {
		// Any showing window other than the dialog is taken for the message box, and only the
		// first such window is searched.
		for( Window w : Window.getWindows() ) if( w.isShowing() && ! ( w instanceof JSelFic ) ) return trouve( w, JOptionPane.class, p -> true );
		return null;
	}

	/** Clique sur "Nouveau dossier", donne le nom, puis renvoie le message d'erreur éventuel. */
	private static JOptionPane nouveauDossier( JSelFic pDialogue, String pNom ) throws Exception {
		// The click is posted with invokeLater so that the test thread is free to wait for the
		// input box.
		SwingUtilities.invokeLater( () -> bouton( pDialogue, Messages.getString( "JSelFic.5" ) ).doClick() );
		JOptionPane saisie = attends( JSelFicTest::message );
		// The input value is set before the OK value because setting the value closes the input
		// box, which then reads its input value.
		sousEdt( () -> { saisie.setInputValue( pNom ); saisie.setValue( JOptionPane.OK_OPTION ); return null; } );
		return sousEdt( JSelFicTest::message );
	}

	private static long occurrences( JSelFic pDialogue, File pFichier ) throws Exception {
		return sousEdt( () -> {
			// Counts the new folder among the siblings of the selection, since it could appear
			// both from charge and from ajouteFils; a count of 1 means it is listed once.
			TVRepModel.RepEltNode parent = ( TVRepModel.RepEltNode ) pDialogue.tv.getSelectionPath().getParentPath().getLastPathComponent();
			return Collections.list( parent.children() ).stream().filter( n -> pFichier.equals( ( ( TVRepModel.RepEltNode ) n ).getFichier() ) ).count();
		} );
	}

	private static File selection( JSelFic pDialogue ) throws Exception {
		return sousEdt( () -> ( ( TVRepModel.RepEltNode ) pDialogue.tv.getSelectionPath().getLastPathComponent() ).getFichier() );
	}

	private File clique( JSelFic pDialogue, String pTexte ) throws Exception {
		SwingUtilities.invokeLater( () -> bouton( pDialogue, pTexte ).doClick() );
		// Waits at most 5 seconds for the dialog call to return, and otherwise throws a
		// TimeoutException.
		return fResultat.get( 5, TimeUnit.SECONDS );
	}

	@Test public void leDefautEstSelectionneEtOkLeRenvoie() throws Exception {
		JSelFic d = ouvre( JSelFic.FILTRE_ALL, fFichier.getPath() );
		assertEquals( fFichier, selection( d ) );
		assertEquals( fFichier, clique( d, "OK" ) );
	}

	@Test public void annulerRenvoieNull() throws Exception {
		assertNull( clique( ouvre( JSelFic.FILTRE_ALL, fA.getPath() ), Messages.getString( "JSelFic.4" ) ) );
	}

	@Test public void okSuitLaSelectionCourante() throws Exception {
		JSelFic d = ouvre( JSelFic.FILTRE_DIRECTORIES, null );
		AbstractButton ok = bouton( d, "OK" );
		// Rows follow the sorted tree with the empty root node hidden, as the assertion below
		// requires: row 0 is the temporary folder, 1 is a, 2 is b.txt and 3 is c.
		TreePath pathA = sousEdt( () -> d.tv.getPathForRow( 1 ) );
		TreePath pathFichier = sousEdt( () -> d.tv.getPathForRow( 2 ) );
		assertEquals( fFichier, ( ( TVRepModel.RepEltNode ) pathFichier.getLastPathComponent() ).getFichier() );
		assertFalse( sousEdt( () -> { d.tv.setSelectionPath( pathFichier ); return ok.isEnabled(); } ) );
		assertTrue( sousEdt( () -> { d.tv.setSelectionPath( pathA ); return ok.isEnabled(); } ) );
		// With b.txt added and a removed, only the file remains selected, so OK must follow the
		// current selection rather than the first path selected.
		assertFalse( sousEdt( () -> { d.tv.addSelectionPath( pathFichier ); d.tv.removeSelectionPath( pathA ); return ok.isEnabled(); } ) );
		clique( d, Messages.getString( "JSelFic.4" ) );
	}

	@Test public void nouveauDossierCreeLeDossierEtLeSelectionne() throws Exception {
		JSelFic d = ouvre( JSelFic.FILTRE_DIRECTORIES, fA.getPath() );
		File n1 = new File( fA, "n1" );
		assertNull( nouveauDossier( d, "n1" ) );
		assertTrue( n1.isDirectory() );
		assertEquals( n1, selection( d ) );
		assertEquals( 1, occurrences( d, n1 ) );

		File c = new File( fRacine, "c" );
		// a is now expanded to show n1, so the rows are the folder, a, n1, b.txt and c, which
		// makes row 4 c.
		sousEdt( () -> { d.tv.setSelectionRow( 4 ); return null; } );
		assertEquals( c, selection( d ) );
		File n2 = new File( c, "n2" );
		assertNull( nouveauDossier( d, "n2" ) );
		assertEquals( n2, selection( d ) );
		assertEquals( 1, occurrences( d, n2 ) );
		assertEquals( n2, clique( d, "OK" ) );
	}

	@Test public void unNomExistantEstRefuse() throws Exception {
		new File( fA, "x" ).mkdir();
		JSelFic d = ouvre( JSelFic.FILTRE_DIRECTORIES, fA.getPath() );
		JOptionPane erreur = nouveauDossier( d, "x" );
		assertEquals( Messages.getString( "JSelFic.12" ), erreur.getMessage() );
		sousEdt( () -> { erreur.setValue( JOptionPane.OK_OPTION ); return null; } );
		// a holds only x, so refusing the name created nothing.
		assertEquals( 1, fA.list().length );
		assertEquals( fA, selection( d ) );
		clique( d, Messages.getString( "JSelFic.4" ) );
	}
}
