// Stand-in for the insurer's account API (the server behind FinancialsApi, Injection's
// https://www.insurer.example/), which can't be had. A small working replacement on 127.0.0.1:
// POST register keeps the account, POST auth checks the e-mail and password (or the provider's
// remote id) and answers with the account's uuid and token. Accounts live in memory.
// Run: java -cp target/classes:<gson jar> example.insurer.AccountServer [port]
package example.insurer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class AccountServer {

    private static final class Account {
        final String password, provider, remoteId;
        final String uuid = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString();

        Account(String password, String provider, String remoteId) {
            this.password = password;
            this.provider = provider;
            this.remoteId = remoteId;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the port (0: any free one). */
    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", exchange -> answer(exchange, this::register));
        server.createContext("/auth", exchange -> answer(exchange, this::auth));
        server.start();
    }

    /** The base URL to give the app (the insurer.baseUrl system property). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject register(JsonObject request) {
        String email = text(request, "email");
        if (text(request, "XAPIKEY").isEmpty()) return failure("Missing partner key", 401);
        if (email.isEmpty()) return failure("Please enter your e-mail", 400);
        Account account = new Account(text(request, "password"), text(request, "provider"), text(request, "remote_id"));
        if (accounts.putIfAbsent(email.toLowerCase(), account) != null)
            return failure("An account with this e-mail already exists", 409);
        JsonObject response = new JsonObject();
        response.addProperty("response", true);
        response.addProperty("msg", "Account created");
        return response;
    }

    private JsonObject auth(JsonObject request) {
        if (text(request, "XAPIKEY").isEmpty()) return failure("Missing partner key", 401);
        Account account = accounts.get(text(request, "e").toLowerCase());
        if (account == null) return failure("No account with this e-mail", 404);
        String provider = text(request, "provider");
        boolean ok = provider.isEmpty()
                ? account.provider.isEmpty() && account.password.equals(text(request, "pw"))
                : provider.equals(account.provider) && account.remoteId.equals(text(request, "remote_id"));
        if (!ok) return failure(provider.isEmpty() ? "Wrong password" : "This account signs in another way", 401);
        JsonObject response = new JsonObject();
        response.addProperty("response", true);
        response.addProperty("msg", "Signed in");
        response.addProperty("code", 200);
        response.addProperty("autologin", account.token);
        response.addProperty("uuid", account.uuid);
        return response;
    }

    private static JsonObject failure(String message, int code) {
        JsonObject response = new JsonObject();
        response.addProperty("response", false);
        response.addProperty("msg", message);
        response.addProperty("code", code);
        return response;
    }

    private static String text(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : "";
    }

    private static void answer(HttpExchange exchange, Function<JsonObject, JsonObject> handler) throws IOException {
        byte[] body;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            body = new byte[0];
        } else {
            JsonObject request;
            try {
                request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                request = null;
            }
            JsonObject response = request == null ? failure("Bad request", 400) : handler.apply(request);
            body = response.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Insurer account API stand-in at " + server.baseUrl());
    }
}
