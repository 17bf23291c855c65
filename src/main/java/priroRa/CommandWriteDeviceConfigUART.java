package priroRa;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorWithDataPayloadUART;

import protocol.nextchunkgetter.GetNextConfigWord;

import valroVex.MemoryModel;

/**
 * This class is responsible for defining a UART command to write the configuration words to a target device
 * hosting the bootloader.
 * <p>
 * Writing the configuration words sends a 0x07 command to the bootloader. The payload length is the device's
 * byte aligned configuration words size; the words are supplied by {@link GetNextConfigWord}.
 */
public class CommandWriteDeviceConfigUART extends ACommandBaseExtendedWithDataPayload {
    
    public CommandWriteDeviceConfigUART (InputStream in, OutputStream out, MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = in;
        bootloaderOutputStream = out;
        this.deviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 7;
        // length and writeLength both follow byteAlignedConfigurationWordsSize. A different config
        // size needs both updated and the buffers reallocated.
        model.length = deviceMemoryModel.byteAlignedConfigurationWordsSize;
        model.address = 0;
        model.dataPayload = null;
        // A 10-byte header plus the config words. For example, 14 bytes of config words gives a
        // writeLength of 24.
        model.writeLength = 10 + deviceMemoryModel.byteAlignedConfigurationWordsSize;
        // The reply stays at 11 bytes whatever the payload size.
        model.readLengthExpected = 11;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator()
    {
        // The config words come from GetNextConfigWord over the deviceMemoryModel set in the
        // constructor.
        addressIterator = new GetNextConfigWord(deviceMemoryModel);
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
        commandSpecificPacketProcessor = new PacketProcessorWithDataPayloadUART();
    }
}
