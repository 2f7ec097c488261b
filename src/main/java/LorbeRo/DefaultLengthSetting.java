/*
 * LengthSetting whose constructor fixes the inherited length at 22.
 */
package LorbeRo;

class DefaultLengthSetting extends LengthSetting {
  public DefaultLengthSetting() {
    this.length = 22;
  }
}
