package priroRa;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorWithDataPayloadUART;

import protocol.nextchunkgetter.GetNextEEData;

import valroVex.MemoryModel;

/**
 * This class is responsible for defining a UART command to write EEPROM data to a target device hosting
 * the bootloader.
 * <p>
 * Writing the EEPROM data sends a 0x05 command to the bootloader. Each transaction carries one byte aligned
 * write block; the data is supplied by {@link GetNextEEData}.
 */
public class CommandWriteDeviceEEUART extends ACommandBaseExtendedWithDataPayload {

    public CommandWriteDeviceEEUART (InputStream in, OutputStream out, MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = in;
        bootloaderOutputStream = out;
        this.deviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 5;
        // Same block sizing as the I2C EEPROM write, with a header one byte longer.
        model.length = deviceMemoryModel.byteAlignedWriteBlockSize;
        model.address = 0;
        model.dataPayload = null;
        // A 10-byte UART header plus the block. For example, a 64-byte block gives a writeLength
        // of 74, one more than over I2C.
        model.writeLength = 10 + deviceMemoryModel.byteAlignedWriteBlockSize;
        // The 11-byte reply does not grow with the block.
        model.readLengthExpected = 11;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator()
    {
        addressIterator = new GetNextEEData(deviceMemoryModel);
    }

    
    @Override
    public int validateLevel2()
    {
        // if there is an error, return = -1 ..
        if (model.errorStatus == true)
        {
            // Clearing the flag reports each error once. The next check returns 0 unless the flag
            // is set again.
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }
    
    @Override
    protected void setPacketProcessorToUse() {
        commandSpecificPacketProcessor = new PacketProcessorWithDataPayloadUART();
    }
}
