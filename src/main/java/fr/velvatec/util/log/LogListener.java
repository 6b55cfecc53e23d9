package fr.velvatec.util.log;

/**
 * Observer du Log, appelé pour chaque message logué.
 */
public interface LogListener {

    /**
     * Called once per message with its level and text, e.g. WARN and "attention".
     */
    void log(Level pLevel, String pMessage);

}
