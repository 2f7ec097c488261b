/*
 * Package-private concrete CallbackBase subclass that declares no members of its own.
 */
package LorbeRo;

class CallbackStub extends CallbackBase {
}
