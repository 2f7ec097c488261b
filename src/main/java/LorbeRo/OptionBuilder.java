/*
 * Collects option settings through chained setters and turns them into a CommandOption. build
 * requires the short name, while buildNamed takes a separate name as the option's first
 * constructor argument. Both leave the builder reset for reuse.
 */
package LorbeRo;

class OptionBuilder {
    private String optName;
    private String longName;
    private String argName;
    private boolean required;
    private int argCount;
    private boolean optionalArg;

    public OptionBuilder() {
        // -1 means no argument, and hasArg, setHasArg(true) and hasOptionalArg set it to 1.
        // argName stays null until the first build, after which reset makes it "arg".
        this.argCount = -1;
    }

    private void reset() {
        this.longName = null;
        this.argName = "arg";
        this.optName = null;
        this.required = false;
        this.argCount = -1;
        this.optionalArg = false;
    }

    public OptionBuilder setOpt(String optName) {
        this.optName = optName;
        return this;
    }

    public OptionBuilder hasArg() {
        this.argCount = 1;
        return this;
    }

    public OptionBuilder setHasArg(boolean hasarg) {
        this.argCount = hasarg ? 1 : -1;
        return this;
    }

    public OptionBuilder setArgName(String argName) {
        this.argName = argName;
        return this;
    }

    public OptionBuilder setRequired() {
        this.required = true;
        return this;
    }

    public OptionBuilder hasOptionalArg() {
        this.argCount = 1;
        this.optionalArg = true;
        return this;
    }

    public OptionBuilder setLongOpt(String longName) {
        this.longName = longName;
        return this;
    }

    public CommandOption build() throws RsbException {
        if (this.optName == null) {
            throw new RsbException("OptionBuilder", OptionMessages.MISSING_OPT);
        } else {
            // Passes null as the constructor name, so the short name reaches the option only
            // through setOptName.
            return this.buildNamed(null);
        }
    }

    public CommandOption buildNamed(String namedOpt) throws RsbException {
        CommandOption opt = null;
        // Throws only when both names are null or empty, so either one is enough.
        if (StringUtil.isNullOrEmpty(namedOpt) && StringUtil.isNullOrEmpty(this.optName)) {
            throw new RsbException("OptionBuilder", OptionMessages.MISSING_NAME);
        } else {
            try {
                opt = new CommandOption(namedOpt, this.longName);
                opt.setOptName(this.optName);
                opt.setRequired(this.required);
                opt.setOptionalArg(this.optionalArg);
                opt.setArgCount(this.argCount);
                opt.setArgName(this.argName);
            } finally {
                // Runs even if a setter throws, so a failed build also discards every setting.
                this.reset();
            }

            return opt;
        }
    }
}
