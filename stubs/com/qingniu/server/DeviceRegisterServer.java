package com.qingniu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's device registration server, which can't be had: a JDK HTTP server on
 * loopback. POST /device/register with {"app_id", "mac", "model_id"} records the mac and answers
 * {"code": "20000"}; a malformed registration gets HTTP 400 and {"code": "40000"}. Point the SDK at
 * it with the system property qn.server.url = getUrl().
 */
public class DeviceRegisterServer {
    private final HttpServer server;
    private final List<String> registeredMacs = new CopyOnWriteArrayList<>();

    public DeviceRegisterServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/device/register", this::register);
        server.start();
    }

    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public List<String> getRegisteredMacs() {
        return registeredMacs;
    }

    public void stop() {
        server.stop(0);
    }

    private void register(HttpExchange exchange) throws IOException {
        String code = "40000";
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String mac = body.getString("mac");
            if ("POST".equals(exchange.getRequestMethod()) && !body.getString("app_id").isEmpty()
                    && !body.getString("model_id").isEmpty() && mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}")) {
                registeredMacs.add(mac);
                code = "20000";
            }
        } catch (JSONException e) {
            // a malformed registration keeps the error code
        }
        byte[] answer = ("{\"code\":\"" + code + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders("20000".equals(code) ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
