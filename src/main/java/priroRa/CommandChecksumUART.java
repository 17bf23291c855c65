/*
 * Sends the checksum command, 0x08, over stream transport for devices that use the UART packet
 * processor. The constructor sets the start address of the region after the bootloader offset
 * (halved for PIC16) and its length in bytes, with no payload, and sets frame sizes one byte
 * larger than the I2C version. After the inherited process() has exchanged the frame,
 * validateLevel2() compares the last two reply bytes, low byte first, with the checksum that the
 * memory model computes over flash.
 */
package priroRa;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelWrite;
import dalveRo.DeviceArchitecture;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.PacketProcessorNoDataPayloadUART;

import valroVex.MemoryModel;

public class CommandChecksumUART extends ACommandBaseExtendedNoDataPayload {

    private static final Logger LOGGER = Logger.getLogger(CommandChecksumUART.class.getName());

    public CommandChecksumUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel) {

        // The streams and memory model must be assigned before setProcessReadData runs and before
        // the model fields below are set.
        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;
        setProcessReadData();
        setCommandModel(new CommandModelWrite());

        model.command = 0x08;
        // Checksum the region from the bootloader offset to the end of program memory.
        model.length = deviceMemoryModel.byteAlignedProgramMemorySize
                - deviceMemoryModel.byteAlignedBootloaderOffset;
        // Only the address is halved for PIC16. Example: offset 0x2000 is sent as 0x1000.
        if(deviceMemoryModel.deviceFamily.compareTo(DeviceArchitecture.PIC16) == 0)
        {
            model.address = deviceMemoryModel.byteAlignedBootloaderOffset/2;
        }
        else
        {
            model.address = deviceMemoryModel.byteAlignedBootloaderOffset;
        }
        model.dataPayload = null;
        // The sizes come out as 10 bytes written and 12 expected, with no payload bytes.
        model.writeLength = 9 + 1 + 0;
        model.readLengthExpected = 11 + 1 + 0;
        model.allocateReadWriteBufferMemory();

    }

    @Override
    public int validateLevel2() throws ValidationException {

        // The expected checksum is computed again on each validation from the local flash image.
        int theroreticalChecksum = deviceMemoryModel.calculateChecksumOnFlash();
        LOGGER.log(Level.FINE, String.format( "Theoretical Checksum: %02X", theroreticalChecksum));

        LOGGER.log(Level.FINE, String.format( "Receieved Checksum: %02X %02X", model.dataRead[model.dataRead.length - 1], model.dataRead[ model.dataRead.length - 2]));
        // The checksum is in the last two bytes of the received data, low byte first.
        if( ( model.dataRead[model.dataRead.length - 2 ] != (byte)(theroreticalChecksum & 0x00FF) )
            || ( model.dataRead[ model.dataRead.length - 1 ] != (byte)((theroreticalChecksum & 0xFF00)>> 8) ) )
        {
            LOGGER.log(Level.SEVERE, "Checksum does not match.");
            throw new ValidationException("Checksum does not match.");
        }
        // A matching checksum returns -1 if errorStatus was set, and the flag is reset for the
        // next validation.
        if(model.errorStatus == true)
        {
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }

    protected void setPacketProcessorToUse()
    {
        // The UART variant of the no-payload processor builds this frame.
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadUART();
    }
}
