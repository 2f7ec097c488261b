/*
 * Checks that license parsing and RuntimeKeyChecker refuse a key they cannot verify, whether it is
 * passed in, is empty, or is read from the license file under a redirected user.home, and that
 * DaemonBase then refuses to validate or start. A second test checks that CommandLineRunner.parse
 * accepts a dash-prefixed option and rejects a bare word, and that an empty OptionBuilder fails
 * with OptionMessages.MISSING_OPT.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The license checks refuse every key they cannot verify, and the parser refuses what it does not know. */
class LicenseCheckTest {
  @TempDir Path home;

  @Test
  void forgedKeysAreRefusedEverywhere() throws Exception {
    // Shaped like a typed key with a base64 block, but the block cannot be verified, so every
    // check below must treat it as invalid.
    String forged = "FULL:2099-12-31:" + java.util.Base64.getEncoder().encodeToString(new byte[256]);
    assertEquals(LicenseInfo.TYPE_INVALID, LicenseInfo.LIC_TYPE_OF_LICENSE(forged));
    // A bare type with no other parts is invalid too, while null counts as no license at all.
    assertEquals(LicenseInfo.TYPE_INVALID, LicenseInfo.LIC_TYPE_OF_LICENSE("FULL"));
    assertEquals(LicenseInfo.TYPE_NONE, LicenseInfo.LIC_TYPE_OF_LICENSE(null));
    int[] out = new int[1];
    assertThrows(SQLException.class, () -> RuntimeKeyChecker.checkRuntimeKey(14, getClass(), forged, out));

    String userHome = System.getProperty("user.home");
    // Pointing user.home at the temp dir makes licenseFile(14) resolve there; the finally block
    // restores it for later tests.
    System.setProperty("user.home", home.toString());
    try {
      assertThrows(SQLException.class, () -> RuntimeKeyChecker.checkRuntimeKey(14, getClass(), "", out));
      Files.createDirectories(RuntimeKeyChecker.licenseFile(14).getParent());
      Files.write(RuntimeKeyChecker.licenseFile(14), forged.getBytes());
      // With a null key and the unverifiable key now in the license file, the call returns without
      // throwing and leaves out[0] at 0.
      RuntimeKeyChecker.checkRuntimeKey(14, getClass(), null, out);
      assertEquals(0, out[0]);
      DaemonBase daemon = new DaemonBase();
      // The type parsed from the machine key must fail validation with a message containing "not
      // valid".
      Exception e = assertThrows(Exception.class, () -> daemon.validateLicense(LicenseInfo.LIC_TYPE_OF_LICENSE(RuntimeKeyChecker.GetMachineKey()), "P"));
      assertTrue(e.getMessage().contains("not valid"));
      assertThrows(Exception.class, daemon::start);
    } finally {
      System.setProperty("user.home", userHome);
    }
  }

  @Test
  void parseRefusesUnknownArgumentsAndReadsKnownOnes() throws Exception {
    assertTrue(CommandLineRunner.parse(new String[] { "-VERSION" }).hasOption(CommandLineRunner.OPTION_VERSION));
    assertThrows(RsbException.class, () -> CommandLineRunner.parse(new String[] { "version" }));
    RsbException e = assertThrows(RsbException.class, () -> new OptionBuilder().build());
    assertEquals(OptionMessages.MISSING_OPT, e.getMessage());
  }
}
