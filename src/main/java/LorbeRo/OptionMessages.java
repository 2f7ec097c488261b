/*
 * Fixed error texts for building an option that is missing its name.
 */
package LorbeRo;

class OptionMessages {
    static final String MISSING_OPT = "The option has no name: call setOpt before build.";
    static final String MISSING_NAME = "An option needs a name.";
}
