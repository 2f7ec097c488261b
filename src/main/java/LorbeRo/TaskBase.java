package LorbeRo;

/**
 * Declares no members of its own. Everything it does is inherited from AbstractTask.
 */
class TaskBase extends AbstractTask {

} // end TaskBase
