/*
 * Tests Log output to the console and to rotating files, driven by system properties. Each test
 * sets the properties and then clears Log.instance, so that getInstance builds a new Log from
 * them. nettoie clears both after each test, so no setting leaks into the next one. Lines are
 * expected in the form [LEVEL] - date with milliseconds : message, and an error is expected as its
 * line followed by the exception and its stack trace.
 */
package fr.velvatec.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    @After
    public void nettoie() {
        System.clearProperty(Log.PROPERTY_FILE);
        System.clearProperty(Log.PROPERTY_MAX_LENGTH);
        System.clearProperty(Log.PROPERTY_MAX_FILES);
        Log.instance = null;
    }

    /**
     * Swaps System.out for an auto-flushing buffer and restores it in finally, even if the action
     * throws.
     */
    private static String console(Runnable pAction) {
        PrintStream out = System.out;
        ByteArrayOutputStream sortie = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sortie, true));
        try {
            pAction.run();
        } finally {
            System.setOut(out);
        }
        return sortie.toString();
    }

    private static List<String> lignes(File pFichier) throws IOException {
        return Files.readAllLines(pFichier.toPath());
    }

    @Test
    public void sansFichierLeMessageVaEnConsole() {
        Log.instance = null;
        String sortie = console(() -> {
            Log.getInstance().info("bonjour");
            Log.getInstance().error("échec", new IllegalStateException("boum"));
        });
        // \R matches any line break, so the split works whatever the platform line separator is.
        String[] lignes = sortie.split("\\R");
        assertTrue(lignes[0], lignes[0].matches("\\[INFO\\] - \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d,\\d{3} : bonjour"));
        assertTrue(lignes[1], lignes[1].matches("\\[ERROR\\] - .* : échec"));
        assertEquals("java.lang.IllegalStateException: boum", lignes[2]);
        // The exception is created in this test, so the top stack frame is in LogTest.
        assertTrue(lignes[3], lignes[3].trim().startsWith("at fr.velvatec.util.log.LogTest"));
    }

    @Test
    public void unFichierImpossibleAOuvrirRenvoieEnConsole() {
        // The folder absent does not exist, so the file cannot be opened and the output is
        // expected on the console.
        System.setProperty(Log.PROPERTY_FILE, new File(dossier.getRoot(), "absent/base.log").getPath());
        Log.instance = null;
        assertTrue(console(() -> Log.getInstance().warn("perdu")).contains("[WARN] - "));

        // Rotation towards a file that cannot be opened (a folder holds its name).
        assertTrue(new File(dossier.getRoot(), "base1.log").mkdir());
        System.setProperty(Log.PROPERTY_FILE, new File(dossier.getRoot(), "base.log").getPath());
        // With a 10-byte limit any line is too long, so logging deux rotates to base1.log, which
        // is a folder, and deux is expected on the console.
        System.setProperty(Log.PROPERTY_MAX_LENGTH, "10");
        System.setProperty(Log.PROPERTY_MAX_FILES, "1");
        Log.instance = null;
        Log.getInstance().info("un");
        assertTrue(console(() -> Log.getInstance().info("deux")).contains(" : deux"));
    }

    @Test
    public void lesFichiersTournentPuisLeLogReprendDansLePlusRecent() throws IOException {
        File base = new File(dossier.getRoot(), "base.log");
        File base1 = new File(dossier.getRoot(), "base1.log");
        File base2 = new File(dossier.getRoot(), "base2.log");
        System.setProperty(Log.PROPERTY_FILE, base.getPath());
        System.setProperty(Log.PROPERTY_MAX_LENGTH, "10");
        System.setProperty(Log.PROPERTY_MAX_FILES, "2");
        Log.instance = null;
        // Each line exceeds 10 bytes, so every message after the first rotates. The assertions
        // expect the cycle base, base1, base2, then base again rewritten, so quatre overwrites un.
        for (String message : new String[] { "un", "deux", "trois", "quatre" }) {
            Log.getInstance().info(message);
        }
        assertEquals(1, lignes(base).size());
        assertTrue(lignes(base).get(0).endsWith(" : quatre"));
        assertTrue(lignes(base1).get(0).endsWith(" : deux"));
        assertTrue(lignes(base2).get(0).endsWith(" : trois"));

        // With no length limit, the new Log is expected to append to the most recently modified
        // file. base1 at t-2000 is newer than base at t-3000 and base2 at t-4000, so cinq becomes
        // the second line of base1.
        System.clearProperty(Log.PROPERTY_MAX_LENGTH);
        long t = System.currentTimeMillis();
        base.setLastModified(t - 3000);
        base1.setLastModified(t - 2000);
        base2.setLastModified(t - 4000);
        Log.instance = null;
        Log.getInstance().info("cinq");
        assertEquals(2, lignes(base1).size());
        assertTrue(lignes(base1).get(1).endsWith(" : cinq"));
        assertEquals(1, lignes(base).size());
    }

    @Test
    public void plusieursThreadsLogguentEnMemeTemps() throws Exception {
        System.setProperty(Log.PROPERTY_FILE, new File(dossier.getRoot(), "base.log").getPath());
        // A line is about 47 characters, so 800 lines at 500 bytes a file need roughly 80 files,
        // well under 1000; no file is rewritten and all 800 lines remain.
        System.setProperty(Log.PROPERTY_MAX_LENGTH, "500");
        System.setProperty(Log.PROPERTY_MAX_FILES, "1000");
        Log.instance = null;
        AtomicInteger recus = new AtomicInteger();
        Log.getInstance().addLogListener((pLevel, pMessage) -> recus.incrementAndGet());
        List<Throwable> erreurs = Collections.synchronizedList(new ArrayList<Throwable>());
        List<Thread> threads = new ArrayList<Thread>();
        for (int i = 0; i < 4; i++) {
            threads.add(new Thread(() -> {
                for (int j = 0; j < 200; j++) {
                    Log.getInstance().info("message " + j);
                }
            }));
        }
        // A fifth thread adds and removes a listener 2000 times while the other threads log, so
        // changes to the listener list race with notification; any exception is collected by the
        // handler below.
        threads.add(new Thread(() -> {
            LogListener autre = (pLevel, pMessage) -> { };
            for (int j = 0; j < 2000; j++) {
                Log.getInstance().addLogListener(autre);
                Log.getInstance().removeLogListener(autre);
            }
        }));
        for (Thread thread : threads) {
            thread.setUncaughtExceptionHandler((pThread, pErreur) -> erreurs.add(pErreur));
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertEquals(Collections.emptyList(), erreurs);
        // Four threads of 200 messages give 800, each seen once by the counting listener.
        assertEquals(800, recus.get());
        int total = 0;
        for (File fichier : dossier.getRoot().listFiles()) {
            for (String ligne : lignes(fichier)) {
                // Each line must be whole and well formed, so concurrent writes never mix inside a
                // line.
                assertTrue(ligne, ligne.matches("\\[INFO\\] - \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d,\\d{3} : message \\d+"));
                total++;
            }
        }
        assertEquals(800, total);
    }

    @Test
    public void unListenerRecoitChaqueMessageJusquASonRetrait() {
        Log.instance = null;
        List<String> recus = new ArrayList<String>();
        LogListener listener = (pLevel, pMessage) -> recus.add(pLevel + " " + pMessage);
        console(() -> {
            Log.getInstance().addLogListener(listener);
            Log.getInstance().warn("attention");
            Log.getInstance().removeLogListener(listener);
            Log.getInstance().warn("ignoré");
        });
        // Only the message logged before removal arrives, with the level printed by its enum name.
        assertEquals(1, recus.size());
        assertEquals("WARN attention", recus.get(0));
    }

}
