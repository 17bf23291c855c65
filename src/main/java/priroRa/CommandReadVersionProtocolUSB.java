package priroRa;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import exceptionclasses.TransactionFailureException;

import dalveRo.CommandModelWrite;

import java.nio.charset.Charset;
import java.util.logging.Logger;

import valroVex.MemoryModel;

/**
 * This class is responsible for defining an I2C command to read the device's bootloader version.
 * The response is stored as the bootloader version string.
 */
public class CommandReadVersionProtocolUSB extends ACommandBaseI2CExtendedNoDataPayload {

    private static final Logger LOGGER = Logger.getLogger(CommandReadVersionProtocolUSB.class.getName());

    /**
     * Command by which a device version is retrieved.
     * 
     * @param i2cInterface
     *            class which facilitates reads and writes from/to the target device.
     * @param deviceMemoryModel
     *            defines the memory boundaries of the target device
     */
    public CommandReadVersionProtocolUSB(I2CSoftwareLibraryCommunicationsInterface i2cInterface,
            MemoryModel deviceMemoryModel)
    {
        this.i2cInterface = i2cInterface;
        this.deviceMemoryModel = deviceMemoryModel;
        
        setProcessReadData();
        setCommandModel(new CommandModelWrite());
        model.command = 0;
        model.length = 0;
        model.address = 0;
        model.dataPayload = null;
        // 9 bytes out and 25 back, each one less than the UART version read (10 and 26).
        model.writeLength = 9;
        model.readLengthExpected = 25;
        model.allocateReadWriteBufferMemory();
    }
    
    
    @Override
    public int process() throws TransactionFailureException
    {
        super.process();
        // ISO-8859-1 turns every byte into one character, so the stored version has one char per
        // byte of dataRead, including any zero bytes.
        modelBootloader.setVersion(new String(model.dataRead, Charset.forName("ISO-8859-1")));
        return 0;
    }

    /**
     * Only errorStatus is checked here. Unlike the UART version read, the reply format is not
     * inspected.
     */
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
}
