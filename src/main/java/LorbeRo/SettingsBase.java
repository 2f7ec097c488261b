package LorbeRo;

/**
 * Base type of the settings classes.
 */
public abstract class SettingsBase {
}
