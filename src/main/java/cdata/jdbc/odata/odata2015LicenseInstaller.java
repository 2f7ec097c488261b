/*
 * Collects the licensee's name, email and product key from `responseReader`, posts them with this
 * machine's node id and product number 14 as an URL-encoded form to the license server, and writes
 * the returned key to the product's license file. `setResponseReader` must be called before
 * `install`. Each answer must be non-blank, the server must answer HTTP 200, and the key's type
 * must be full or trial before anything is written. Any failure is thrown as an `Exception` with a
 * readable message.
 */
package cdata.jdbc.odata;

import LorbeRo.LicenseInfo;
import LorbeRo.RuntimeKeyChecker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Prompts for the licensee's name, email and product key, asks the license server for a license
 * for this machine's node id and installs the key the server grants. The server's address is the
 * system property odata.licenseServer or the environment variable ODATA_LICENSE_SERVER.
 */
public class odata2015LicenseInstaller {
  /**
   * Each prompt's first word, lowercased, becomes its form field name, so "Product Key (or TRIAL)"
   * is sent as "product".
   */
  private static final String[] PROMPTS = { "Name", "Email", "Product Key (or TRIAL)" };
  private BufferedReader responseReader;

  public void setResponseReader(Reader reader) {
    responseReader = new BufferedReader(reader);
  }

  public void install() throws Exception {
    String nodeId = RuntimeKeyChecker.LIC_GETNODEID();
    // The 14 here matches the product number passed to `licenseFile` below.
    StringBuilder form = new StringBuilder("product=14&nodeid=" + URLEncoder.encode(nodeId, "UTF-8"));
    for (String prompt : PROMPTS) {
      System.out.print(prompt + ": ");
      System.out.flush();
      // `readLine` returns null at end of input, which is reported as an empty answer.
      String answer = responseReader.readLine();
      if (answer == null || answer.trim().isEmpty()) {
        throw new Exception("The " + prompt + " must not be empty.");
      }
      form.append('&').append(prompt.split(" ")[0].toLowerCase()).append('=').append(URLEncoder.encode(answer.trim(), "UTF-8"));
    }

    String key = requestLicense(form.toString());
    String type = LicenseInfo.LIC_TYPE_OF_LICENSE(key);
    // The check runs before the file is written, so a rejected key leaves any installed license
    // file untouched.
    if (!LicenseInfo.TYPE_FULL.equals(type) && !LicenseInfo.TYPE_TRIAL.equals(type)) {
      throw new Exception("The license server sent a license that is not valid on this machine (" + type + ").");
    }
    Path file = RuntimeKeyChecker.licenseFile(14);
    // Creates the folder on first install; `write` then replaces any existing file.
    Files.createDirectories(file.getParent());
    Files.write(file, key.getBytes(StandardCharsets.UTF_8));
    System.out.println("The " + type + " license was installed for node " + nodeId + ".");
  }

  private static String requestLicense(String form) throws Exception {
    // The system property wins over the environment variable; when neither is set or the value is
    // empty, the local default below is used.
    String server = System.getProperty("odata.licenseServer", System.getenv("ODATA_LICENSE_SERVER"));
    if (server == null || server.isEmpty()) {
      server = "http://localhost:8790/license";
    }
    HttpURLConnection http = (HttpURLConnection) new URL(server).openConnection();
    http.setRequestMethod("POST");
    http.setDoOutput(true);
    http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream out = http.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    int code = http.getResponseCode();
    // `getInputStream` throws for error codes, so bodies of 400 and up are read from
    // `getErrorStream`, which may be null and then counts as empty text.
    InputStream body = code < 400 ? http.getInputStream() : http.getErrorStream();
    String text = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8).trim();
    // Success codes other than 200, such as 204, are refused too; the trimmed body is the license
    // key itself.
    if (code != 200) {
      throw new Exception("The license server refused the request: " + (text.isEmpty() ? "HTTP " + code : text));
    }
    return text;
  }
}
