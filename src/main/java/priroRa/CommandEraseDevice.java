package priroRa;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import dalveRo.CommandModelWrite;

import packetprocessor.PacketProcessorEraseNoDataPayload;

import protocol.nextchunkgetter.GetNextEraseAddress;

import valroVex.MemoryModel;

/**
 * This class is responsible for erasing the target device's memory over I2C.
 * <p></p>
 * Erasing the memory of the target requires a 0x03 command be sent to the bootloader. The command carries
 * no data payload; the erase addresses are supplied by {@link GetNextEraseAddress}.
 */
public class CommandEraseDevice extends ACommandBaseI2CExtendedWithDataPayload {

    /**
     * Binds the command to an I2C interface and memory model and builds a fixed erase frame with
     * no payload.
     */
    public CommandEraseDevice(I2CSoftwareLibraryCommunicationsInterface i2cInterface, MemoryModel deviceMemoryModel)
    {
        this.i2cInterface = i2cInterface;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 0x03;
        model.length = 0;
        model.address = 0;
        model.dataPayload = null;
        // The I2C frame is one byte shorter than the UART erase frame: 9 written and 10 read,
        // against 10 and 11.
        model.writeLength = 0x09;
        model.readLengthExpected = 0x0A;
        // Keep this after the length fields, since the buffers are sized from writeLength and
        // readLengthExpected.
        model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator()
    {
        addressIterator = new GetNextEraseAddress(deviceMemoryModel);
    }
    
    @Override
    public int validateLevel2()
    {
        // if there is an error, return = -1 ..
        if (model.errorStatus == true)
        {
            // Clearing the flag means each error yields -1 once and the next check starts clean.
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        commandSpecificPacketProcessor = new PacketProcessorEraseNoDataPayload();
    }

}
