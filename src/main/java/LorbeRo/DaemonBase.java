package LorbeRo;

/**
 * The program's daemon. A subclass checks the license in start() before calling this start().
 */
public class DaemonBase {
    protected boolean licensed;
    protected int port = 3306;
    protected String connectionString;
    ConnectionServer server;

    /**
     * Refuses every license type but a valid full or trial license.
     */
    protected void validateLicense(String type, String product) throws Exception {
        if (LicenseInfo.TYPE_NONE.equals(type)) {
            throw new Exception("No license was found for " + product + ". Install one with the -license option.");
        } else if (!LicenseInfo.TYPE_FULL.equals(type) && !LicenseInfo.TYPE_TRIAL.equals(type)) {
            throw new Exception("The license installed for " + product + " is not valid on this machine.");
        }
        this.licensed = true;
    }

    public void start() throws Exception {
        if (!this.licensed) {
            throw new Exception("The daemon is not licensed.");
        }
        server = new ConnectionServer(connectionString);
        server.start(port);
    }
}
