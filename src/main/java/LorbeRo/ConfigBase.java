package LorbeRo;

/**
 * Declares no members of its own. Everything it does is inherited from AbstractConfig.
 */
public class ConfigBase extends AbstractConfig {

} // end ConfigBase
