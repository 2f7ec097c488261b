package LorbeRo;

/**
  An entry of a ColumnArray.
*/

class ColumnEntry {
}
