/*
 * Runs a blocking HTTP/1.1 upload server inside a Service. The first onStartCommand starts one
 * background thread that binds the port, and serve() accepts one connection at a time and passes
 * it to handle(). handle() parses the request line and headers with readLine, then lists the
 * directory, stores the body through saveBody or rejects the request, always answering through
 * reply before the connection closes. mServerSocket is shared between that thread and onDestroy
 * under this object's lock, and closing it there is what stops the loop.
 */
package com.melsavio.phoenixonelauncher.httptransfer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melsavio.phoenixonelauncher.common.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * Small HTTP server on this device, on port {@link #PORT}, that receives files into
 * {@link Constants#DIR} (created when missing). One connection is served at a time:
 * <ul>
 * <li>PUT /&lt;file name&gt; (or POST, same form) with the raw file as the body and a
 * Content-Length header stores it under that name, replacing a file of the same name; the reply
 * is 200. A body without Content-Length (chunked) gets 411. For example
 * {@code curl -T game.apk http://<device address>:12345/}.</li>
 * <li>GET / answers 200 with the names of the stored files, one per line, as plain text.</li>
 * </ul>
 * Anything else gets 404. The server runs from the first start until the service is destroyed.
 */
public class HttpTransferService extends Service {

    private static final String TAG = "HttpTransferService";

    public static final int PORT = 12345;

    /** The port the server listens on: PORT, unless a test running beside others picks a free one. */
    static int sPort = PORT;

    /**
     * Set by the server thread once bound and cleared by closeServer, both under this object's
     * monitor.
     */
    private ServerSocket mServerSocket;
    /**
     * Non-null from the first start until onDestroy, so repeated starts do not create a second
     * server.
     */
    private Thread mServerThread;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command creates a thread; later intents change nothing.
        if (mServerThread == null) {
            mServerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve();
                }
            }, TAG);
            mServerThread.start();
        }
        // START_STICKY asks the system to recreate the service if it is killed, and the server
        // thread then starts again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the socket makes the blocked accept() throw, which ends serve()'s loop; the
        // thread is not joined.
        closeServer();
        mServerThread = null;
    }

    /**
     * Synchronized with the assignment in serve(), so the closing thread sees the socket the
     * server thread stored.
     */
    private synchronized void closeServer() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "close failed: " + e);
            }
            // Cleared so that a second call does nothing.
            mServerSocket = null;
        }
    }

    private void serve() {
        ServerSocket server;
        try {
            // new ServerSocket(port) listens on every local address.
            server = new ServerSocket(sPort);
        } catch (IOException e) {
            LogUtils.e(TAG, "cannot listen on " + sPort + ": " + e);
            return;
        }
        synchronized (this) {
            mServerSocket = server;
        }
        // Closing the socket in onDestroy ends accept() with an exception, which ends the loop.
        while (!server.isClosed()) {
            try {
                // accept() blocks until a client connects; requests are served on this one thread,
                // so one upload holds up the next client until it ends.
                Socket socket = server.accept();
                try {
                    handle(socket);
                } catch (IOException | RuntimeException e) {
                    // One bad request (a broken connection, a malformed length) must not stop
                    // the server.
                    LogUtils.e(TAG, "request failed: " + e);
                } finally {
                    // Closed in every case, matching the Connection: close header sent with each
                    // reply.
                    socket.close();
                }
            } catch (IOException e) {
                // After closeServer, the exception from accept() is the normal way to shut down
                // and is not logged.
                if (!server.isClosed()) {
                    LogUtils.e(TAG, "accept failed: " + e);
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        // Buffered so readLine's one-byte reads do not each go to the socket; the body is read
        // from the same buffer, so bytes buffered past the headers are not lost.
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String requestLine = readLine(in);
        // A client that closes without sending anything gets no reply.
        if (requestLine == null) {
            return;
        }
        // For example, "PUT /game.apk HTTP/1.1" gives method PUT and path /game.apk; the protocol
        // part is not checked.
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            reply(out, 400, "Bad Request", "");
            return;
        }
        String method = parts[0].toUpperCase(Locale.US);
        String path = parts[1];
        long contentLength = -1;
        boolean expectContinue = false;
        String header;
        // Headers end at the first empty line or at the end of the stream.
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            // Lines with no name before the colon are skipped.
            if (colon <= 0) {
                continue;
            }
            String key = header.substring(0, colon).trim();
            String value = header.substring(colon + 1).trim();
            if (key.equalsIgnoreCase("Content-Length")) {
                // A repeated header keeps its last value. A non-numeric value throws
                // NumberFormatException, which serve() catches and logs, and the client gets no
                // reply.
                contentLength = Long.parseLong(value);
            } else if (key.equalsIgnoreCase("Expect")) {
                // Only 100-continue, in any letter case, counts.
                expectContinue = value.equalsIgnoreCase("100-continue");
            }
        }

        // Only the root path lists files; a GET of any other path falls through to 404.
        if (method.equals("GET") && path.equals("/")) {
            StringBuilder listing = new StringBuilder();
            // list() returns null when the directory is missing or unreadable, which gives an
            // empty 200 reply.
            String[] names = Constants.DIR.list();
            if (names != null) {
                for (String name : names) {
                    listing.append(name).append('\n');
                }
            }
            reply(out, 200, "OK", listing.toString());
        } else if (method.equals("PUT") || method.equals("POST")) {
            // For example, /my%20game.apk?x=1 gives "my game.apk".
            String name = fileNameOf(path);
            // The length is checked before the name, so a chunked upload to / gets 411 rather than
            // 400.
            if (contentLength < 0) {
                reply(out, 411, "Length Required", "Content-Length needed\n");
                return;
            }
            // The path / gives an empty name.
            if (name.isEmpty()) {
                reply(out, 400, "Bad Request", "no file name\n");
                return;
            }
            // Checking isDirectory first matters because mkdirs returns false for a directory that
            // already exists; mkdirs also creates missing parents.
            if (!Constants.DIR.isDirectory() && !Constants.DIR.mkdirs()) {
                reply(out, 500, "Internal Server Error", "cannot create " + Constants.DIR + "\n");
                return;
            }
            if (expectContinue) {
                // Such a client (curl, for large files) waits for this before sending the body.
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("UTF-8"));
                out.flush();
            }
            // FileOutputStream overwrites an existing file of the same name.
            File file = new File(Constants.DIR, name);
            try {
                // The body is read from the same buffered stream the headers came from.
                saveBody(in, file, contentLength);
            } catch (IOException e) {
                // No half-received file is left behind.
                file.delete();
                reply(out, 500, "Internal Server Error", "cannot save " + name + "\n");
                return;
            }
            LogUtils.i(TAG, "received " + file);
            reply(out, 200, "OK", "saved " + name + "\n");
        } else {
            // Covers other methods and GETs of other paths.
            reply(out, 404, "Not Found", "");
        }
    }

    /**
     * The last segment of the request path, URL-decoded; the query is dropped.
     */
    private static String fileNameOf(String path) throws UnsupportedEncodingException {
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // Decoding happens before getName, so a %2F decoded to a slash still yields only the last
        // segment, and the result never contains a slash.
        return new File(URLDecoder.decode(path, "UTF-8")).getName();
    }

    /**
     * Copies exactly contentLength bytes of the body into the file.
     */
    private static void saveBody(InputStream in, File file, long contentLength) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            // Each read asks for no more than what remains, so nothing past the declared length is
            // read.
            byte[] buffer = new byte[64 * 1024];
            long remaining = contentLength;
            while (remaining > 0) {
                // For example, a 100000-byte body is read as 65536 bytes, then 34464.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                // An early end throws, so handle() deletes the partial file and answers 500.
                if (read < 0) {
                    throw new IOException("body ended " + remaining + " bytes early");
                }
                fos.write(buffer, 0, read);
                remaining -= read;
            }
        } finally {
            // Closed even on failure, before handle() deletes the file.
            fos.close();
        }
    }

    /**
     * One header or request line without its line ending, or null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        // Each byte becomes one char, which fits the ASCII text of request and header lines.
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            // A CR is dropped wherever it appears, so both CRLF and bare LF line endings work.
            if (c != '\r') {
                line.append((char) c);
            }
        }
        // A last line without a newline is still returned; only an end of stream with nothing read
        // gives null.
        if (c == -1 && line.length() == 0) {
            return null;
        }
        return line.toString();
    }

    private static void reply(OutputStream out, int code, String reason, String body) throws IOException {
        // Content-Length is the byte count of the UTF-8 body, not the string length.
        byte[] bytes = body.getBytes("UTF-8");
        // Connection: close tells the client the socket closes after this reply, which serve()
        // then does.
        String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }
}
