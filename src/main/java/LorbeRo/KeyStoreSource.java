package LorbeRo;

/**
 * Key or trust store handed to SslSocketConfig; it is used only as a type there.
 */
abstract class KeyStoreSource {
}
