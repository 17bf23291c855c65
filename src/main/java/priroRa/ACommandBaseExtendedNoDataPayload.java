package priroRa;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayload;

/**
 * ACommandBase w/o Payload - sends a command and reads back its response.
 *
 */
public abstract class ACommandBaseExtendedNoDataPayload extends ACommandBase {

    /**
     * Model of this device bootloader operation.
     */
    protected CommandModelWrite model;

    private static final Logger LOGGER
            = Logger.getLogger(ACommandBaseExtendedNoDataPayload.class.getName());

    /**
     * The model of this device bootloader operation.
     * @param model 
     */
    public void setCommandModel(CommandModelWrite model) {
        this.model = model;
    }

    /**
     * Implement the command operation abstract interface.
     * @return
     * @throws TransactionFailureException 
     */
    @Override
    public int process() throws TransactionFailureException {
        int lengthReceived;
        // The packet processor is chosen once before the loop, and every attempt reuses it.
        this.setPacketProcessorToUse();
        // Each failure below spends one retry from the instance field. If retryCount is already 0
        // the loop is skipped and 0 is returned with nothing sent.
        while (retryCount != 0) {
            try {
                /**
                 * Anticipates: - call to set Packet processed. - call to set
                 * process data for the appropriate version.
                 */
                commandSpecificPacketProcessor.packPacket(model, this.timeOut);
                // Every attempt repacks and resends the whole command, so a retry never resumes a
                // half-finished exchange.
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
                // read() may fill only part of dataRead or return -1 at end of stream. That count
                // is passed on unchanged so unpacking can tell how much arrived.
                processReadData.unpackPacket(lengthReceived, model, this.timeOut);
                if (model.dataRead != null) {
                    for (byte byt : model.dataRead) {
                        LOGGER.log(Level.FINER, String.format("%02X", byt));
                    }
                }
                // A rejected reply is retried the same way as an I/O error, by resending from the
                // start.
                this.validateLevel2();
                break;
            } catch (ValidationException ex) {
                --retryCount;
                if (retryCount == 0) {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    // Only the message text is carried into the new exception; the cause is logged
                    // just above.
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
        return 0;
    }

    /**
     * Set the packet processor to deal with the TX/RX bytes appropriately for
     * this device's bootloader operation.
     */
    @Override
    protected void setPacketProcessorToUse() {
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayload();
    }

}
