/*
 * Sends one MCU32 bootloader command that carries no data payload, reads back the reply and checks
 * it, retrying when something fails. process() picks the packet processor through
 * setPacketProcessorToUse, packs the model into model.data, writes those bytes to the output
 * stream, reads the reply into model.dataRead, decodes it with processReadDataMCU32 and then runs
 * the subclass's validateLevel2. The output and input streams, the command model and
 * processReadDataMCU32 are used directly, so all of them must be set before process() runs.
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

/**
 * Command Baseclass w/ No payload. This is used to dictate the processing of
 * MCU32 type Bootloader commands.
 *
 */
public abstract class ACommandBaseExtendedNoDataPayloadMCU32 extends ACommandBase {

    /**
     * The model of bootloader operation.
     */
    protected CommandModelPIC32 model;

    private static final Logger LOGGER = Logger.getLogger(ACommandBaseExtendedNoDataPayloadMCU32.class.getName());

    /**
     * The bootloader operation model
     *
     * @param model
     */
    public void setCommandModel(CommandModelPIC32 model) {
        this.model = model;
    }

    /**
     * Process the Operation
     *
     * @return
     * @throws TransactionFailureException
     */
    @Override
    public int process() throws TransactionFailureException {
        int lengthReceived;
        this.setPacketProcessorToUse();
        // retryCount is the shared field from setRetryCount and is used up in place, so spent
        // retries stay spent for later calls. If it is zero on entry, nothing is sent and 0 is
        // returned. With the default of 5, the fifth failure throws.
        while (retryCount != 0) {
            try {
                /**
                 * Anticipates: - call to set Packet processed. - call to set
                 * process data for the appropriate version.
                 */
                commandSpecificPacketProcessor.packPacket(model, this.timeOut);
                this.bootloaderOutputStream.write(model.data);
                /**
                 * begin debug
                 */
                LOGGER.log(Level.FINE, "READ_VER");
                for (byte byt : model.data) {
                    LOGGER.log(Level.FINER, String.format("%02X", byt));
                }
                LOGGER.log(Level.FINE, "READ_VER_DONE");

                /**
                 * end debug
                 */
                lengthReceived = this.bootloaderInputStream.read(model.dataRead);
                // InputStream.read stores at most model.dataRead.length bytes and returns that
                // count, or -1 at end of stream. The value goes to unpackPacket without being
                // checked.
                System.err.println("Length Received:" + lengthReceived + "\n");
                processReadDataMCU32.unpackPacket(lengthReceived, model, this.timeOut);
                if (model.dataRead != null) {
                    for (byte byt : model.dataRead) {
                        LOGGER.log(Level.FINER, String.format("%02X", byt));
                    }
                }
                // validateLevel2 runs after unpacking, so it sees the decoded reply. If it throws,
                // the loop goes round again, and the packet is packed and written again from the
                // start.
                this.validateLevel2();
                break;
            } catch (ValidationException ex) {
                --retryCount;
                if (retryCount == 0) {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                } else {
                    continue;
                }
            } catch (IOException ex) {
                --retryCount;
                if (retryCount == 0) {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                } else {
                    continue;
                }
            }
        }
        // This line is reached after a successful break. It is also reached without any I/O when
        // retryCount was already zero on entry.
        return 0;
    }

    /**
     * Sets the packet processor type to this bootloader operation
     */
    @Override
    protected void setPacketProcessorToUse() {
        // A new processor instance is created each time process() starts.
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayload();
    }
}
