/*
 * Sends one MCU32 bootloader command over the output stream and reads no reply. process() selects
 * the no-payload packet processor, packs the model into model.data, writes it, logs each byte, and
 * then runs the subclass's validateLevel2(). The subclass must supply the model through
 * setCommandModel before process() runs. A validation or I/O failure costs one of the inherited
 * retryCount attempts; when none remain, a TransactionFailureException is thrown.
 */
package priroRa;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayload;

public abstract class ACommandBaseExtendedWriteOnlyNoAckMCU32 extends ACommandBase {

    /**
     * The model is shared by packPacket, the stream write and validateLevel2(), and it is null
     * until setCommandModel is called.
     */
    protected CommandModelPIC32 model;
    private static final Logger LOGGER = Logger.getLogger(ACommandBaseExtendedWriteOnlyNoAckMCU32.class.getName());

    public void setCommandModel(CommandModelPIC32 model)
    {
        this.model = model;
    }

    /**
     * On success this returns 0, whatever validateLevel2() returns.
     */
    public int process() throws TransactionFailureException {
        setPacketProcessorToUse();

        // Example: with retryCount 3, two failed writes and a good third one leave retryCount at 1
        // and return 0. If retryCount is already 0, nothing is sent and 0 is returned.
        while (retryCount != 0) {
            try {

                    // Packing is repeated on each attempt before the write, so a retry resends
                    // what packPacket produces from the current model.
                    commandSpecificPacketProcessor.packPacket(model, timeOut);
                    bootloaderOutputStream.write( model.data);

                    // Dump what was written to the output stream.
                    LOGGER.log(Level.FINE, "READ_VER");
                    for(byte b: model.data) {     
                        LOGGER.log(Level.FINER, String.format("%02X", b));
                    }
                    LOGGER.log(Level.FINE, "READ_VER_DONE");
                    validateLevel2();

                
                // This is the only way out of the loop on success; nothing is read back from the
                // input stream.
                break;
            } catch (ValidationException ex) {
                // Only caught failures use up an attempt. The last one turns the failure into a
                // TransactionFailureException that carries the validation text.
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
    
    @Override
    protected void setPacketProcessorToUse()
    {
        // A new processor is made on each process() call, because process() calls this first.
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayload();
    }
}
