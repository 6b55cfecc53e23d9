/*
 * Checks MapXml lookups in both directions: a registered name gives its class, and a class or an
 * instance gives its name. A subclass of a registered class, Client, gives null, as does an
 * unregistered name, so lookup is by exact class.
 */
package fr.velvatec.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MapXmlTest {

    static class Personne implements IXmlElement {
    }

    static class Adresse implements IXmlElement {
    }

    static class Client extends Personne {
    }

    static class MapAnnuaire extends MapXml {
        MapAnnuaire() {
            ajouteMap(Personne.class, "personne");
            ajouteMap(Adresse.class, "adresse");
        }
    }

    @Test
    public void lesClassesEtLesNomsSeRetrouventDansLesDeuxSens() {
        MapXml map = new MapAnnuaire();
        assertEquals(Adresse.class, map.getClasse("adresse"));
        assertEquals("personne", map.getNomElement(new Personne()));
        assertEquals("adresse", map.getNomElement(Adresse.class));
        assertNull(map.getNomElement(new Client()));
        assertNull(map.getClasse("client"));
    }

}
