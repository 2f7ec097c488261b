/*
 * Parser settings: the names read as true or false, and the engine name.
 */
package LorbeRo;

interface ParseSettings {
	String[] getTrueFalseVariables();

	String getEngineName();
}
