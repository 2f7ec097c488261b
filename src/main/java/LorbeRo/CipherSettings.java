/*
 * Public SettingsBase subclass that declares no members of its own.
 */
package LorbeRo;

public class CipherSettings extends SettingsBase {
}
