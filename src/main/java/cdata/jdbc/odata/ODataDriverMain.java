/*
 * Command-line entry point: parses the arguments with CommandLineRunner and checks three options
 * in a fixed order, node id, version text and interactive license install, where the install reads
 * its answers from standard input. The first option that matches runs alone and ends the program.
 * With none of them, it starts the daemon through CommandLineRunner.run. Any exception prints its
 * message and exits with status -1.
 */
package cdata.jdbc.odata;

import LorbeRo.CommandLine;
import LorbeRo.CommandLineRunner;
import LorbeRo.DaemonBase;
import LorbeRo.RuntimeKeyChecker;

import java.io.InputStreamReader;

public class ODataDriverMain {
  public static void main(String[] args) {
    try {
       CommandLine parse = CommandLineRunner.parse(args);
       if (parse.hasOption(CommandLineRunner.OPTION_NODE_ID)) {
        System.out.println(RuntimeKeyChecker.LIC_GETNODEID());
        return;
       } else if (parse.hasOption(CommandLineRunner.OPTION_VERSION)) {
        System.out.println("\r\n" + "Acme JDBC Driver for OData 2015 (Build: 15.0.5652.0)" + "\r\n" + 
                               "Copyright (c) 2015 Acme Corp. - All rights reserved.");
        return;
       } else if (parse.hasOption(CommandLineRunner.OPTION_LICENSE)) {
        // install license
        odata2015LicenseInstaller installer = new odata2015LicenseInstaller();
        installer.setResponseReader(new InputStreamReader(System.in));
        installer.install();
        return;
       }

       // run application
       DaemonBase daemon = new odata2015Daemon();
       CommandLineRunner.run(daemon, parse, "Acme JDBC Driver For OData 2015");
    } catch (Exception e) {
       System.out.println("Error: " + e.getMessage());
       System.exit(-1);
    }
  }
}
