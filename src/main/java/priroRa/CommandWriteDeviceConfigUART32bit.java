package priroRa;

import dalveRo.CommandModelWrite;

import packetprocessor.PacketProcessorWithDataPayloadUART;

import protocol.nextchunkgetter.GetNextConfigWord;

import valroVex.MCU32MemoryModel;
import valroVex.MemoryModel;

/**
 * This class is responsible for defining a UART command to write the configuration words to a 32 bit target
 * device hosting the bootloader.
 * <p>
 * Writing the configuration words sends a 0x07 command to the bootloader.
 */
public class CommandWriteDeviceConfigUART32bit extends ACommandBaseExtendedWithDataPayload {

    /**
     * Leaves length and writeLength unset. setMemoryModel must run before the command is used,
     * because it supplies writeLength and resizes the buffers.
     */
    public CommandWriteDeviceConfigUART32bit (MCU32MemoryModel deviceMemoryModel)
    {
        mcu32DeviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 7;
        model.address = 0;
        model.dataPayload = null;
        model.readLengthExpected = 11;
        model.allocateReadWriteBufferMemory();
    }
    
    /**
     * The memory model holding the configuration words; the packet is sized
     * from them.
     *
     * @param deviceMemoryModel
     */
    @Override
    public void setMemoryModel(MemoryModel deviceMemoryModel)
    {
        super.setMemoryModel(deviceMemoryModel);
        // Same sizing as the UART config write. For example, 14 bytes of config words gives a
        // writeLength of 24.
        model.writeLength = 10 + deviceMemoryModel.byteAlignedConfigurationWordsSize;
        // Reallocates because the constructor's allocation happened before writeLength was known.
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator()
    {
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
