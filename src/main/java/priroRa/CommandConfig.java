/*
 * Fills the command base type with an object that cannot run as a command. Each of its three
 * overrides, validateLevel2, process and setPacketProcessorToUse, logs a severe message and throws
 * UnsupportedOperationException. Any attempt to run it as a transaction therefore fails at once,
 * before anything is packed or sent.
 */
package priroRa;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommandConfig extends ACommandBase{

    private static final Logger LOGGER = Logger.getLogger(CommandConfig.class.getName());

    /*
     * (non-Javadoc)
     * @see com.microchip.mcu8.commandcore.ACommandBase#validateLevel2()
     */
    @Override
    public int validateLevel2() {
        // An unchecked exception is thrown instead of a ValidationException, so no retry loop
        // catches it.
        LOGGER.log(Level.SEVERE, "This is not a command");
        throw new UnsupportedOperationException("This is not a command");
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mcu8.commandcore.ACommandBase#process()
     */
    @Override
    public int process() throws TransactionFailureException {
        // This throws before any retry handling, so callers get UnsupportedOperationException and
        // not TransactionFailureException.
        LOGGER.log(Level.SEVERE, "This is not a command");
        throw new UnsupportedOperationException("This is not a command");
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mcu8.commandcore.ACommandBase#setPacketProcessorToUse()
     */
    @Override
    protected void setPacketProcessorToUse() {
        // No packet processor is ever assigned, because this throws first.
        LOGGER.log(Level.SEVERE, "This is not a command");
        throw new UnsupportedOperationException("This is not a command");
    }

}
