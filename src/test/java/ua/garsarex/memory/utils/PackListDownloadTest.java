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
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cards_packs.json", exchange -> {
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        });
        server.start();
        try {
            ThemesParcer.sourceFilePath = "http://127.0.0.1:" + server.getAddress().getPort() + "/cards_packs.json";
            ThemesParcer.mContext = RuntimeEnvironment.getApplication();
            ThemesParcer.initPathes();
            ThemesParcer.isDirExists(ThemesParcer.destMainDirPath);

            ThemesParcer.getInstanceOfGetNames().execute().get();

            assertEquals(new String(json, StandardCharsets.UTF_8),
                    new String(Files.readAllBytes(new File(ThemesParcer.destFilePath).toPath()), StandardCharsets.UTF_8));
            assertEquals("shapes", ThemesParcer.getThemeName(0));
        } finally {
            server.stop(0);
        }
    }
}
