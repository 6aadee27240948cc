/*
 * Serves locally cached HLS media over a loopback HTTP socket so a player can stream it by URL.
 * The constructor binds a free port and starts a background thread running run, which handles one
 * connection at a time: it reads the request line, drops the headers, and writes either a 200 with
 * a body or an empty 404, then closes the socket. answer returns 404 unless the request carries
 * this instance's random token, and it loads the playlist from the folder's database on first use.
 * stop closes the listening socket, which ends the loop.
 */
package com.bravano.vvportal.multimedia.hls.cache;

import android.net.Uri;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.cache.CacheFiles;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.logs.ErrorLogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HlsLocalServer implements Runnable {

    private final File folder;

    private final int resId;

    private final int groupId;

    private final int itemId;

    /**
     * A new random value for each server; every request without exactly this token query parameter
     * gets a 404.
     */
    private final String token = UUID.randomUUID().toString();

    private final ServerSocket serverSocket;

    private HlsPlaylist playlist;

    public HlsLocalServer(File folder, int resId, int groupId, int itemId) throws IOException {
        this.folder = folder;
        this.resId = resId;
        this.groupId = groupId;
        this.itemId = itemId;
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        // The thread starts inside the constructor, so getPlaylistUrl can be handed to a player
        // right after construction.
        new Thread(this, "hls-local-server").start();
    }

    public String getPlaylistUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/vsts/index.m3u8?token=" + token;
    }

    public void stop() {
        try {
            // Closing makes the blocked accept in run throw; the loop then sees isClosed and
            // exits, and the catch skips logging.
            serverSocket.close();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void run() {
        // Connections are served one after another on this single thread; a slow client delays
        // every later request.
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String request = in.readLine();
                // Headers are read up to the blank line and discarded; any request body is never
                // read.
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                }
                // A request line such as "GET /vsts/ts?... HTTP/1.1" splits on spaces, so element
                // 1 is the target; a client that closes before sending gives null and a 404.
                byte[] body = request == null ? null : answer(Uri.parse(request.split(" ")[1]));
                OutputStream out = socket.getOutputStream();
                // Content-Length is 0 for a 404 and Connection: close matches the socket being
                // closed after each response by try-with-resources.
                out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
                        + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (body != null) {
                    out.write(body);
                }
                out.flush();
            } catch (IOException e) {
                // Exceptions raised because stop closed the socket are expected and are not
                // logged.
                if (!serverSocket.isClosed()) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    private byte[] answer(Uri uri) throws IOException {
        // A wrong or absent token and a playlist that cannot be loaded both end as 404.
        if (!token.equals(uri.getQueryParameter("token")) || loadPlaylist() == null) {
            return null;
        }
        switch (String.valueOf(uri.getPath())) {
            case "/vsts/index.m3u8":
                // The playlist text is built with the token and current port so the key and
                // segment links inside it point back to this server.
                return playlist.buildPlaylist(resId, groupId, token, itemId, serverSocket.getLocalPort(), folder)
                        .getBytes(StandardCharsets.UTF_8);
            case "/vsts/key":
                return playlist.keyContent;
            case "/vsts/ts":
                // The segment's file path comes from the path query parameter; a missing parameter
                // becomes the string "null", which fails the checks below.
                File segment = new File(String.valueOf(uri.getQueryParameter("path")));
                // Only a regular file whose parent is exactly this folder is served; any other
                // path yields 404.
                if (!folder.equals(segment.getParentFile()) || !segment.isFile()) {
                    return null;
                }
                // The whole segment is read into memory, its length cast to int.
                byte[] data = new byte[(int) segment.length()];
                try (DataInputStream file = new DataInputStream(new FileInputStream(segment))) {
                    file.readFully(data);
                }
                return data;
            default:
                return null;
        }
    }

    private HlsPlaylist loadPlaylist() {
        // Cached once found; if the database has no playlist the field stays null, so the next
        // request queries again.
        if (playlist == null) {
            HLSDatabase db = HLSDatabase.open(BaseApplication.appContext, CacheFiles.getShdFile(folder).getAbsolutePath());
            try {
                HlsPlaylist stored = db.getPlaylistDao().getPlaylist();
                if (stored != null) {
                    // Segments are attached before the playlist is stored in the field, so answer
                    // never sees it without them.
                    stored.setSegments(db.getSegmentDao().getSegments());
                }
                playlist = stored;
            } finally {
                // The database is closed even if a query throws.
                db.close();
            }
        }
        return playlist;
    }
}
