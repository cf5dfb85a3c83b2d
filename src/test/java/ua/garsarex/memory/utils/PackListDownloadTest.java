/*
 * Robolectric test of ThemesParcer downloading the pack list from the URL in sourceFilePath to the
 * file at destFilePath. A local HttpServer serves whatever bytes sit in served[0]. The test points
 * ThemesParcer's static fields at that server, creates the destination directory, runs the
 * download task and waits for it, then compares the saved file. It then serves a list with a
 * higher version and runs the task again to check that the new list replaces the file.
 */
package ua.garsarex.memory.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackListDownloadTest {

    @Test
    public void newerPackListIsDownloadedFromTheSourceSetting() throws Exception {
        byte[] json = "{\"packs\":[{\"name\":\"shapes\"}],\"versions\":[{\"version\":1},{\"version\":3}]}"
                .getBytes(StandardCharsets.UTF_8);
        // A one-element array, because the handler lambda can only capture effectively final
        // locals, yet the test swaps the body later.
        byte[][] served = {json};
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cards_packs.json", exchange -> {
            // The first list is sent with its length, a later one in chunks, with no length.
            exchange.sendResponseHeaders(200, served[0] == json ? json.length : 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served[0]);
            }
        });
        server.start();
        try {
            ThemesParcer.sourceFilePath = "http://127.0.0.1:" + server.getAddress().getPort() + "/cards_packs.json";
            // Static setup runs in this order: source URL, context, the paths derived by
            // initPathes, then the destination directory.
            ThemesParcer.mContext = RuntimeEnvironment.getApplication();
            ThemesParcer.initPathes();
            ThemesParcer.isDirExists(ThemesParcer.destMainDirPath);

            // get() blocks until the task ends, so the saved file can be read straight after.
            ThemesParcer.getInstanceOfGetNames().execute().get();

            assertEquals(new String(json, StandardCharsets.UTF_8),
                    new String(Files.readAllBytes(new File(ThemesParcer.destFilePath).toPath()), StandardCharsets.UTF_8));
            // The first pack's name is read from the list just saved.
            assertEquals("shapes", ThemesParcer.getThemeName(0));

            served[0] = "{\"packs\":[{\"name\":\"food\"}],\"versions\":[{\"version\":4}]}".getBytes(StandardCharsets.UTF_8);
            ThemesParcer.getInstanceOfGetNames().execute().get();
            assertEquals(new String(served[0], StandardCharsets.UTF_8),
                    new String(Files.readAllBytes(new File(ThemesParcer.destFilePath).toPath()), StandardCharsets.UTF_8));
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop(0);
        }
    }
}
