/*
 * Sends a bootloader command that has no data payload and does not wait for any reply. process()
 * packs the model with the processor chosen by setPacketProcessorToUse, writes model.data to the
 * output stream, and then runs the subclass's validateLevel2. A ValidationException or an
 * IOException each use up one retry, and the last one raises TransactionFailureException.
 */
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
 * ACommandBase - PacketProcessorNoDataPayload that only writes the command and
 * reads no acknowledgement.
 *
 */
public abstract class ACommandBaseExtendedWriteOnlyNoAck extends ACommandBase {

    protected CommandModelWrite model;

    private static final Logger LOGGER
            = Logger.getLogger(ACommandBaseExtendedWriteOnlyNoAck.class.getName());

    public void setCommandModel(CommandModelWrite model) {
        this.model = model;
    }

    @Override
    public int process() throws TransactionFailureException {
        this.setPacketProcessorToUse();
        // If retryCount is zero on entry, nothing is written and 0 is returned. With the default
        // of 5, five failures in a row throw. Retries used here are not restored for later calls.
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
                this.validateLevel2();
                // The loop breaks only when validateLevel2 returns normally. No reply is read
                // before that check, and if it throws, the command is packed and written again.
                break;
            } catch (ValidationException ex) {
                --retryCount;
                if (retryCount == 0) {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            } catch (IOException ex) {
                --retryCount;
                if (retryCount == 0) {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
            }
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        // The processor is replaced each time process() starts, before packing.
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayload();
    }

}
