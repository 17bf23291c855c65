package priroRa;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import protocol.nextchunkgetter.DataChunk;
import protocol.nextchunkgetter.IGetNextChunk;

/**
 * ACommandBase w/ Payload - remember the flash memory file stream needs to be
 * aligned and rebased!
 *
 */
public abstract class ACommandBaseExtendedWithDataPayloadMCU32 extends ACommandBase {

    protected CommandModelPIC32 model;
    IGetNextChunk addressIterator;
    State state = State.INIT;

    private static final Logger LOGGER
            = Logger.getLogger(ACommandBaseExtendedWithDataPayloadMCU32.class.getName());

    /**
     * Private, so this state set is separate from the one in the 8-bit payload base.
     */
    private enum State {

        INIT,
        READ,
        WRITE,
        VALIDATE,
        ITERATE,
    }

    /**
     * Bootloader operation Model
     *
     * @param model
     */
    public void setCommandModel(CommandModelPIC32 model) {
        this.model = model;
    }

    /**
     * Erase doesn't use a data payload, however the data value payload
     * represents the Number of blocks to erase. These are a multiple of the
     * erase block size.
     * CommandProcessorErase, is specifically set to iterate over these chunks
     * however the interface must be abstracted here in the abstract base
     * command processor class.
     *
     * For WRITE commands, the chunk length is appropriate.
     */
    protected abstract void setEraseChunckIterator();

    /**
     * Process the Operation
     *
     * @return
     * @throws TransactionFailureException
     */
    @Override
    public int process() throws TransactionFailureException {
        int lengthReceived = 0;
        this.setEraseChunckIterator();
        this.setPacketProcessorToUse();
        DataChunk chunck = null;
        while (retryCount != 0) {
            try {
                switch (state) {
                    case INIT:
                        // Only the payload is taken from each chunk; address and length in the
                        // model stay as they were before process(). The first chunk must exist,
                        // since null is handled only in ITERATE.
                        model.dataPayload = this.addressIterator.getData().data;
                        state = State.WRITE;
                        break;

                    case WRITE:
                        /**
                         * Anticipates: - call to set Packet processed. - call
                         * to set process data for the appropriate version.
                         */
                        commandSpecificPacketProcessor.packPacket(model, this.timeOut);

                        // State moves to READ only after the write succeeds. An IOException keeps
                        // WRITE, and the packet is sent again.
                        this.bootloaderOutputStream.write(model.data);
                        state = State.READ;

                        LOGGER.log(Level.FINE, "WRITE");
                        for (byte byt : model.data) {
                            LOGGER.log(Level.FINER, String.format("%02X", byt));
                        }
                        LOGGER.log(Level.FINE, "WRITE_DONE");
                        break;

                    case READ:
                        // The count is kept for VALIDATE, which runs on a later pass of the loop.
                        lengthReceived = this.bootloaderInputStream.read(model.dataRead);
                        // Console text uses the whole dataRead buffer regardless of
                        // lengthReceived.
                        this.modelBootloader.setConsoleText(new String(model.dataRead));
                        state = State.VALIDATE;
                        LOGGER.log(Level.FINE, "READ");
                        for (byte byt : model.dataRead) {
                            LOGGER.log(Level.FINER, String.format("%02X", byt));
                        }
                        LOGGER.log(Level.FINE, "READ_DONE" + lengthReceived, lengthReceived);
                        break;

                    case VALIDATE: {
                        // This needs setProcessReadDataMCU32 to have been called before process().
                        processReadDataMCU32.unpackPacket(lengthReceived, model, this.timeOut);
                        this.validateLevel2();
                        state = State.ITERATE;
                        LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                        break;
                    }
                    case ITERATE:
                        chunck = this.addressIterator.getData();
                        if (chunck != null) {
                            // Each later chunk replaces only the payload before the packet is
                            // rebuilt in WRITE.
                            model.dataPayload = chunck.data;
                            state = State.WRITE;
                        } else {
                            LOGGER.log(Level.FINE, "ERASE_OVER");
                            return 0;
                        }
                        break;
                }

            } catch (ValidationException ex) {
                --retryCount;
                // A rejected reply resends the current payload, and the retry budget is shared
                // across all chunks.
                state = State.WRITE;
                if (retryCount == 0) {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            } catch (IOException ex) {
                // An I/O failure repeats the step that failed, so a failed read is retried without
                // resending.
                --retryCount;
                if (retryCount == 0) {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
            }
        }

        // This is reached only when retryCount is 0 on entry.
        return 0;
    }

}
