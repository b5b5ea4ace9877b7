// Stand-in for the app's backend (REST and chat/room sockets), which can't be had here: one in-memory store
// seeded from stubs/server/seed*.json, served on 127.0.0.1. Run: see README.
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class BackendServer {
    public final Store store;
    public final int restPort;
    public final int socketPort;

    public BackendServer(int restPort, int socketPort) throws Exception {
        store = new Store(new File(System.getProperty("obvolio.seed", "stubs/server")));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), restPort), 0);
        http.createContext("/", new RestServer(store));
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        this.restPort = http.getAddress().getPort();
        SocketServer sockets = new SocketServer(store, socketPort);
        this.socketPort = sockets.getPort();
    }

    /**
     * Starts the stand-in once in this JVM (whatever class loader asks) on the ports the app's settings
     * name (obvolio.api.url, obvolio.lookup.port), or on free ports, which the settings are then set to.
     */
    public static synchronized void startOnce() throws Exception {
        if (System.getProperties().get("obvolio.backend") != null) return;
        String api = System.getProperty("obvolio.api.url");
        BackendServer server = new BackendServer(api == null ? 0 : Integer.parseInt(api.substring(api.lastIndexOf(':') + 1)),
                Integer.parseInt(System.getProperty("obvolio.lookup.port", "0")));
        System.getProperties().put("obvolio.backend", server);
        System.setProperty("obvolio.api.url", "http://127.0.0.1:" + server.restPort);
        System.setProperty("obvolio.lookup.host", "127.0.0.1");
        System.setProperty("obvolio.lookup.port", String.valueOf(server.socketPort));
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8180,
                args.length > 1 ? Integer.parseInt(args[1]) : 9000);
        System.out.println("backend stand-in: REST http://127.0.0.1:" + server.restPort + ", sockets 127.0.0.1:" + server.socketPort);
    }
}
