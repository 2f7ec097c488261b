package LorbeRo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Collections;
import java.util.TreeSet;

/**
 * The license checks. A runtime key (RTK) or the license installed on this machine is a license
 * key that LicenseInfo reads; the status is 0 without a license, the days left on a trial license,
 * or more than 30 on a full license.
 */
public class RuntimeKeyChecker {
    private static final int FULL_LICENSE_STATUS = 9999;

    /**
     * The node id: a digest of the host name, the operating system and the hardware addresses.
     */
    public static String LIC_GETNODEID() {
        TreeSet<String> parts = new TreeSet<String>();
        try {
            parts.add(InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            parts.add(String.valueOf(System.getenv("HOSTNAME")));
        }
        parts.add(System.getProperty("os.name") + " " + System.getProperty("os.arch"));
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && !ni.isLoopback()) {
                    parts.add(hex(mac));
                }
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
            String id = hex(digest).substring(0, 16).toUpperCase();
            return id.substring(0, 4) + "-" + id.substring(4, 8) + "-" + id.substring(8, 12) + "-" + id.substring(12);
        } catch (Exception e) {
            throw new IllegalStateException("Could not compute the node id: " + e.getMessage(), e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static Path licenseFile(int product) {
        return Paths.get(System.getProperty("user.home"), ".odata2015", "license" + product + ".key");
    }

    /**
     * The license key installed on this machine, or null.
     */
    public static String GetMachineKey() {
        try {
            Path file = licenseFile(14);
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    static int status(String key) {
        String type = LicenseInfo.LIC_TYPE_OF_LICENSE(key);
        if (LicenseInfo.TYPE_FULL.equals(type)) {
            return FULL_LICENSE_STATUS;
        } else if (LicenseInfo.TYPE_TRIAL.equals(type)) {
            return (int)Math.min(30, LicenseInfo.daysLeft(key) + 1);
        }
        return 0;
    }

    /**
     * A null key only reports the machine license's status in out[0]. Otherwise the key, or the
     * machine's license when the key is empty, must be valid, else the check throws.
     */
    public static void checkRuntimeKey(int product, Class<?> caller, String rtk, int[] out) throws SQLException {
        if (rtk == null) {
            out[0] = status(GetMachineKey());
        } else if (rtk.isEmpty()) {
            checkMachineKey(product, caller, out);
        } else {
            out[0] = status(rtk);
            if (out[0] == 0) {
                throw new SQLException("The runtime key is not valid: " + LicenseInfo.LIC_TYPE_OF_LICENSE(rtk) + ".");
            }
        }
    }

    /**
     * Returns the machine's license key as a runtime key when it is valid, else throws.
     */
    public static String checkMachineKey(int product, Class<?> caller, int[] out) throws SQLException {
        String key = GetMachineKey();
        out[0] = status(key);
        if (out[0] == 0) {
            throw new SQLException("Could not find a valid license for this machine (" + LicenseInfo.LIC_TYPE_OF_LICENSE(key) + "). Install one with the -license option.");
        }
        return key;
    }
}
