package priroRa;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import dalveRo.CommandModelWrite;

import packetprocessor.PacketProcessorWithDataPayload;

import protocol.nextchunkgetter.GetNextEEData;

import valroVex.MemoryModel;

/**
 * This class is responsible for defining an I2C command to write EEPROM data to a target device hosting
 * the bootloader.
 * <br>
 * Writing the EEPROM data sends a 0x05 command to the bootloader. Each transaction carries one byte aligned
 * write block; the data is supplied by {@link GetNextEEData}.
 */
public class CommandWriteDeviceEE extends ACommandBaseI2CExtendedWithDataPayload {

    public CommandWriteDeviceEE (I2CSoftwareLibraryCommunicationsInterface i2cInterface, MemoryModel deviceMemoryModel)
    {
        this.i2cInterface = i2cInterface;
        this.deviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 5;
        // One byte-aligned write block per transaction, so the block size sets both the payload
        // length and the frame size.
        model.length = deviceMemoryModel.byteAlignedWriteBlockSize;
        model.address = 0;
        model.dataPayload = null;
        // A 9-byte I2C header plus the block. For example, a 64-byte block gives a writeLength of
        // 73.
        model.writeLength = 9 + deviceMemoryModel.byteAlignedWriteBlockSize;
        // The 10-byte reply does not grow with the block.
        model.readLengthExpected = 10;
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
        commandSpecificPacketProcessor = new PacketProcessorWithDataPayload();
    }
}
