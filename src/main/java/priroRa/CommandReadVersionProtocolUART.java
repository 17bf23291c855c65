package priroRa;

import exceptionclasses.TransactionFailureException;
import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayloadUART;

import valroVex.MemoryModel;

/**
 * This class is responsible for defining a UART command to read the device's bootloader version.
 * The response is stored as the bootloader version string.
 */
public class CommandReadVersionProtocolUART extends ACommandBaseExtendedNoDataPayload {

    private static final Logger LOGGER = Logger.getLogger(CommandReadVersionProtocolUART.class.getName());
    
    public CommandReadVersionProtocolUART(InputStream in, OutputStream out, MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = in;
        bootloaderOutputStream = out;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 0;
        model.length = 0;
        model.address = 0;
        model.dataPayload = null;
        model.writeLength = 10;
        // 26 bytes come back, one more than the 25 of the I2C version read, matching the
        // one-byte-longer UART frame.
        model.readLengthExpected = 26;
        model.allocateReadWriteBufferMemory();
    }
    
    @Override
    public int process() throws TransactionFailureException
    {
        super.process();
        // ISO-8859-1 maps each byte to exactly one character, so the version string always has one
        // char per byte of dataRead, zero bytes included.
        modelBootloader.setVersion(new String(model.dataRead, Charset.forName("ISO-8859-1")));
        return 0;
    }

    /**
     * The format check runs first and throws. A malformed reply therefore never reaches the
     * errorStatus branch, and the flag is left as it was.
     */
    @Override
    public int validateLevel2() throws ValidationException
    {
        // the response must start with 0x55 and carry non-zero bytes at offsets 20 and 21
        if (model.dataRead[0] != 0x55 || model.dataRead[20] == 0 || model.dataRead[21] == 0)
        {
            LOGGER.log(Level.SEVERE, "Bootloader Version format not correct");
            throw new ValidationException("Bootloader Version format not correct");
        }
        // if there is an error, return = -1 ..
        if (model.errorStatus == true)
        {
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadUART();
    }
}
