// Stand-in for the licence server (not to be had here): a JDK HTTP server on a port of this
// machine that answers the binary messages posted to it. It never grants a licence: capability
// requests and every other licence request get the protocol's refusal, a binary ERROR message.
// Sync messages and sync requests are acknowledged with the sync time they carry. The REST API
// under /api/1.0/ is served by AdminApi.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tellenix.lm.SharedConstants.BackOfficeServerError;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropStatusCode;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Usage: LicenseServer [port], by default 8080. Binary messages are posted to any path outside the
 * REST API, and to /api/1.0/instances/{id}/desiredFeatures. The REST API knows the users admin
 * (password admin) and operator (password operator).
 */
public class LicenseServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AdminApi api = new AdminApi(server.getAddress().getAddress().getHostAddress());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/1.0/") && !path.endsWith("/desiredFeatures")) {
                api.handle(exchange, path.substring("/api/1.0/".length()));
            } else {
                answer(exchange);
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            Record request = new Record();
            request.parseAll(exchange.getRequestBody());
            Record.PropertyMap message = request.getProperties(0);
            if (message.isMessageType(PropMessageType.SYNC_MESSAGE) || message.isMessageType(PropMessageType.SYNC_REQUEST)) {
                SyncRecord sync = new SyncRecord(message);
                SyncAcknowledgmentRecord ack = new SyncAcknowledgmentRecord(null, sync.getLastSyncTime());
                ack.setTargetId(sync.getSourceId());
                ack.setTargetIdType(sync.getSourceIdType());
                body = ack.serialize();
            } else {
                body = refusal("This licence server stand-in grants no licences.");
            }
        } catch (Exception e) {
            status = 400;
            body = refusal("Unreadable message: " + e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] refusal(String detail) {
        try {
            ErrorRecord error = new ErrorRecord(BackOfficeServerError.NOT_LICENSED);
            StatusList statuses = new StatusList();
            statuses.add(PropStatusCode.ACTIVATION_ID_DENIED, detail);
            error.setStatusList(statuses);
            return error.serialize();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Licence server stand-in on http://127.0.0.1:" + port);
    }
}
