// Stand-in for the app's config server (not part of this project): serves a config file,
// read anew at each request, encrypted the way helper/MCrypt decrypts it: zero bytes up to
// a multiple of 16, AES/CBC/NoPadding with MCrypt's key and iv, then hex.
// Run: java stubs/configserver/ConfigServer.java [port] [config file]
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ConfigServer {
    static final String KEY = "YOUR_SECRET_KEY_";
    static final String IV = "inijangandiganti";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : "stubs/config.json";
        start(port, file);
        System.out.println("Config server on http://localhost:" + port + "/ serving " + file);
    }

    public static HttpServer start(int port, final String file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = encrypt(new String(Files.readAllBytes(Paths.get(file)), "UTF-8").trim()).getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                } catch (Exception e) {
                    body = ("Can't read " + file + ": " + e).getBytes("UTF-8");
                    exchange.sendResponseHeaders(500, body.length);
                }
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static String encrypt(String text) throws Exception {
        byte[] plain = text.getBytes("UTF-8");
        plain = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(IV.getBytes()));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(plain))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
