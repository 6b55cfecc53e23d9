package fr.velvatec.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Objet de logging. Celui-ci assure :
 * <ul>
 * 	<li>Soit une impression standard en console, si la propriété LOG_FILE est absente ou vaut CONSOLE
 *      <li>Soit une écriture synchrone dans un fichier.
 * </ul>
 * Le nom de fichier est lu dans la propriété LOG_FILE. La taille maximale d'un fichier est lue sur la propriété LOG_MAX_LENGTH, le nombre de fichiers maximaux 
 * est lu dans LOG_MAX_FILES. Sans LOG_MAX_LENGTH, aucune rotation des fichiers n'a lieu.
 */
public class Log {

    /**
     * Constante indiquant que l'on impirme en console le log.<br>
     */
    public static final String CONSOLE = "***console***";

    /**
     * Nom de la propriété devant contenir le nom du fichier.<br>
     */
    public static final String PROPERTY_FILE = "LOG_FILE";

    /**
     * Nom de la propriété devant contenir le nombre maximum de fichiers.<br>
     */
    public static final String PROPERTY_MAX_FILES = "LOG_MAX_FILES";

    /**
     * Nom de la propriété devant contenir la longueur maximum d'un fichier.<br>
     */
    public static final String PROPERTY_MAX_LENGTH = "LOG_MAX_LENGTH";

    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized println.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss,SSS");

    public static Log instance;

    /**
     * The instance is created lazily on first use. LOG_FILE and the related properties are read
     * only then, so later changes to them have no effect.
     */
    public static synchronized Log getInstance() {
        if (instance == null) {
            instance = new Log();
        }
        return instance;
    }

    private int fMaxLength;

    private int fMaxFiles = 0;

    private RandomAccessFile fFile;

    private int fIndiceCourant;

    private List<LogListener> fListeners;

    /**
     * Constructeur du Log.
     */
    private Log() {
        fMaxLength = Integer.MAX_VALUE;
        /* on r&eacute;cup&egrave;re le nom du fichier */
        String nomFicLog = getNomFicLog();
        // With no LOG_FILE, or with the CONSOLE value, fFile stays null and every message goes to
        // System.out.
        if (nomFicLog == null || nomFicLog.equals(CONSOLE)) {
            return /* pas de fichier log */;
        }
        // The .log suffix is removed so the index can be placed before it.
        if (nomFicLog.endsWith(".log")) {
            nomFicLog = nomFicLog.substring(0, nomFicLog.lastIndexOf(".log"));
        }
        /* on r&eacute;cup&egrave;re le nombre maximum de fichiers */
        String sMaxFiles = System.getProperty(PROPERTY_MAX_FILES);
        if (sMaxFiles != null) {
            try {
                fMaxFiles = Integer.parseInt(sMaxFiles);
            } catch (NumberFormatException exception) {
                /* exception ignor&eacute;e. fMaxFiles contient 0 */
            }
        }
        /* on r&eacute;cup&egrave;re la taille maximale d'un fichier */
        String sMaxLength = System.getProperty(PROPERTY_MAX_LENGTH);
        if (sMaxLength != null) {
            try {
                fMaxLength = Integer.parseInt(sMaxLength);
            } catch (NumberFormatException exception) {
                /* exception ignor&eacute;e. fMaxLength contient Integer.MAX_VALUE */
            }
        }
        /* on r&eacute;cup&egrave;re l'indice du fichier courant */
        fIndiceCourant = 0;
        // Rotated files are named base.log, base1.log, base2.log and so on. The scan stops at the
        // first missing file or the first one not strictly newer than the one before, so the last
        // file in the newer-and-newer run is taken as current.
        File f = new File(nomFicLog + ".log");
        long d = 0;
        while (f.exists() && f.lastModified() > d) {
            d = f.lastModified();
            fIndiceCourant++;
            f = new File(nomFicLog + fIndiceCourant + ".log");
        }
        // The loop counts one past the last newer file. If base.log and base1.log exist and base1
        // is newer, the count ends at 2 and the current index becomes 1. With no base.log, the
        // index stays 0.
        fIndiceCourant = (fIndiceCourant == 0) ? 0 : fIndiceCourant - 1;
        /* on ouvre le fichier */
        openFile();
    }

    private synchronized void println(Level pLevel, String pMessage) {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(pLevel).append("]").append(" - ").append(DATE_FORMAT.format(new Date())).append(" : ").append(pMessage);
        // If openFile failed, here or on rotation, fFile is null and the message goes to the
        // console instead.
        if (fFile != null) {
            try {
                // Rotation is checked before writing, so a file can grow past fMaxLength by one
                // full line. Without LOG_MAX_LENGTH the limit stays Integer.MAX_VALUE and no
                // rotation ever happens.
                if (fMaxLength != Integer.MAX_VALUE && fFile.getFilePointer() > fMaxLength) {
                    fFile.close();
                    // Indices run from 0 to fMaxFiles inclusive, which gives fMaxFiles + 1 files.
                    // With LOG_MAX_FILES at 3, the order is 0, 1, 2, 3, 0 and so on. When
                    // fMaxFiles is 0, the same file is reused.
                    fIndiceCourant = fIndiceCourant == fMaxFiles ? 0 : fIndiceCourant + 1;
                    openFile();
                }
                // writeBytes keeps only the low byte of each char, so characters outside Latin-1
                // are not written as they are.
                if (fFile != null) fFile.writeBytes(sb + System.getProperty("line.separator"));
                else System.out.println(sb);
            } catch (IOException e) {
                // Erreur Ignor&eacute;e
            }
        } else {
            System.out.println(sb);
        }
        // Listeners are told about every message, whether the write went to a file, the console,
        // or failed.
        fireLog(pLevel, pMessage);
    }

    /**
     * Récupération du nom du fichier contenant les traces.
     */
    protected String getNomFicLog() {
        try {
            return System.getProperty(PROPERTY_FILE);
        } catch (Exception ex) {

        }
        return CONSOLE;
    }

    /**
     * C'est la méthode qui ouvre le fichier en écriture. Elle l'ouvre en mode "rws" puis se positionne à la fin ; un fichier
     * trop grand est vidé.
     */
    private void openFile() {
        fFile = null;
        try {
            // The name is read again from LOG_FILE rather than through getNomFicLog, so a subclass
            // that overrides getNomFicLog only changes whether a file is used, not which file.
            String nomFicLog = System.getProperty(PROPERTY_FILE);
            if (nomFicLog != null && nomFicLog.endsWith(".log")) {
                nomFicLog = nomFicLog.substring(0, nomFicLog.lastIndexOf(".log"));
            }
            File f = new File(nomFicLog + ((fIndiceCourant == 0) ? "" : String.valueOf(fIndiceCourant)) + ".log");
            // When the target file is already bigger than the limit, it is truncated to zero
            // before reuse. This is how an old rotated file gets recycled. Otherwise writing
            // starts at the end of the existing content.
            if (f.length() > fMaxLength) {
                // Le fichier existe et est "trop" grand, on le cr&eacute;e
                // pour l'effacer
                FileOutputStream fos = new FileOutputStream(f);
                fos.close();
                fFile = new RandomAccessFile(f, "rws"); // Ecriture synchrone
            } else {
                fFile = new RandomAccessFile(f, "rws");
                // on se positionne à la fin !
                fFile.seek(fFile.length());
            }
        } catch (Exception e) {
            // Erreur ignor&eacute;e
        }
    }

    /**
     * Permet de logguer un string
     * 
     * @param pLevel
     *            un des Level parmi DEBUG INFO WARN FATAL ERROR
     * @param pMessage
     *            message à logguer
     */
    public void log(Level pLevel, String pMessage) {
        println(pLevel, pMessage);
    }

    /**
     * Permet de logguer une exception
     * 
     * @param pLevel
     *            un des Level parmi DEBUG INFO WARN FATAL ERROR
     * @param pThrowable
     *            exception à logguer
     */
    public void log(Level pLevel, Throwable pThrowable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // A null pThrowable throws a NullPointerException here.
        pThrowable.printStackTrace(pw);
        pw.flush();
        pw.close();
        println(pLevel, sw.toString());
    }

    /**
     * Permet de logguer un string accompagné d'une exception
     * 
     * @param pLevel
     *            un des Level parmi DEBUG INFO WARN FATAL ERROR
     * @param pMessage
     *            message à logguer
     * @param pThrowable
     *            exception à logguer
     */
    public void log(Level pLevel, String pMessage, Throwable pThrowable) {
        StringWriter sw = new StringWriter();
        // A null message writes the text "null". A null throwable throws a NullPointerException
        // before anything is logged.
        sw.write(pMessage);
        sw.write('\n');
        PrintWriter pw = new PrintWriter(sw);
        pThrowable.printStackTrace(pw);
        pw.flush();
        pw.close();
        println(pLevel, sw.toString());
    }

    private void fireLog(Level pLevel, String pString) {
        if (fListeners != null) {
            for (LogListener listener : fListeners) {
                listener.log(pLevel, pString);
            }
        }
    }

    /**
     * Ajout d'un observer du Log
     * 
     * @param pListener
     *            listener à ajouter
     */
    public final synchronized void addLogListener(LogListener pListener) {
        if (fListeners == null) {
            fListeners = new ArrayList<LogListener>();
        }
        fListeners.add(pListener);
    }

    /**
     * Suppression d'un observer du Log
     * 
     * @param pListener
     *            listener à supprimer
     */
    public final synchronized void removeLogListener(LogListener pListener) {
        if (fListeners == null) {
            return;
        }
        fListeners.remove(pListener);
        // The list is set back to null once empty, so fireLog skips the loop entirely when no
        // listeners are registered.
        if (fListeners.isEmpty()) {
            fListeners = null;
        }
    }

    //------------------------------------------------------------------------------------
    // Prises en charges des functions standards
    //------------------------------------------------------------------------------------

    public final void debug(String pMessage) {
        log(Level.DEBUG, pMessage);
    }

    public final void info(String pMessage) {
        log(Level.INFO, pMessage);
    }

    public final void warn(String pMessage) {
        log(Level.WARN, pMessage);
    }

    public final void error(String pMessage) {
        log(Level.ERROR, pMessage);
    }

    public final void fatal(String pMessage) {
        log(Level.FATAL, pMessage);
    }

    //------------------------------------------------------------------------------------
    // Prises en charges des functions standards (suite)
    //------------------------------------------------------------------------------------
    public final void debug(Throwable pThrowable) {
        log(Level.DEBUG, pThrowable);
    }

    public final void info(Throwable pThrowable) {
        log(Level.INFO, pThrowable);
    }

    public final void warn(Throwable pThrowable) {
        log(Level.WARN, pThrowable);
    }

    public final void error(Throwable pThrowable) {
        log(Level.ERROR, pThrowable);
    }

    public final void fatal(Throwable pThrowable) {
        log(Level.FATAL, pThrowable);
    }

    //------------------------------------------------------------------------------------
    // Prises en charges des functions standards (suite)
    //------------------------------------------------------------------------------------
    public final void debug(String pMessage, Throwable pThrowable) {
        log(Level.DEBUG, pMessage, pThrowable);
    }

    public final void info(String pMessage, Throwable pThrowable) {
        log(Level.INFO, pMessage, pThrowable);
    }

    public final void warn(String pMessage, Throwable pThrowable) {
        log(Level.WARN, pMessage, pThrowable);
    }

    public final void error(String pMessage, Throwable pThrowable) {
        log(Level.ERROR, pMessage, pThrowable);
    }

    public final void fatal(String pMessage, Throwable pThrowable) {
        log(Level.FATAL, pMessage, pThrowable);
    }

}
