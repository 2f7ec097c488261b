/*
 * Wraps a fixed array of column entries and returns them by index, throwing an IndexException with
 * code 3 for any index below zero or at or above size().
 */
package LorbeRo;

/**
   Fixed-size list of column entries.
*/

class ColumnArray {
  // ******** Fields ********
  private ColumnEntry[] items;

  // ******** Constructors ********
  public ColumnArray(ColumnEntry[] items) {
    this.items = items;
  }

  // ******** Properties ********
  public int size() {
    return items.length;
  }

  // ******** Methods ********
  public ColumnEntry get(int index) throws IndexException {
    if ((index <= -1) || (index >= size())) {
      throw new IndexException(3, MessageFormatter.format("The index '{0}' is out of range.", new Object[] { Integer.valueOf(index) }));
    }
    return items[index];
  }
}
