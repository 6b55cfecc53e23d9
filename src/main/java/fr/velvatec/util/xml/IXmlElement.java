package fr.velvatec.util.xml;

/**
 * Type des classes d'éléments XML associées à un nom d'élément par MapXml.
 */
public interface IXmlElement {
}
