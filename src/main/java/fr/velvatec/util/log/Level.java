package fr.velvatec.util.log;

/**
 * Niveaux des messages du Log, imprimés par leur nom entre crochets en tête de ligne.
 */
public enum Level {
    /**
     * Declaration order, DEBUG to FATAL, fixes ordinal() and compareTo.
     */
    DEBUG, INFO, WARN, ERROR, FATAL
}
