package priroRa;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import dalveRo.CommandModelWrite;

import valroVex.MemoryModel;

/**
 * This class is responsible for defining an I2C command (0x09) to send a reset signal to the target device
 * hosting the bootloader. The command is written without waiting for an acknowledgement.
 */
public class CommandResetDevice extends ACommandBaseI2CExtendedWriteOnlyNoAck {

    /**
     * Reset is write-only: the base class sends the frame without waiting for an acknowledgement.
     */
    public CommandResetDevice(I2CSoftwareLibraryCommunicationsInterface i2cInterface, MemoryModel deviceMemoryModel)
    {
        this.i2cInterface = i2cInterface;
        this.deviceMemoryModel = deviceMemoryModel;

        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 0x09;
        model.length = 0;
        model.address = 0;
        model.dataPayload = null;
        model.writeLength = 0x09;
        // Kept at 10 like the I2C erase frame, even though no reply is awaited.
        model.readLengthExpected = 0x0A;
        model.allocateReadWriteBufferMemory();
    }
    
    @Override
    public int validateLevel2()
    {
        // if there is an error, return = -1 ..
        if (model.errorStatus == true)
        {
            // Clears the flag so a stale error does not fail the next validation.
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }
}
