package LorbeRo;

/**
 * A length setting; subclasses preset length.
 */
class LengthSetting {
  protected int length;
}
