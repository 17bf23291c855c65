/*
 * Writes a sequence of data chunks over I2C and checks a reply for each one. A small state machine
 * stored in a field steps through these states: INIT loads the first chunk into the model, WRITE
 * packs and sends it, READ collects the reply, VALIDATE unpacks and checks it, and ITERATE loads
 * the next chunk or finishes. The subclass provides the chunk source through
 * setEraseChunckIterator(), which process() calls first. A validation failure sends the current
 * chunk again from WRITE. An I/O failure repeats the step that failed. One retryCount budget
 * covers the whole transfer.
 */
package priroRa;

import com.microchip.mcu8.commandcore.ACommandBaseI2C;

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

public abstract class ACommandBaseI2CExtendedWithDataPayload extends ACommandBaseI2C {

    protected CommandModelWrite model;
    /**
     * Assigned by the subclass in setEraseChunckIterator(). In ITERATE, a null result from
     * getData() means no chunks remain.
     */
    IGetNextChunk addressIterator;
    /**
     * This is a field rather than a local so the current step survives each loop pass and each
     * caught exception.
     */
    State state = State.INIT;

    protected enum State{
        INIT,
        READ,
        WRITE,
        VALIDATE,
        ITERATE
    }

    private static final Logger LOGGER = Logger.getLogger(ACommandBaseI2CExtendedWithDataPayload.class.getName());

    /**
     * process() calls this before any state runs, so addressIterator is ready when INIT asks for
     * the first chunk.
     */
    protected abstract void setEraseChunckIterator();

    public void setCommandModel(CommandModelWrite model)
    {
        this.model = model;
    }

    public int process() throws TransactionFailureException {

        // The value is set in READ and used in VALIDATE on a later loop pass, so it must live
        // outside the loop.
        int lengthReceived = 0;
        setEraseChunckIterator();

        setPacketProcessorToUse();

        // Each pass runs one state and then breaks out of the switch. Steps that succeed use no
        // retries. Example: with retryCount 3 and ten good chunks, the loop makes 1 + 40 passes
        // and returns 0 from ITERATE.
        while (retryCount != 0) {
            try {

                switch(state)
                {
                case INIT:
                    // The first chunk is used without a null check, unlike in ITERATE.
                    DataChunk chunk = addressIterator.getData();
                    // For PIC16 the chunk address is halved before it goes into the model.
                    // Example: 0x1000 becomes 0x800. The length and data are copied unchanged.
                    if(deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
                    {
                        model.address = chunk.address/2;
                    }
                    else
                    {
                        model.address = chunk.address;
                    }
                    model.length = chunk.length;
                    model.dataPayload = chunk.data;
                    LOGGER.log(Level.FINE, String.format( "Chunk Address: " + chunk.address +
                            ", Chunk Length: " + chunk.length + ", Chunk Data: " +
                            Arrays.toString(chunk.data) + ", Chunk No Data: " + chunk.noData));
                    state = State.WRITE;
                    break;
                case WRITE:
                    // Packing happens here, not in INIT, so a retry that resets to WRITE packs
                    // again from the model fields.
                    commandSpecificPacketProcessor.packPacket(model, timeOut);
                    LOGGER.log(Level.FINE, "WRITE");
                    for(byte b: model.data) {
                        LOGGER.log(Level.FINER, String.format("%02X", b));
                    }
                    LOGGER.log(Level.FINE, "WRITE_DONE");

                    // The frame is sent before the state moves to READ, so an IOException thrown
                    // here leaves the state at WRITE and the send is attempted again.
                    i2cInterface.WriteI2cData(model.data, timeOut);
                    state = State.READ;

                    LOGGER.log(Level.FINE, "WRITE");
                    for(byte b: model.data) {
                        LOGGER.log(Level.FINER, String.format("%02X", b));
                    }
                    LOGGER.log(Level.FINE, "WRITE_DONE");
                    break;

                case READ:
                    // The reply length is kept for VALIDATE; if the read throws, the state stays
                    // READ and only the read is repeated.
                    lengthReceived = i2cInterface.ReadI2cData(model.dataRead, timeOut);
                    // The raw reply bytes are shown as console text, decoded with the platform
                    // default charset.
                    modelBootloader.setConsoleText(new String(model.dataRead));
                    state = State.VALIDATE;

                    LOGGER.log(Level.FINE, "READ");
                    for(byte b: model.dataRead) {
                        LOGGER.log(Level.FINER, String.format("%02X", b));
                    }
                    LOGGER.log(Level.FINE, "READ_DONE" + lengthReceived, lengthReceived);
                    break;

                case VALIDATE:
                    // Unpacking is done here and not in READ, so a ValidationException from it or
                    // from validateLevel2() can send the chunk again.
                    processReadData.unpackPacket(lengthReceived, model, timeOut);

                    validateLevel2();

                    state = State.ITERATE;
                    LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                    break;

                case ITERATE:
                    // A non-null chunk goes back to WRITE. A null chunk ends the transfer with 0.
                    DataChunk chunck = addressIterator.getData();
                    if(chunck != null)
                    {
                        if(deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
                        {
                            model.address = chunck.address/2;
                        }
                        else
                        {
                            model.address = chunck.address;
                        }
                        model.length = chunck.length;
                        model.dataPayload = chunck.data;
                        LOGGER.log(Level.FINE, String.format( "Chunk Address: " + chunck.address + ", Chunk Length: " + chunck.length + ", Chunk Data: " + Arrays.toString(chunck.data) + ", Chunk No Data: " + chunck.noData));
                        state = State.WRITE;
                    }
                    else
                    {
                        LOGGER.log(Level.FINE, "VALIDATE_SUCCESS");
                        // All chunks have been written and validated.
                        return 0;
                    }
                    break;
                }
            } catch (ValidationException ex) {
                retryCount--;
                // After a validation failure the current chunk is re-sent from WRITE, with a new
                // write and read, not only checked again.
                state = State.WRITE;
                if(retryCount ==0)
                {
                    LOGGER.log(Level.SEVERE, "Transaction Failed." + ex.whatException, ex);
                    throw new TransactionFailureException("Transaction Failed." + ex.whatException);
                }
            } catch (IOException ex) {
                // The state is not changed, so the write or read that failed is tried again. This
                // decrement uses the same budget for every chunk.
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
