/*
 * Declares a package-private subclass of CommandBase that adds no members of its own.
 */
package LorbeRo;

class BaseCommand extends CommandBase {
}
