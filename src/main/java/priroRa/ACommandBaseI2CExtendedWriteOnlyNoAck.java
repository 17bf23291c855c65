/*
 * Sends one I2C command and reads no reply. process() selects the no-payload packet processor,
 * packs the model into model.data, writes it with WriteI2cData, logs the bytes, and then calls the
 * subclass's validateLevel2(). A validation or I/O failure uses one of the inherited retryCount
 * attempts and repeats the pack-and-write. When the attempts run out, the failure becomes a
 * TransactionFailureException.
 */
package priroRa;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayload;

public abstract class ACommandBaseI2CExtendedWriteOnlyNoAck extends ACommandBaseI2C {

    /**
     * This is null until setCommandModel is called. packPacket and the I2C write both read it.
     */
    protected CommandModelWrite model;
    private static final Logger LOGGER = Logger.getLogger(ACommandBaseI2CExtendedWriteOnlyNoAck.class.getName());

    public void setCommandModel(CommandModelWrite model)
    {
        this.model = model;
    }

    /*
     * (non-Javadoc)
     * @see com.microchip.mcu8.commandcore.ACommandBase#setPacketProcessorToUse()
     */
    @Override
    protected void setPacketProcessorToUse()
    {
        // process() calls this on every run, so each run packs with a new processor.
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayload();
    }

    /**
     * Returns 0 on success no matter what validateLevel2() returns; no bytes are read from the
     * bus.
     */
    public int process() throws TransactionFailureException {
        setPacketProcessorToUse();

        // Example: with retryCount 2, one I/O failure leaves 1 attempt; a second failure reaches 0
        // and throws.
        while (retryCount != 0) {
            try {

                    // Packing is repeated on each attempt before the write.
                    commandSpecificPacketProcessor.packPacket(model, timeOut);
                    i2cInterface.WriteI2cData(model.data, timeOut);

                    // Dump what you wrote over the I2C bus.
                    LOGGER.log(Level.FINE, "READ_VER");
                    for(byte b: model.data) {     
                        LOGGER.log(Level.FINER, String.format("%02X", b));
                    }
                    LOGGER.log(Level.FINE, "READ_VER_DONE");
                    validateLevel2();

                
                // The first attempt that passes validation ends the loop.
                break;
            } catch (ValidationException ex) {
                // Only an exception uses up an attempt.
                retryCount--;   
                if(retryCount ==0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            } catch (IOException ex) {
                retryCount--;
                if(retryCount ==0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
            }
        }

        // No Expectation for Return Status.
        return 0;
    }
}
