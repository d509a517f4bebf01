/*
 * Stand-in for the promo server that the app's Globals URLs name, which cannot be had here. It
 * serves, on 127.0.0.1, the answers of a catalogue file (stubs/promo/catalogue.json) by request
 * path, and the files below stubs/promo/files (icons, banners, the update's APK) by their path.
 * A POST's form fields pick the answer stored under "path?name=value" (fields joined by "&", as
 * Volley sends them but without its trailing "&"); "{base}" in an answer becomes this server's
 * address. Anything else is a 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import ixtevio.callerid.location.gps.maxvideoplayer.splashexit.global.Globals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class PromoServer {

    private final HttpServer mServer;
    private final JSONObject mAnswers;
    private final File mFiles;
    private final String mBase;

    private PromoServer(File catalogueDir) throws Exception {
        mAnswers = new JSONObject(new String(Files.readAllBytes(new File(catalogueDir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        mFiles = new File(catalogueDir, "files");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Starts the server over the catalogue in catalogueDir (the folder with catalogue.json and
     * files/) and points Globals' URLs at it.
     */
    public static PromoServer start(File catalogueDir) throws Exception {
        PromoServer server = new PromoServer(catalogueDir);
        Globals.strURL = server.mBase + "/app/service";
        Globals.strURLCategory = server.mBase + "/app/app";
        Globals.strURLBanner = server.mBase + "/app/images/";
        return server;
    }

    public String url(String path) {
        return mBase + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            key += "?" + String.join("&", Arrays.stream(body.split("&"))
                    .filter(field -> !field.isEmpty()).map(field -> URLDecoder.decode(field, StandardCharsets.UTF_8))
                    .toArray(String[]::new));
        }
        byte[] bytes;
        String type;
        int status = 200;
        JSONObject answer = mAnswers.optJSONObject(key);
        File file = new File(mFiles, exchange.getRequestURI().getPath());
        if (answer != null) {
            bytes = answer.toString().replace("{base}", mBase).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (file.isFile() && file.getCanonicalPath().startsWith(mFiles.getCanonicalPath())) {
            bytes = Files.readAllBytes(file.toPath());
            type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        } else {
            bytes = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
