package LorbeRo;

/**
 * File and socket helper role that IoHelper fills; no caller goes through this type.
 */
interface FileAccess {
}
