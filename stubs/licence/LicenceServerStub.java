package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the licence server, which can't be had here: a small HTTP server on 127.0.0.1 and a
 * free port, started by its caller, that refuses every request with 499 and nothing else. It never
 * validates a key.
 */
public final class LicenceServerStub implements AutoCloseable {
    private final HttpServer server;

    public LicenceServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(499, -1);
            exchange.close();
        });
        server.start();
    }

    /**
     * The validation URL to hand to the licence check.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/validate";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
