package fr.velvatec.util.ihm;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Modèle d'arbre du système de fichiers. La racine, sans fichier, a pour seul fils le répertoire racine ;
 * un répertoire liste ses fils, triés par nom et filtrés par le filtre d'affichage, au premier besoin.
 */
public class TVRepModel extends DefaultTreeModel {

	private final FileFilter fFiltre;

	/**
	 * pRoot is made canonical, falling back to the absolute path when that throws IOException.
	 */
	public TVRepModel( String pRoot, FileFilter pFiltreAffichage ) {
		super( null );
		fFiltre = pFiltreAffichage;
		File rep = new File( pRoot );
		try { rep = rep.getCanonicalFile(); } catch( IOException e ) { rep = rep.getAbsoluteFile(); }
		// The hidden root has no file; marking it loaded keeps charge from calling listFiles on
		// null.
		RepEltNode racine = new RepEltNode( null );
		racine.fCharge = true;
		racine.add( new RepEltNode( rep ) );
		setRoot( racine );
	}

	public class RepEltNode extends DefaultMutableTreeNode {

		private final File fFichier;
		private boolean fCharge;

		RepEltNode( File pFichier ) { fFichier = pFichier; }

		public File getFichier() { return fFichier; }

		/**
		 * Lists the directory once, on first need. fCharge is set first, so a null listing (not a
		 * directory, or an I/O error) is not retried.
		 */
		private void charge() {
			if( fCharge ) return;
			fCharge = true;
			File[] fils = fFichier.listFiles( fFiltre );
			if( fils == null ) return;
			// Children follow File.compareTo order; ajouteFils relies on the same order to insert
			// in place.
			Arrays.sort( fils );
			for( File f : fils ) add( new RepEltNode( f ) );
		}

		/**
		 * Ajoute le fichier que l'on vient de créer, sauf s'il est déjà listé.
		 */
		public void ajouteFils( File pFichier ) {
			// getChildCount loads the directory first, so a file just created may already be
			// listed; the equality check then skips the duplicate.
			int i = 0;
			while( i < getChildCount() && ( ( RepEltNode ) getChildAt( i ) ).getFichier().compareTo( pFichier ) < 0 ) i++;
			if( i < getChildCount() && ( ( RepEltNode ) getChildAt( i ) ).getFichier().equals( pFichier ) ) return;
			// insertNodeInto notifies the tree listeners, unlike add.
			insertNodeInto( new RepEltNode( pFichier ), this, i );
		}

		@Override public int getChildCount() {
			charge();
			return super.getChildCount();
		}

		/**
		 * The hidden root is never a leaf; a missing file is not a directory, so it is a leaf.
		 */
		@Override public boolean isLeaf() { return fFichier != null && ! fFichier.isDirectory(); }

		@Override public String toString() {
			if( fFichier == null ) return "";  //$NON-NLS-1$
			// A filesystem root has an empty name, so its path, e.g. "/", is shown instead.
			return fFichier.getName().isEmpty() ? fFichier.getPath() : fFichier.getName();
		}
	}

}
