/*
 * Sends a bootloader command once for each data chunk, reads and checks each reply, and stops when
 * the chunk iterator returns null. process() first lets the subclass install its chunk iterator
 * and packet processor. It then steps a state machine from INIT to WRITE, READ, VALIDATE and
 * ITERATE, and ITERATE goes back to WRITE for every further chunk. The state field and retryCount
 * are instance fields that are not reset on entry, so a later call resumes from the state the
 * previous call ended in, with whatever retries are left. All chunks draw on one shared retry
 * budget.
 */
package priroRa;

import com.microchip.mcu8.commandcore.ACommandBase;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;
import dalveRo.DeviceArchitecture;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import protocol.nextchunkgetter.DataChunk;
import protocol.nextchunkgetter.IGetNextChunk;

/**
 * ACommandBase w/ Payload - remember the flash memory file stream needs to be
 * aligned and rebased!
 *
 */
public abstract class ACommandBaseExtendedWithDataPayload extends ACommandBase {

    /**
     * Models Bootloader operation
     */
    protected CommandModelWrite model;

    /**
     * Used in the iterating of the addresses.
     */
    IGetNextChunk addressIterator;

    /**
     * Used to control the state of the bootloader operation.
     */
    State state = State.INIT;

    private static final Logger LOGGER
            = Logger.getLogger(ACommandBaseExtendedWithDataPayload.class.getName());

    /**
     * Used to control the state of the bootloader operation.
     */
    protected enum State {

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
    public void setCommandModel(CommandModelWrite model) {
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
     * @return Status of the operation
     * @throws TransactionFailureException
     */
    @Override
    public int process() throws TransactionFailureException {
        int lengthReceived = 0;
        // The iterator must be assigned here before INIT dereferences it. It is installed again on
        // every call, but state is not.
        this.setEraseChunckIterator();
        this.setPacketProcessorToUse();
        DataChunk chunck;

        while (retryCount != 0) {
            try {
                switch (state) {
                    case INIT: {

                        // INIT reads the chunk's fields without a null check, so the iterator must
                        // yield at least one chunk.
                        DataChunk chunk = this.addressIterator.getData();

                        // For PIC16 the chunk address is halved with integer division, so a chunk
                        // at 0x1000 is sent as 0x0800. Every other family uses the address
                        // unchanged. ITERATE applies the same rule.
                        if (this.deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0) {
                            model.address = chunk.address / 2;
                        } else {
                            model.address = chunk.address;
                        }
                        model.length = chunk.length;
                        model.dataPayload = chunk.data;

                        LOGGER.log(Level.FINE, String.format("Chunk Address: " + chunk.address + ", Chunk Length: " + chunk.length
                                + ", Chunk Data: " + Arrays.toString(chunk.data) + ", Chunk No Data: " + chunk.noData));

                        // INIT only loads the model. The next loop pass performs the write.
                        state = State.WRITE;
                        break;
                    }

                    // WRITE packs the model's address, length and payload on every entry,
                    // including re-entries after a failed validation, before model.data is sent.
                    case WRITE: {
                        /**
                         * Anticipates: - call to set Packet processed. - call
                         * to set process data for the appropriate version.
                         */
                        commandSpecificPacketProcessor.packPacket(model, this.timeOut);

                        LOGGER.log(Level.FINE, "WRITE");
                        // The hex dump is built only when FINER is enabled, which avoids
                        // formatting each byte when it is not needed.
                        if (LOGGER.isLoggable(Level.FINER)) {
                            StringBuilder sb = new StringBuilder();
                            for (byte byt : model.data) {
                                sb.append(String.format("%02X", byt));
                            }
                            LOGGER.log(Level.FINER, sb.toString());
                        }
                        LOGGER.log(Level.FINE, "WRITE_DONE");

                        // state changes to READ only after the write returns. An IOException here
                        // leaves state at WRITE, so the retry packs and writes again.
                        this.bootloaderOutputStream.write(model.data);

                        state = State.READ;

                        // The same request bytes are logged a second time after the write.
                        LOGGER.log(Level.FINE, "WRITE");
                        if (LOGGER.isLoggable(Level.FINER)) {
                            StringBuilder sb = new StringBuilder();
                            for (byte byt : model.data) {
                                sb.append(String.format("%02X", byt));
                            }
                            LOGGER.log(Level.FINER, sb.toString());
                        }
                        LOGGER.log(Level.FINE, "WRITE_DONE");
                        break;
                    }
                    case READ: {
                        // If read throws, state stays READ and the retry reads again without
                        // resending. lengthReceived is a local that keeps the count across loop
                        // passes until VALIDATE uses it. The console text decodes the whole buffer
                        // with the platform default charset, not only the bytes received.
                        lengthReceived = this.bootloaderInputStream.read(model.dataRead);
                        this.modelBootloader.setConsoleText(new String(model.dataRead));
                        state = State.VALIDATE;
                        LOGGER.log(Level.FINE, "READ");

                        if (LOGGER.isLoggable(Level.FINER)) {
                            StringBuilder sb = new StringBuilder();
                            for (byte byt : model.dataRead) {
                                sb.append(String.format("%02X", byt));
                            }
                            LOGGER.log(Level.FINER, sb.toString());
                        }
                        LOGGER.log(Level.FINE, "READ_DONE, lengthReceived: {0}", lengthReceived);
                        break;
                    }

                    case VALIDATE: {
                        // If unpackPacket or validateLevel2 throws a ValidationException, the
                        // catch block moves state back to WRITE, so the same chunk is sent again.
                        processReadData.unpackPacket(lengthReceived, model, this.timeOut);
                        this.validateLevel2();

                        state = State.ITERATE;
                        LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                        break;
                    }
                    case ITERATE: {

                        // A null chunk means nothing is left, and process returns 0. Otherwise the
                        // model is loaded as in INIT and WRITE runs next.
                        chunck = this.addressIterator.getData();

                        if (chunck != null) {
                            if (this.deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0) {
                                model.address = chunck.address / 2;
                            } else {
                                model.address = chunck.address;
                            }
                            model.length = chunck.length;
                            model.dataPayload = chunck.data;
                            LOGGER.log(Level.FINE, String.format("Chunk Address: " + chunck.address + ", Chunk Length: " + chunck.length
                                    + ", Chunk Data: " + Arrays.toString(chunck.data) + ", Chunk No Data: " + chunck.noData));

                            state = State.WRITE;
                        } else {
                            LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                            return 0;
                        }
                        break;
                    }
                }

            } catch (ValidationException ex) {
                --retryCount;
                // The current chunk's address, length and payload are still in the model, so going
                // back to WRITE resends that same chunk.
                state = State.WRITE;
                if (retryCount == 0) {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            } catch (IOException ex) {
                // state is not changed here, so the retry repeats whichever step threw, either the
                // write or the read.
                --retryCount;
                if (retryCount == 0) {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.toString(), ex);
                    throw new TransactionFailureException("Transaction Failed." + ex);
                }
            }
        }

        // This line is reached only when retryCount is zero on entry. Every other path either
        // returns from ITERATE or throws once the count reaches zero.
        return 0;
    }

}
