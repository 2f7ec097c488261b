/*
 * Starts the daemon only after a license decision. A positive status from the runtime key check
 * marks it as licensed; otherwise validateLicense is called with the machine key's license type.
 * The base start runs in both cases.
 */
package cdata.jdbc.odata;

import LorbeRo.DaemonBase;
import LorbeRo.LicenseInfo;
import LorbeRo.RuntimeKeyChecker;

public class odata2015Daemon extends DaemonBase {
  @Override
  public void start() throws Exception {
    // One-element array that the checker fills with a status value.
    int[] validationStatus = new int[1];
    RuntimeKeyChecker.checkRuntimeKey(14, this.getClass(), null, validationStatus);
    String type = LicenseInfo.LIC_TYPE_OF_LICENSE(RuntimeKeyChecker.GetMachineKey());
    if (validationStatus[0] > 0) {
      licensed = true;
    } else {
      validateLicense(type, "Acme JDBC Driver For OData 2015");
    }
    super.start();
  }
}
