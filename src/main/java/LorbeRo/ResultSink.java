package LorbeRo;

/**
 * Marks a class that takes the rows of a table (SqlTableHelper); it names no members of its own.
 */
public interface ResultSink {
}
