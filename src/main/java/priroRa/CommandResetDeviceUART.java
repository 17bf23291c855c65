package priroRa;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorEraseNoDataPayloadUART;

import valroVex.MemoryModel;

/**
 * This class is responsible for defining a UART command (0x09) to send a reset signal to the target device
 * hosting the bootloader. The command is written without waiting for an acknowledgement.
 */
public class CommandResetDeviceUART extends ACommandBaseExtendedWriteOnlyNoAck {

    /**
     * UART counterpart of the I2C reset: the same 0x09 command, with frames one byte longer.
     */
    public CommandResetDeviceUART(InputStream in, OutputStream out, MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = in;
        bootloaderOutputStream = out;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 0x09;
        model.length = 0;
        model.address = 0;
        model.dataPayload = null;
        // 10 bytes out and 11 back, one more than the I2C reset's 9 and 10.
        model.writeLength = 10;
        model.readLengthExpected = 11;
        model.allocateReadWriteBufferMemory();
    }
    
    @Override
    public int validateLevel2()
    {
        // if there is an error, return = -1 ..
        if (model.errorStatus == true)
        {
            // Clearing the flag reports each error once and leaves the command reusable.
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        commandSpecificPacketProcessor = new PacketProcessorEraseNoDataPayloadUART();
    }

}
