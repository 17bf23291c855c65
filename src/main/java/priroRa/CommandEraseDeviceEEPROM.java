package priroRa;

import dalveRo.CommandModelWrite;

import packetprocessor.PacketProcessorEraseNoDataPayloadUART;

import protocol.nextchunkgetter.GetNextEraseEEPROMAddress;

import valroVex.MemoryModel;

/**
 * This class is responsible for erasing the target device's EEPROM memory.
 * <p>Erasing the memory of the target requires a 0x03 command be sent to the bootloader. The command carries
 * no data payload; the erase addresses are supplied by {@link GetNextEraseEEPROMAddress}.</p>
 */
public class CommandEraseDeviceEEPROM extends ACommandBaseExtendedWithDataPayload {

    /**
     * Takes no streams. Only the memory model is stored, and the EEPROM address iterator reads it.
     */
    public CommandEraseDeviceEEPROM(MemoryModel deviceMemoryModel)
    {
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 0x03;
        model.length = 0;
        model.address = 0;
        model.dataPayload = null;
        // Same 10-byte write and 11-byte read frame as the UART erase command.
        model.writeLength = 0x0A;
        model.readLengthExpected = 0x0B;
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator()
    {
        // Reads deviceMemoryModel when called, so the constructor must have set it first.
        addressIterator = new GetNextEraseEEPROMAddress(deviceMemoryModel);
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
