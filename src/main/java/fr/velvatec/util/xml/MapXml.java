/*
 * Keeps a two-way mapping between XML element names and the classes that represent them, filled
 * only through ajouteMap so both maps stay in step; lookups return null for unknown names or
 * classes.
 */
package fr.velvatec.util.xml;

import java.util.HashMap;
import java.util.Map;

public abstract class MapXml {

    private final Map<Class<? extends IXmlElement>, String> mapping = new HashMap<Class<? extends IXmlElement>, String>();

    private final Map<String, Class<? extends IXmlElement>> mappingInverse = new HashMap<String, Class<? extends IXmlElement>>();

    public Class<? extends IXmlElement> getClasse(String pNomElement) {
        return mappingInverse.get(pNomElement);
    }

    public String getNomElement(IXmlElement pObjet) {
        // Uses the exact runtime class, so an unregistered subclass of a mapped class gets null.
        return mapping.get(pObjet.getClass());
    }

    public String getNomElement(Class<? extends IXmlElement> pClass) {
        return mapping.get(pClass);
    }

    /**
     * Associe une classe à un nom d'élément, dans les deux sens.
     */
    public final void ajouteMap(Class<? extends IXmlElement> pClasse, String pLibelle) {
        mapping.put(pClasse, pLibelle);
        mappingInverse.put(pLibelle, pClasse);
    }

}
