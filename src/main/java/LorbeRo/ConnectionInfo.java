package LorbeRo;

/** The client session's connection: the catalog it is in. */
class ConnectionInfo {
	String catalog;
}
