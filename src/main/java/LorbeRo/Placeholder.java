/*
 * Declares no members of its own and inherits everything from PlaceholderBase.
 */
package LorbeRo;

class Placeholder extends PlaceholderBase
{
}
