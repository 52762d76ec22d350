package com.alnovel.android.smoothcam.services;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client of the firmware FTP server (passive mode, binary transfers): reads the small release
 * files as text and downloads firmware images with progress. The server is a setting, read from
 * system properties: "smoothcam.ftp.host" (required), "smoothcam.ftp.port" (default 21),
 * "smoothcam.ftp.user" (default anonymous) and "smoothcam.ftp.password". Each call opens its own
 * session and closes it; the calls block (use them off the UI thread).
 */
public class FTPService {
    public static final String FTP_DOWN_LOADING = "downloading";
    public static final String FTP_DOWN_SUCCESS = "download finished";
    public static final String FTP_DOWN_FAIL = "download failed";
    private static final int TIMEOUT_MS = 15000;
    private static final Pattern PASV = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    /**
     * Download progress: currentStep is one of FTP_DOWN_*, downProcess the share done in per
     * mille (0..1000), file the local file (null on failure).
     */
    public interface DownLoadProgressListener {
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }

    private Socket control;
    private BufferedReader in;
    private Writer out;
    private String lastReply;

    /**
     * The text of remoteDir + fileName (UTF-8).
     */
    public String readStatusFile(String remoteDir, String fileName) throws IOException {
        try {
            open();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (!retrieve(remoteDir + fileName, buffer, -1, null, null)) {
                throw new IOException("can't read " + remoteDir + fileName + ": " + lastReply);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            close();
        }
    }

    /**
     * Downloads remoteDir + fileName to localDir/fileName (replacing it only once the whole file
     * has come). False when the server has no such file or the transfer breaks off.
     */
    public boolean downloadSingleFile(String remoteDir, String localDir, String fileName, DownLoadProgressListener listener) throws IOException {
        File target = new File(localDir, fileName);
        File part = new File(localDir, fileName + ".part");
        try {
            open();
            long size = -1;
            if (command("SIZE " + remoteDir + fileName) == 213) {
                size = Long.parseLong(lastReply.substring(4).trim());
            }
            boolean ok;
            try (OutputStream file = new FileOutputStream(part)) {
                ok = retrieve(remoteDir + fileName, file, size, listener, part);
            }
            if (ok && (size < 0 || part.length() == size) && (!target.exists() || target.delete()) && part.renameTo(target)) {
                if (listener != null) listener.onDownLoadProgress(FTP_DOWN_SUCCESS, 1000, target);
                return true;
            }
        } catch (IOException e) {
            if (listener != null) listener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
            part.delete();
            throw e;
        } finally {
            close();
        }
        part.delete();
        if (listener != null) listener.onDownLoadProgress(FTP_DOWN_FAIL, 0, null);
        return false;
    }

    private void open() throws IOException {
        String host = System.getProperty("smoothcam.ftp.host");
        if (host == null || host.isEmpty()) {
            throw new IOException("no firmware server set (smoothcam.ftp.host)");
        }
        int port = Integer.getInteger("smoothcam.ftp.port", 21);
        control = new Socket();
        control.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
        control.setSoTimeout(TIMEOUT_MS);
        in = new BufferedReader(new InputStreamReader(control.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(control.getOutputStream(), StandardCharsets.UTF_8);
        expect(reply(), 2);
        int code = command("USER " + System.getProperty("smoothcam.ftp.user", "anonymous"));
        if (code == 331) {
            code = command("PASS " + System.getProperty("smoothcam.ftp.password", ""));
        }
        expect(code, 2);
        expect(command("TYPE I"), 2);
    }

    private void close() {
        if (control == null) return;
        try {
            if (out != null) command("QUIT");
        } catch (IOException ignored) {
        }
        try {
            control.close();
        } catch (IOException ignored) {
        }
        control = null;
    }

    /** Reads one reply (all lines of a multi-line one); returns its code. */
    private int reply() throws IOException {
        String line = in.readLine();
        if (line == null || line.length() < 3) throw new IOException("server closed the connection");
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            do {
                line = in.readLine();
                if (line == null) throw new IOException("server closed the connection");
            } while (!line.startsWith(end));
        }
        lastReply = line;
        try {
            return Integer.parseInt(line.substring(0, 3));
        } catch (NumberFormatException e) {
            throw new IOException("not an FTP reply: " + line);
        }
    }

    private int command(String command) throws IOException {
        out.write(command + "\r\n");
        out.flush();
        return reply();
    }

    private void expect(int code, int kind) throws IOException {
        if (code / 100 != kind) throw new IOException("FTP server: " + lastReply);
    }

    /**
     * RETR path into sink over a passive data connection; reports progress in per mille of size
     * when size is known. False when the server refuses the file.
     */
    private boolean retrieve(String path, OutputStream sink, long size, DownLoadProgressListener listener, File file) throws IOException {
        expect(command("PASV"), 2);
        Matcher m = PASV.matcher(lastReply);
        if (!m.find()) throw new IOException("bad PASV reply: " + lastReply);
        int dataPort = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
        // The data connection goes to the host of the control connection (the address in the
        // reply can be a private one behind NAT).
        try (Socket data = new Socket()) {
            data.connect(new InetSocketAddress(control.getInetAddress(), dataPort), TIMEOUT_MS);
            data.setSoTimeout(TIMEOUT_MS);
            int code = command("RETR " + path);
            if (code / 100 != 1) {
                return false;
            }
            InputStream stream = data.getInputStream();
            byte[] buffer = new byte[8192];
            long done = 0;
            long reported = -1;
            int n;
            while ((n = stream.read(buffer)) > 0) {
                sink.write(buffer, 0, n);
                done += n;
                if (listener != null && size > 0) {
                    long perMille = done * 1000 / size;
                    if (perMille != reported) {
                        reported = perMille;
                        listener.onDownLoadProgress(FTP_DOWN_LOADING, perMille, file);
                    }
                }
            }
        }
        return reply() / 100 == 2;
    }
}
