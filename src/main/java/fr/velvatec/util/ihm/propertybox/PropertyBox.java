/*
 * Vertical Swing box that edits one item of type T and reports every edit to its change listeners.
 * A subclass fills its widgets from the item in setItem and writes them back in majItem.
 * addUpdateListenerFor ties each widget to a shared listener, which calls majItem and then
 * fireStateChanged unless listening is switched off. Validation messages build up with
 * setErreurMsg, which also marks the faulty component in red, until clearErreurMsg resets them.
 */
package fr.velvatec.util.ihm.propertybox;

import fr.velvatec.util.ihm.UpdateListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

public abstract class PropertyBox<T> extends Box {
	
	/**
	 * Components marked red by setErreurMsg, kept so clearErreurMsg can restore them.
	 */
	private final List<JComponent> fErrComp = new ArrayList<>();
	private final List<ChangeListener> fListeners = new ArrayList<>();
	protected T fItem;
	protected String fErreurMsg;

	private ChangeListener fChangeListener;
	private UpdateListener fUpdateListener;
	private ItemListener fItemListener;
	private boolean fListenersActive = true;
	

	public PropertyBox() { super( BoxLayout.Y_AXIS ); }
	
	/**
	 * setItem runs inside this constructor, before the subclass's own field initializers have run.
	 */
	public PropertyBox( T pItem ) {
		this();
		setItem( pItem );
	}
	
	public final T getItem() { return fItem; }
	
	public abstract void setItem( T pItem);
	
	protected abstract void majItem();
	
	@Override public abstract void setEnabled( boolean pEnabled );
	
	public void addChangeListener( ChangeListener pListener ) {
		if( pListener != null ) fListeners.add( pListener );
	}
	
	public void removeChangeListener( ChangeListener pListener ) {
		if( pListener != null ) fListeners.remove( pListener );
	}
	
	public void fireStateChanged() {
		// Listeners receive a null event, so they must not read it.
		for( ChangeListener l : fListeners ) l.stateChanged( null );
	}
	
	public String getErreurMsg() {
		return fErreurMsg;
	}

	public void setErreurMsg( JComponent pComp, String pErreurMsg ) {
		// Messages are joined by newlines; a null component records the message without marking
		// anything.
		if( fErreurMsg == null ) fErreurMsg = pErreurMsg;
		else                     fErreurMsg += "\n" + pErreurMsg;  //$NON-NLS-1$
		if( pComp != null ) {
			pComp.setForeground( Color.RED );
			pComp.setToolTipText( pErreurMsg );
			fErrComp.add( pComp );
		}
	}
	
	public void clearErreurMsg() {
		fErreurMsg = null;
		for( JComponent comp : fErrComp ) {
			comp.setForeground( Color.BLACK );
			comp.setToolTipText( "" );  //$NON-NLS-1$
		}
		fErrComp.clear();
	}
	
	/**
	 * True only when no error has been recorded since the last clearErreurMsg.
	 */
	public boolean isOk() {
		return fErreurMsg == null;
	}
	
	public void addUpdateListenerFor( Component pComponent ) {
		// Text components report through their document, spinners and nested boxes through change
		// events, and toggle and combo widgets through item events. Any other type is rejected,
		// and a null component fails on getClass.
		if( pComponent instanceof JTextField )                         ( ( JTextField         ) pComponent ).getDocument().addDocumentListener( getUpdateListener() );
		else if( pComponent instanceof JSpinner )                      ( ( JSpinner           ) pComponent ).addChangeListener( getChangeListener() );
		else if( pComponent instanceof JTextArea )                     ( ( JTextArea          ) pComponent ).getDocument().addDocumentListener( getUpdateListener() );
		else if( pComponent instanceof JRadioButton )                  ( ( JRadioButton       ) pComponent ).addItemListener( getItemListener() );
		else if( pComponent instanceof JComboBoxPlusDetail )           ( ( JComboBoxPlusDetail ) pComponent ).addItemListener( getItemListener() );
		else if( pComponent instanceof JCheckBox )                     ( ( JCheckBox          ) pComponent ).addItemListener( getItemListener() );
		else if( pComponent instanceof PropertyBox<?> )                ( ( PropertyBox        ) pComponent ).addChangeListener( getChangeListener() );
		else throw new IllegalArgumentException( pComponent.getClass() + " NON PREVU" );  //$NON-NLS-1$
	}

	public UpdateListener getUpdateListener() {
		// Each listener is created once and shared by every registered component.
		if( fUpdateListener == null ) {
			fUpdateListener = new UpdateListener() {
				@Override public void textUpdated(DocumentEvent pE) {
					if( ! fListenersActive ) return;
					majItem();
					fireStateChanged();
				}
			};
		}
		return fUpdateListener;
	}
	
	public ChangeListener getChangeListener() {
		if( fChangeListener == null ) {
			fChangeListener = pChangeEvent -> {
				if( ! fListenersActive ) return;
				majItem();
				fireStateChanged();
			};
		}
		return fChangeListener;
	}

	public ItemListener getItemListener() {
		if( fItemListener == null ) {
			fItemListener = pItemEvent -> {
				if( ! fListenersActive ) return;
				majItem();
				fireStateChanged();
			};
		}
		return fItemListener;
	}
	
	/**
	 * Turning this off stops widget events from calling majItem, for example while a subclass
	 * fills the widgets itself.
	 */
	protected void setListenersActive( boolean pListenersActive ) {
		fListenersActive = pListenersActive;
	}
	
	public JComponent getErrComp() {
		// First component flagged with an error, or null when none is flagged.
		return fErrComp.isEmpty() ? null : fErrComp.get( 0 );
	}

}
