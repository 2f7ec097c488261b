/*
 * Builds the five known options, matches each argument against them into a CommandLine and checks
 * the required ones. It then sets a daemon's port and connection string from that CommandLine and
 * starts the daemon. Only the port and connection options take a value.
 */
package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the program's command line into a CommandLine and runs a daemon with it.
 */
public class CommandLineRunner {
    public static final String OPTION_NODE_ID = "nodeid";
    public static final String OPTION_VERSION = "version";
    public static final String OPTION_LICENSE = "license";
    public static final String OPTION_PORT = "port";
    public static final String OPTION_CONNECTION = "connection";

    static List<CommandOption> options() throws RsbException {
        OptionBuilder builder = new OptionBuilder();
        List<CommandOption> options = new ArrayList<CommandOption>();
        options.add(builder.setOpt(OPTION_NODE_ID).buildNamed("n"));
        options.add(builder.setOpt(OPTION_VERSION).buildNamed("v"));
        options.add(builder.setOpt(OPTION_LICENSE).buildNamed("l"));
        options.add(builder.setOpt(OPTION_PORT).hasArg().buildNamed("p"));
        options.add(builder.setOpt(OPTION_CONNECTION).hasArg().buildNamed("c"));
        return options;
    }

    /**
     * An argument that names no option, or an option without its required argument, fails the parse.
     */
    public static CommandLine parse(String[] args) throws RsbException {
        List<CommandOption> options = options();
        CommandLine line = new CommandLine();
        for (int i = 0; i < args.length; i++) {
            CommandOption found = null;
            // Every option is tried and the last match wins; matches also accepts a bare name,
            // which the check below then rejects.
            for (CommandOption option : options) {
                if (option.matches(args[i])) {
                    found = option;
                }
            }
            if (found == null || !args[i].startsWith("-")) {
                throw new RsbException("CommandLineRunner", "Unrecognized option: " + args[i]);
            }
            String value = null;
            if (found.takesArg()) {
                // A following argument that starts with '-' is never taken as the value, so '-1'
                // cannot be one; e.g. '--port 8080' stores 8080 and the loop skips past it.
                if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
                    value = args[++i];
                } else if (!found.isOptionalArg()) {
                    throw new RsbException("CommandLineRunner", "Missing argument for option: " + args[i]);
                }
            }
            line.add(found.getName(), value);
        }
        // Runs after all arguments are read, so a required option may appear anywhere on the line.
        for (CommandOption option : options) {
            if (option.isRequired() && !line.hasOption(option.getName())) {
                throw new RsbException("CommandLineRunner", "Missing required option: " + option.getName());
            }
        }
        return line;
    }

    public static void run(DaemonBase daemon, CommandLine line, String caption) throws Exception {
        System.out.println(caption);
        if (line.hasOption(OPTION_PORT)) {
            // Integer.parseInt throws NumberFormatException for a non-numeric or absent value.
            daemon.port = Integer.parseInt(line.getOptionValue(OPTION_PORT));
        }
        // Null when the connection option was not given.
        daemon.connectionString = line.getOptionValue(OPTION_CONNECTION);
        daemon.start();
    }
}
