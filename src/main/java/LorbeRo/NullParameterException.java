package LorbeRo;

/**
 * The exception that is thrown when a <code>null</code> parameter is passed to
 * a method which prohibits <code>null</code> parameters.
 *
 */
public class NullParameterException extends IllegalArgumentException {

    public NullParameterException(String parameter) {
        // For parameter "key" the message is "Parameter key cannot be null."
        super("Parameter " + parameter + " cannot be null.");
    }
    
} // class NullParameterException
