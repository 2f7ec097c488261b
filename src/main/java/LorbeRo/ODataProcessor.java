package LorbeRo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the readers that turn an OData document into output records of a call.
 */
public abstract class ODataProcessor {

    protected CallHandler context;
    /**
     * The OData version in effect; 3.0 until the document says otherwise.
     */
    protected double odataVersion = 3.0;

    /**
     * Levels count up with detail: 1 is an error, higher numbers are finer diagnostics.
     */
    protected void log(int level, String message) {
        Logger.getLogger(getClass().getName()).log(level <= 1 ? Level.WARNING : level < 5 ? Level.INFO : Level.FINE, message);
    }
}
