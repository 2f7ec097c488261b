/*
 * Describes an operation by its class name, a display name and URL name computed once in the
 * constructor, its given name and a kind code; getKindName turns kinds 1 to 4 into readable words
 * and toString returns the URL name.
 */
package LorbeRo;

class OperationDescriptor {

  public static final int KIND_OPERATION = 1;
  public static final int KIND_ATTRIBUTE = 2;
  public static final int KIND_ITEM = 3;
  public static final int KIND_FEED = 4;

  private String className;
  private String urlName;
  private String displayName;
  private String name;
  private int kind;

  /**
   * The display name is derived from the class name.
   */
  public OperationDescriptor(Class cls, String name, int kind) {
    className = cls.getName();
    this.displayName = ClassNameFormatter.toDisplayName(className);
    // The URL name depends on the kind as well as the class, so one class can map to different URL
    // names.
    urlName = OperationAliases.getUrlName(className, kind);
    this.kind = kind;
    this.name = name;
  }

  public String getClassName() {
    return className;
  }

  public String getUrlName() {
    return urlName;
  }

  public String getName() {
    return name;
  }

  public int getKind() {
    return kind;
  }

  public String getKindName() {
    switch (kind) {
    case KIND_OPERATION:
      return "Operation";
    case KIND_ATTRIBUTE:
      return "Attribute";
    case KIND_FEED:
      return "Feed";
    case KIND_ITEM:
      return "Item";
    }
    // A kind outside the four constants is reported as Operation.
    return "Operation";
  }

  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String toString() {
    return getUrlName();
  }
}
