package priroRa;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorEraseNoDataPayloadUART;

import protocol.nextchunkgetter.GetNextEraseAddress;

import valroVex.MemoryModel;

/**
 * This class is responsible for erasing the target device's memory over UART.
 * <p>
 * Erasing the memory of the target requires a 0x03 command be sent to the bootloader. The command carries
 * no data payload; the erase addresses are supplied by {@link GetNextEraseAddress}.
 */
public class CommandEraseDeviceUART extends ACommandBaseExtendedWithDataPayload {

    /**
     * Same erase as the I2C variant, but over a stream pair and with frames one byte longer.
     */
    public CommandEraseDeviceUART (InputStream in, OutputStream out, MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = in;
        bootloaderOutputStream = out;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 0x03;
        model.length = 0;
        model.address = 0;
        model.dataPayload = null;
        // 10 bytes out and 11 back, each one more than the I2C erase frame of 9 and 10.
        model.writeLength = 0x0A;
        model.readLengthExpected = 0x0B;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator()
    {
        // Same address source as the I2C erase. Only the framing and packet processor differ.
        addressIterator = new GetNextEraseAddress(deviceMemoryModel);
    }

    
    @Override
    public int validateLevel2()
    {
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
        commandSpecificPacketProcessor = new PacketProcessorEraseNoDataPayloadUART();
    }

}
