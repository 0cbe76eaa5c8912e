/*
 * Starts a game process with the test classpath in a folder of its own and talks to it through its
 * console. A daemon thread copies every printed line into `out`. `await` moves lines from `out`
 * into `seen` as it reads them, and `send` records in `mark` where the current answer starts, so
 * each wait only looks at output from the last send onward. The constructor returns only after the
 * join line appears, and `close` stops the process, so an instance belongs in try-with-resources.
 */
package com.ralrania;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The console server (or the stand-in client) started as the README starts it (the stand-in host, the mod, its mixins), in a folder of
 * its own; lines go in on its console and its printed lines are read back.
 */
public final class ServerConsole implements AutoCloseable {
    private final Process process;
    private final PrintWriter in;
    /**
     * Filled by the reader thread and drained by `await`; it has no set capacity, so the reader
     * never blocks.
     */
    private final BlockingQueue<String> out = new LinkedBlockingQueue<>();
    /**
     * Every line `await` has taken from `out`, kept so that later waits can rescan them and a
     * failure can show the last 30.
     */
    private final List<String> seen = new ArrayList<>();
    /** Where the lines printed since the last line sent begin in {@link #seen}. */
    private int mark;

    public ServerConsole(Path dir) throws IOException {
        this(dir, "net.fabricmc.loader.impl.launch.knot.KnotServer");
    }

    /** The stand-in client, playing on its integrated server, started the same way. */
    public static ServerConsole client(Path dir) throws IOException {
        return new ServerConsole(dir, "net.fabricmc.loader.impl.launch.knot.KnotClient");
    }

    private ServerConsole(Path dir, String main) throws IOException {
        // Tests run in the module's target folder (mod/pom.xml).
        Path target = Path.of("").toAbsolutePath();
        // target/classes comes first, then the list from classpath.txt; strip removes the trailing
        // newline so the last entry stays whole.
        String cp = target.resolve("classes") + java.io.File.pathSeparator
                + Files.readString(target.resolve("classpath.txt")).strip();
        // The child runs on the same Java runtime as the tests. Its error stream is merged into
        // its output, so crash traces show up in a failure message.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", cp, main)
                .directory(dir.toFile()).redirectErrorStream(true).start();
        in = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // readLine returns null when the process closes its output, which ends the thread.
                for (String line; (line = r.readLine()) != null; ) out.add(line);
            } catch (IOException ignored) {
                // The server ended.
            }
        });
        // A daemon thread cannot keep the test JVM alive if the process never closes its output.
        reader.setDaemon(true);
        reader.start();
        // `mark` is still 0 here, so the join line counts wherever it appears; if it has not
        // appeared within 60 s, the test fails.
        await("Operator joined the game", 60);
    }

    public void send(String line) {
        // `mark` is taken before the line goes out, so lines still waiting in `out` from earlier
        // output count as printed since this send.
        mark = seen.size();
        // The writer flushes on println, so the line reaches the process at once.
        in.println(line);
    }

    /** Waits for a line that matches, printed since the last line sent, and gives its match. */
    public Matcher await(String regex, int seconds) {
        Pattern p = Pattern.compile(regex);
        // Lines already taken since `mark` are rescanned first. Two waits after one send therefore
        // find their lines in either order, and one line can match more than once.
        for (String line : seen.subList(mark, seen.size())) {
            Matcher m = p.matcher(line);
            if (m.find()) return m;
        }
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        try {
            for (long left; (left = end - System.nanoTime()) > 0; ) {
                String line = out.poll(left, TimeUnit.NANOSECONDS);
                // poll returns null once the time left has run out.
                if (line == null) break;
                seen.add(line);
                Matcher m = p.matcher(line);
                if (m.find()) return m;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through to the failure below.
            Thread.currentThread().interrupt();
        }
        List<String> last = seen.subList(Math.max(0, seen.size() - 30), seen.size());
        // fail always throws; its generic return type lets the call stand in for the Matcher.
        return fail("No line matching " + regex + " within " + seconds + " s; last lines:\n" + String.join("\n", last));
    }

    /** Sends a line and waits for the answer that matches. */
    public Matcher ask(String line, String regex) {
        send(line);
        return await(regex, 30);
    }

    /** Asks for the status until no terrain job is pending. */
    public void awaitTerrainDone(int seconds) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            // Each round waits up to 30 s for its own answer, so the total time can run past
            // `seconds`.
            if (ask("downfall status", "(\\d+) terrain jobs pending").group(1).equals("0")) return;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("Terrain jobs still pending after " + seconds + " s");
    }

    /** Stops the server as an operator does, and waits for it to end. */
    @Override
    public void close() throws Exception {
        if (process.isAlive()) {
            send("stop");
            // A process still running 60 s after stop is killed.
            if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        }
    }
}
