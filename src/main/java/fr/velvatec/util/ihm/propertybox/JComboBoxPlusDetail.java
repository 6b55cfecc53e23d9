package fr.velvatec.util.ihm.propertybox;

import javax.swing.JComboBox;

/**
 * Liste déroulante dont PropertyBox suit les changements de sélection.
 */
public class JComboBoxPlusDetail<E> extends JComboBox<E> {
}
