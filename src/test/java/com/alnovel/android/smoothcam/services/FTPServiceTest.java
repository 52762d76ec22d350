/*
 * Runs FTPService against a small FTP server on a loopback socket; the service takes the server's
 * address from two system properties that are set before each test and cleared after. A server
 * thread answers each command line with a fixed reply, opens a new data socket for each PASV and
 * sends from the files map on RETR. The tests read a small status file into a string, download a
 * larger binary with progress callbacks, and check that a missing file reports failure and leaves
 * nothing behind.
 */
package com.alnovel.android.smoothcam.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** FTPService against a small FTP server on loopback (passive mode, login, SIZE, RETR). */
public class FTPServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Remote path to file content. Each test fills it before FTPService connects, and the server
     * thread reads it.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private ServerSocket server;

    @Before
    public void startServer() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("smoothcam.ftp.host", server.getInetAddress().getHostAddress());
        System.setProperty("smoothcam.ftp.port", String.valueOf(server.getLocalPort()));
        // Serves one control connection at a time. Closing the server socket in stopServer makes
        // accept throw, which ends the loop.
        Thread t = new Thread(() -> {
            try {
                while (true) serve(server.accept());
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so one still blocked on accept never keeps the JVM running.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        System.clearProperty("smoothcam.ftp.host");
        System.clearProperty("smoothcam.ftp.port");
    }

    private void serve(Socket s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        ServerSocket pasv = null;
        // A two-line greeting, 220- and then 220 with a space, so the client has to read past the
        // continuation line before it sends USER.
        out.write("220-hello\r\n220 ready\r\n".getBytes());
        for (String line; (line = in.readLine()) != null; ) {
            // Everything after the first space is the argument, so a path is matched as sent; a
            // command with no space gets an empty argument.
            String arg = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1) : "";
            String reply;
            if (line.startsWith("USER")) reply = "331 password";
            else if (line.startsWith("PASS") || line.startsWith("TYPE")) reply = "230 ok";
            else if (line.startsWith("SIZE")) reply = files.containsKey(arg) ? "213 " + files.get(arg).length : "550 no file";
            else if (line.startsWith("PASV")) {
                pasv = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                int p = pasv.getLocalPort();
                // The reply names a non-loopback address, so the download succeeds only if the
                // client connects to the control connection's host. The port is sent as its high
                // and low byte: 50000 goes as 195,80, since 195*256+80 = 50000.
                reply = "227 Entering Passive Mode (10,0,0,1," + p / 256 + "," + p % 256 + ")";
            } else if (line.startsWith("RETR")) {
                // Accepts the data connection before checking the file, so a missing file still
                // closes the socket the client opened.
                Socket data = pasv.accept();
                if (!files.containsKey(arg)) {
                    data.close();
                    reply = "550 no file";
                } else {
                    out.write("150 sending\r\n".getBytes());
                    data.getOutputStream().write(files.get(arg));
                    data.close();
                    reply = "226 done";
                }
            } else if (line.startsWith("QUIT")) {
                out.write("221 bye\r\n".getBytes());
                s.close();
                return;
            } else reply = "502 ?";
            out.write((reply + "\r\n").getBytes());
        }
    }

    @Test
    public void readsTheReleaseFileAndDownloadsFirmwareWithProgress() throws Exception {
        files.put("./firmware/AB01/0002/firmware.cfg", "{\"releaseversion\":\"v5\"}".getBytes(StandardCharsets.UTF_8));
        byte[] image = new byte[50000];
        // (i*7) cast to a byte gives a pattern without long runs, so a misplaced or repeated chunk
        // shows up in the comparison.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        files.put("./firmware/AB01/0002/v5/firmware_06.enc", image);

        FTPService ftp = new FTPService();
        assertEquals("{\"releaseversion\":\"v5\"}", ftp.readStatusFile("./firmware/AB01/0002/", "firmware.cfg"));

        List<Long> progress = new ArrayList<>();
        List<String> steps = new ArrayList<>();
        assertTrue(ftp.downloadSingleFile("./firmware/AB01/0002/v5/", tmp.getRoot().getPath(), "firmware_06.enc",
                (step, done, file) -> {
                    steps.add(step);
                    progress.add(done);
                }));
        assertArrayEquals(image, Files.readAllBytes(new File(tmp.getRoot(), "firmware_06.enc").toPath()));
        assertEquals(FTPService.FTP_DOWN_SUCCESS, steps.get(steps.size() - 1));
        // The last progress report is 1000, sent once the whole file is written.
        assertEquals(Long.valueOf(1000), progress.get(progress.size() - 1));
        assertTrue(steps.contains(FTPService.FTP_DOWN_LOADING));
    }

    @Test
    public void aMissingFileFailsWithoutLeavingAFile() throws Exception {
        List<String> steps = new ArrayList<>();
        assertFalse(new FTPService().downloadSingleFile("./firmware/AB01/0002/v5/", tmp.getRoot().getPath(), "firmware_01.enc",
                (step, done, file) -> steps.add(step)));
        // A failed RETR leaves no partial file in the target folder.
        assertEquals(0, tmp.getRoot().list().length);
        assertEquals(FTPService.FTP_DOWN_FAIL, steps.get(steps.size() - 1));
    }
}
