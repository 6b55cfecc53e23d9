/*
 * Shows a modal dialog for picking a file or folder from a tree whose rows come from a TVRepModel
 * built on a root path and a display filter. A static entry point builds the dialog and blocks in
 * setVisible until OK or Cancel hides it, then reads fRes and disposes the window. Selecting a
 * single row enables OK when the selection filter accepts its file. Selecting a folder also
 * enables the new-folder button and shows the folder's path in the read-only field at the top.
 */
package fr.velvatec.util.ihm;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;

public class JSelFic extends JDialog {
	
	public static final FileFilter FILTRE_DIRECTORIES          = File::isDirectory;
	/**
	 * Keeps directories but drops those whose name part is empty, as File gives for filesystem
	 * roots.
	 */
	public static final FileFilter FILTRE_DIRECTORIES_NOT_ROOT = f -> f.isDirectory() && !f.getName().isEmpty();
	public static final FileFilter FILTRE_FICHIERS             = File::isFile;
	public static final FileFilter FILTRE_ALL                  = f -> true;
	/**
	 * Accepts a directory only if it directly contains a file named modele.xml.
	 */
	public static final FileFilter FILTRE_REPERTOIRE_PROJET               = f -> 	f.isDirectory()
																				&&
																				new File( 	f.getAbsolutePath() +
																							System.getProperty( "file.separator" ) +   //$NON-NLS-1$
																							"modele.xml" ).exists(); //$NON-NLS-1$
	
	final JTree tv = new JTree();
	final JTextFieldSel fSle = Utils.createTextFieldSel( "" );  //$NON-NLS-1$
	

	/**
	 * Chosen file, set by OK and cleared by Cancel; it stays null if the window is closed any
	 * other way.
	 */
	private File fRes;

	
	/**
	 * Because the dialog is modal, setVisible returns only once it is hidden, so fRes is read
	 * after the user has chosen.
	 */
	public static File showSelectionDialog( final Frame pParent, final String pRoot, final FileFilter pFiltreAffichage, final FileFilter pFiltreSelect, final String pDefault ) {
		JSelFic d = new JSelFic( pParent, pRoot, pFiltreAffichage, pFiltreSelect, pDefault );
		d.setVisible( true );
		File res = d.fRes;
		d.dispose();
		return res;
	}
	
	public static File showSelectionDialog( final Dialog pParent, final String pRoot, final FileFilter pFiltreAffichage, final FileFilter pFiltreSelect, final String pDefault ) {
		JSelFic d = new JSelFic( pParent, pRoot, pFiltreAffichage, pFiltreSelect, pDefault );
		d.setVisible( true );
		File res = d.fRes;
		d.dispose();
		return res;
	}
	
	public static File showSelectionDialog( final Frame pParent, final String pRoot, final FileFilter pFiltreAffichage, final FileFilter pFiltreSelect, final String pDefault, String pTitre ) {
		JSelFic d = new JSelFic( pParent, pRoot, pFiltreAffichage, pFiltreSelect, pDefault );
		d.setTitle( pTitre );
		d.setVisible( true );
		File res = d.fRes;
		d.dispose();
		return res;
	}
	
	public static File showSelectionDialog( final Dialog pParent, final String pRoot, final FileFilter pFiltreAffichage, final FileFilter pFiltreSelect, final String pDefault, String pTitre ) {
		JSelFic d = new JSelFic( pParent, pRoot, pFiltreAffichage, pFiltreSelect, pDefault );
		d.setTitle( pTitre );
		d.setVisible( true );
		File res = d.fRes;
		d.dispose();
		return res;
	}
	
	private JSelFic( final Frame pParent, final String pDir, final FileFilter pFiltreAffichage, final FileFilter pFiltreSelect, final String pDefault ) {
		super( pParent );
		init( pDir, pFiltreAffichage, pFiltreSelect, pDefault );
	}

	private JSelFic( final Dialog pParent, final String pDir, final FileFilter pFiltreAffichage, final FileFilter pFiltreSelect, final String pDefault ) {
		super( pParent );
		init( pDir, pFiltreAffichage, pFiltreSelect, pDefault );
	}

	/**
	 * Builds the components, wires the listeners, then loads the model and selects pDefault;
	 * selection needs the model to be set first.
	 */
	private void init( final String pDir, final FileFilter pFiltreAffichage, final FileFilter pFiltreSelect, final String pDefault ) {
		// Declarations
		JButton btOk             = new JButton( "OK" );  //$NON-NLS-1$
		JButton btAnnuler        = new JButton( Messages.getString("JSelFic.4") );
		JButton btNouveauDossier = new JButton( Messages.getString("JSelFic.5") );
		

		// Mise en forme
		setTitle( Messages.getString("JSelFic.6") );
		setModal( true );

		// Evenements
		tv.addMouseListener( new MouseAdapter() { public void mouseClicked( MouseEvent e ) { if( e.getClickCount() == 2 && btOk.isEnabled() ) btOk.doClick(); } } );

		// Both buttons follow the selection: with zero or several rows selected, both are disabled
		// and the path field is cleared.
		tv.addTreeSelectionListener( pTreeSelectionEvent -> {
			if( tv.getSelectionModel().getSelectionCount() == 1 ) {
				// The selection filter gets the node's file even when it is null or not a
				// directory, so it decides on its own whether plain files may be chosen.
				btOk.setEnabled( pFiltreSelect.accept( ( ( TVRepModel.RepEltNode ) tv.getSelectionPath().getLastPathComponent() ).getFichier() ) );
				File f = ( ( TVRepModel.RepEltNode ) tv.getSelectionPath().getLastPathComponent() ).getFichier();
				if( f != null && f.isDirectory() ) {
					btNouveauDossier.setEnabled( true );
					fSle.setText( f.getAbsolutePath() );
				} else {
					btNouveauDossier.setEnabled( false );
					fSle.setText( "" );  //$NON-NLS-1$
				}
			} else {
				fSle.setText( "" );  //$NON-NLS-1$
				btOk.setEnabled( false );
				btNouveauDossier.setEnabled( false );
			}
		} );

		btOk.setEnabled( false );
		btNouveauDossier.setEnabled( false );
		// Ajout des composants
		getContentPane().add( fSle, BorderLayout.NORTH );
		getContentPane().add( new JScrollPane( tv ), BorderLayout.CENTER );
		Box bBt = Box.createHorizontalBox();
		bBt.add( Box.createHorizontalStrut( 10 ) );
		bBt.add( btNouveauDossier );
		bBt.add( Box.createHorizontalGlue() );
		bBt.add( btOk );
		bBt.add( Box.createHorizontalStrut( 20 ) );
		bBt.add( btAnnuler );
		bBt.add( Box.createHorizontalStrut( 10 ) );
		getContentPane().add( bBt, BorderLayout.SOUTH );
		
		// Evenements
		btNouveauDossier.addActionListener( pActionEvent -> {
			// showInputDialog returns null on cancel, so nothing is created then.
			String nom = JOptionPane.showInputDialog( this, Messages.getString("JSelFic.9"), Messages.getString("JSelFic.10"), JOptionPane.PLAIN_MESSAGE );
			if( nom != null ) {
				String rep = ( ( TVRepModel.RepEltNode ) tv.getSelectionPath().getLastPathComponent() ).getFichier().getAbsolutePath() +
						     System.getProperty( "file.separator" ) + //$NON-NLS-1$
						     nom;
				File f = new File( rep );
				if( f.exists() ) {
					JOptionPane.showMessageDialog(this, Messages.getString("JSelFic.12"), Messages.getString("JSelFic.13"), JOptionPane.ERROR_MESSAGE );
					return;
				}
				// mkdir creates only the last path element. On success the new folder is added
				// under the selected node and then selected; on failure an error is shown.
				if( f.mkdir() ) {
					( ( TVRepModel.RepEltNode ) tv.getSelectionPath().getLastPathComponent() ).ajouteFils( f );
					selectionne( f.getAbsolutePath() );
				} else JOptionPane.showMessageDialog(this, Messages.getString("JSelFic.14"), Messages.getString("JSelFic.15"), JOptionPane.ERROR_MESSAGE );
			}
		} );

		btOk.addActionListener( pActionEvent -> {
			fRes = ( ( TVRepModel.RepEltNode ) tv.getSelectionPath().getLastPathComponent() ).getFichier();
			setVisible( false );
		} );

		btAnnuler.addActionListener( pActionEvent -> {
			fRes = null;
			setVisible( false );
		} );

	
		// With the root hidden, row 0 is the first visible child.
		tv.setModel( new TVRepModel( pDir, pFiltreAffichage ) );
		tv.setRootVisible( false );
		if( pDefault != null ) selectionne( pDefault );
		else tv.expandRow( 0 );
		
		fSle.setEnabled( false );
		pack();
		setSize( 400, 400 );
		setLocationRelativeTo( getParent() );
	}
	
	
	/**
	 * Expands the tree down to pFic and selects the deepest row found on its path.
	 */
	private void selectionne( String pFic ) {
		// Depliement de la racine
		tv.expandRow( 0 );
		// Canonical form resolves relative parts and links so it can match the absolute paths
		// stored in the tree; if that fails, the given string is used as is.
		try { pFic = new File( pFic ).getCanonicalFile().getAbsolutePath(); } catch( IOException e ) { e.printStackTrace(); }
		
		// Balayage
		int lastRowFound = 0;
		// getRowCount is read on each pass, so rows revealed by expandRow inside the loop are
		// scanned too.
		for( int row=1; row<tv.getRowCount(); row++ ) {
			File fic = ( ( TVRepModel.RepEltNode ) tv.getPathForRow( row ).getLastPathComponent() ).getFichier();
			// A path lying under the node's folder marks an ancestor, which is expanded. The loop
			// stops at an exact match. If nothing matches, row 0 is selected.
			if( new File( pFic ).toPath().startsWith( fic.getAbsolutePath() ) ) {
				lastRowFound = row;
				if( pFic.equals( fic.getAbsolutePath() ) ) {
					tv.expandRow( row );
					break;
				} else {
					tv.expandRow( row );
				}
			}
		}
		
		// Selection et scroll jusqu'à la ligne
		tv.setSelectionRow( lastRowFound );
		if( tv.getRowHeight() > 1 ) { // hauteur de ligne fixe nécessaire au calcul de la ligne cible
			// Aims below the found row by one visible page so that scrolling leaves the found row
			// near the top. Example: parent height 200 and row height 20 give 10 rows; with
			// lastRowFound 5 the target is row 14, capped at the last row.
			int ligne = Math.min( tv.getRowCount()-1, lastRowFound + tv.getParent().getHeight()/tv.getRowHeight()-1 );
		    tv.scrollRowToVisible( ligne );
		}
		repaint();
	}

}
