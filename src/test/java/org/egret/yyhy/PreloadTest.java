/*
 * Checks the game download started by gameServicePrepare against a local HTTP server. On success,
 * the zip is unpacked under the cache into a folder named after the game URL, the game sees
 * progress and then completion, and nothing escapes that folder. On a refused connection, an HTTP
 * error or a truncated zip, the game gets an error and the whole cache is emptied. The download
 * runs off the main thread, so awaitGame alternates between running the looper and sleeping.
 */
package org.egret.yyhy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PreloadTest extends GameHarness {
    private HttpServer server;
    private String base;
    /**
     * The zip holds a folder entry, a short file, a 5000-byte file and a "../x" entry aimed one
     * level above the target.
     */
    private byte[] zip;

    @Before
    public void serve() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("res/"));
            String[][] entries = {{"res/a.txt", "alpha"}, {"index.js", "x".repeat(5000)}, {"../x", "outside"}};
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        zip = bytes.toByteArray();
        // Port 0 takes a free port, and the server listens only on loopback.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // the zip comes in two parts, so that the game sees progress while it comes
        server.createContext("/game.zip", exchange -> {
            // The full length is declared, but the first half is flushed and followed by a 500 ms
            // pause, so progress is reported before completion.
            exchange.sendResponseHeaders(200, zip.length);
            OutputStream body = exchange.getResponseBody();
            body.write(zip, 0, zip.length / 2);
            body.flush();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            body.write(zip, zip.length / 2, zip.length - zip.length / 2);
            exchange.close();
        });
        server.createContext("/broken.zip", exchange -> {
            // Only 40 bytes of the archive are declared and sent, which gives a truncated zip that
            // the unzip step rejects.
            exchange.sendResponseHeaders(200, 40);
            exchange.getResponseBody().write(zip, 0, 40);
            exchange.close();
        });
        server.createContext("/gone.zip", exchange -> {
            // A 404 with a short body gives a failure at the HTTP level rather than a refused
            // connection.
            exchange.sendResponseHeaders(404, 4);
            exchange.getResponseBody().write("gone".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper while the download works, until the game gets a call whose name starts with name. */
    static String awaitGame(String name) throws InterruptedException {
        // 1000 rounds of 10 ms bound the wait to about 10 seconds.
        for (int i = 0; i < 1000; i++) {
            idle();
            for (String sent : toGame()) {
                if (sent.startsWith(name + " ")) {
                    return sent;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the game never got " + name + ", only " + toGame());
    }

    private File gameDir() {
        // The game URL's scheme, host and path become folders under the preload root.
        return new File(activity.getCacheDir(), "sdcard/egretGame/https/game.example/game/");
    }

    @Test
    public void preloadDownloadsAndUnpacksIntoGameFolder() throws Exception {
        call("gameServicePrepare", base + "/game.zip");
        awaitGame("gameSessionInfo");
        List<String> sent = toGame();
        // The first message is progress as "bytes/total", where total equals the zip's length.
        assertTrue(sent.toString(), sent.get(0).matches("gameSessionState \\d+/" + zip.length));
        assertTrue(sent.indexOf("gameSessionInfoComplete ") < sent.indexOf("gameSessionInfo "));
        assertEquals("alpha", Files.readString(new File(gameDir(), "res/a.txt").toPath()));
        assertEquals("x".repeat(5000), Files.readString(new File(gameDir(), "index.js").toPath()));
        String[] unpacked = gameDir().list();
        Arrays.sort(unpacked);
        // Only the two entries inside the folder appear; the folder entry becomes "res".
        assertArrayEquals(new String[]{"index.js", "res"}, unpacked);
        // The "../x" entry is not written beside the game folder.
        assertFalse(new File(gameDir().getParentFile(), "x").exists());
    }

    @Test
    public void failedDownloadsClearTheCache() throws Exception {
        File marker = new File(activity.getCacheDir(), "marker");
        int closedPort;
        // The socket is bound and then closed, so nothing listens on that port and the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Each case gives the URL, the message to await and its full text: a refused connection
        // gives "加载失败1", a 404 gives "加载失败3", and a truncated zip gives unzipErro with an empty
        // message.
        String[][] cases = {{"http://127.0.0.1:" + closedPort + "/game.zip", "updateErro", "updateErro 加载失败1"},
                {base + "/gone.zip", "updateErro", "updateErro 加载失败3"},
                {base + "/broken.zip", "unzipErro", "unzipErro "}};
        for (String[] failure : cases) {
            // createNewFile returns true only if the previous round's failure deleted the marker.
            assertTrue(marker.createNewFile());
            call("gameServicePrepare", failure[0]);
            assertEquals(failure[2], awaitGame(failure[1]));
            assertFalse(marker.exists());
            assertEquals(0, activity.getCacheDir().list().length);
            // The log is cleared so that the next round's awaitGame can't find this round's
            // message.
            ShadowLog.clear();
        }
    }

    @Test
    public void clearAllCacheEmptiesCache() throws Exception {
        File folder = new File(activity.getCacheDir(), "a/b");
        assertTrue(folder.mkdirs());
        Files.writeString(new File(folder, "c.txt").toPath(), "c");
        Files.writeString(new File(activity.getCacheDir(), "d.txt").toPath(), "d");
        call("clearAllCache", "");
        // Nested folders and top-level files are all removed, but the cache folder itself remains.
        assertEquals(0, activity.getCacheDir().list().length);
        assertEquals(List.of("clearAllCacheSuc "), toGame());
    }
}
