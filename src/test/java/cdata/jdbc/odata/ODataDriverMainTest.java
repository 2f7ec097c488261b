package cdata.jdbc.odata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import stubs.LicenseServerStub;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs C1-C4: the program run as its users run it, in its own JVM. */
class ODataDriverMainTest {
  @TempDir Path home;

  private String[] run(String stdin, String licenseServer, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, "-Dodata.licenseServer=" + licenseServer,
        ODataDriverMain.class.getName()));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    try (OutputStream in = p.getOutputStream()) {
      in.write(stdin.getBytes(StandardCharsets.UTF_8));
    }
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    return new String[] { String.valueOf(p.exitValue()), out };
  }

  @Test
  void versionPrintsBannerAndExitsZero() throws Exception {
    String[] r = run("", "", "-version");
    assertEquals("0", r[0]);
    assertTrue(r[1].contains("(Build: 15.0.5652.0)"), r[1]);
  }

  @Test
  void nodeIdIsStableFromRunToRun() throws Exception {
    String[] first = run("", "", "-nodeid");
    assertEquals("0", first[0]);
    assertTrue(first[1].trim().matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"), first[1]);
    assertEquals(first[1], run("", "", "--nodeid")[1]);
  }

  @Test
  void licenseInstallIsRefusedByTheLicenseServer() throws Exception {
    HttpServer server = LicenseServerStub.start(0);
    try {
      String[] r = run("Jo\njo@example.com\nTRIAL\n", "http://127.0.0.1:" + server.getAddress().getPort() + "/license", "-license");
      assertEquals("255", r[0]);
      assertTrue(r[1].contains("Email: ") && r[1].contains("Error: The license server refused the request: No license was granted"), r[1]);
    } finally {
      server.stop(0);
    }
  }

  @Test
  void licenseInstallRefusesAnEmptyAnswer() throws Exception {
    String[] r = run("\n", "http://127.0.0.1:9/", "-license");
    assertEquals("255", r[0]);
    assertTrue(r[1].contains("Error: The Name must not be empty."), r[1]);
  }

  @Test
  void daemonStopsAtTheLicenseCheck() throws Exception {
    String[] r = run("", "", new String[0]);
    assertEquals("255", r[0]);
    assertTrue(r[1].contains("Error: No license was found for Acme JDBC Driver For OData 2015."), r[1]);
  }

  @Test
  void unknownOptionIsAnError() throws Exception {
    String[] r = run("", "", "-bogus");
    assertEquals("255", r[0]);
    assertTrue(r[1].startsWith("Error: Unrecognized option: -bogus"), r[1]);
  }
}
