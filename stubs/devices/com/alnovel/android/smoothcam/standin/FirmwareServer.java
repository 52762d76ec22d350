package com.alnovel.android.smoothcam.standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the maker's firmware server: a real FTP server (Apache FtpServer) on loopback,
 * read-only, serving a generated firmware tree in the layout VersionManager reads:
 * ./firmware/PRODUCT/VERSION/firmware.cfg ({"releaseversion": RELEASE}),
 * ./firmware/PRODUCT/VERSION/RELEASE/firmware.cfg ({"devices_release_01": [{name, currentversion}..]})
 * and firmware_XX.enc per device id (GimbalStandIn.firmwareImage of that version). start() points
 * the app's setting (smoothcam.ftp.*) at it.
 */
public class FirmwareServer {
    /** Device ids by list index (CameraConstants.getIdByIndex with five devices) and their release names. */
    public static final int[] IDS = {1, 2, 3, 4, 6};
    private static final String[] NAMES = {"main_controller", "motor1", "motor2", "motor3", "bluetooth"};
    public static final String USER = "firmware";
    public static final String PASSWORD = "firmware";

    public final File root;
    private final FtpServer server;
    public final int port;

    private FirmwareServer(File root) throws FtpException {
        this.root = root;
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(InetAddress.getLoopbackAddress().getHostAddress());
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        users.save(user);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
        System.setProperty("smoothcam.ftp.host", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("smoothcam.ftp.port", String.valueOf(port));
        System.setProperty("smoothcam.ftp.user", USER);
        System.setProperty("smoothcam.ftp.password", PASSWORD);
    }

    /** Serves root on a free loopback port and sets the smoothcam.ftp.* properties to it. */
    public static FirmwareServer start(File root) throws FtpException {
        return new FirmwareServer(root);
    }

    /**
     * Publishes release RELEASE for product/version: the release list with versions[i] ("a.b.c.d")
     * for device index i, and an image of size bytes for each.
     */
    public FirmwareServer publish(String product, String version, String release, int size, String... versions) throws IOException {
        File base = new File(root, "firmware/" + product + "/" + version);
        File dir = new File(base, release);
        dir.mkdirs();
        write(new File(base, "firmware.cfg"), "{\"releaseversion\": \"" + release + "\"}");
        StringBuilder list = new StringBuilder("{\"devices_release_01\": [");
        for (int i = 0; i < versions.length; i++) {
            list.append(i > 0 ? ", " : "").append("{\"name\": \"").append(NAMES[i]).append("\", \"currentversion\": \"")
                    .append(versions[i]).append("\"}");
            Files.write(new File(dir, String.format("firmware_%02x.enc", IDS[i])).toPath(),
                    GimbalStandIn.firmwareImage(pack(versions[i]), size));
        }
        write(new File(dir, "firmware.cfg"), list.append("]}").toString());
        return this;
    }

    /** "a.b.c.d" as 0xaabbccdd, the form the gimbal reports. */
    public static int pack(String version) {
        int packed = 0;
        for (String part : version.split("\\.")) packed = packed << 8 | Integer.parseInt(part);
        return packed;
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop();
        for (String key : new String[]{"host", "port", "user", "password"}) System.clearProperty("smoothcam.ftp." + key);
    }
}
