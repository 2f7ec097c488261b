package LorbeRo;

/**
 * A command-line option as OptionBuilder builds it: an optional short name, a description and the
 * option name it is matched by, with its argument settings.
 */
class CommandOption {
    private final String opt;
    private final String description;
    private String optName;
    private boolean required;
    private boolean optionalArg;
    private int argCount;
    private String argName;

    public CommandOption(String opt, String description) {
        this.opt = opt;
        this.description = description;
    }

    public void setOptName(String optName) {
        this.optName = optName;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setOptionalArg(boolean optionalArg) {
        this.optionalArg = optionalArg;
    }

    public void setArgCount(int argCount) {
        this.argCount = argCount;
    }

    public void setArgName(String argName) {
        this.argName = argName;
    }

    /**
     * Matches "name", "-name" or "--name" against the short name or the option name.
     */
    boolean matches(String arg) {
        String name = arg.startsWith("--") ? arg.substring(2) : arg.startsWith("-") ? arg.substring(1) : arg;
        return name.equalsIgnoreCase(this.optName) || name.equalsIgnoreCase(this.opt);
    }

    String getName() {
        return this.optName != null ? this.optName : this.opt;
    }

    boolean takesArg() {
        return this.argCount > 0;
    }

    boolean isOptionalArg() {
        return this.optionalArg;
    }

    boolean isRequired() {
        return this.required;
    }
}
