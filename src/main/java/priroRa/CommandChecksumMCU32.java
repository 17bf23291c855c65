/*
 * Builds the MCU32 checksum request, command 0x08, for stream transport and checks the reply
 * against a checksum computed locally. The constructor sets an eight-byte payload from the
 * constant fields and fixed frame sizes. setMemoryModel replaces that payload with the real range
 * and sizes the write buffer to match. checksumRange encodes the bootloader offset and the region
 * length with DLE escaping, and CommandChecksumUSBMCU32 reuses it. validateLevel2() compares the
 * last two reply bytes with calculateChecksumOnFlash().
 */
package priroRa;

import exceptionclasses.ValidationException;

import dalveRo.CommandModelPIC32;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import packetprocessor.APacketProcessorMCU32;
import packetprocessor.PacketProcessorDataPayloadMCU32;

import valroVex.MCU32MemoryModel;
import valroVex.MemoryModel;

public class CommandChecksumMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32 {
    
    final byte ADDRLB = 2;
    final byte ADDRHB = 2;
    final byte ADDRUB = 3;
    final byte ADDRMB = 3;
    final byte NUMBYTELB = 3;
    final byte NUMBYTEHB = 3;
    final byte NUMBYTEUB = 4;
    final byte NUMBYTEMB = 5;
    private static final Logger LOGGER = Logger.getLogger(CommandChecksumMCU32.class.getName());

    public CommandChecksumMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel) {

        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        mcu32DeviceMemoryModel = deviceMemoryModel;
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());

        model.command = 0x08;
        // The eight bytes from the constant fields give the writeLength of 14 set below, using the
        // same payload + 6 rule as setMemoryModel.
        final byte[] dataPayload = {ADDRLB,ADDRHB,ADDRUB,ADDRMB,NUMBYTELB,NUMBYTEHB,NUMBYTEUB,NUMBYTEMB};
        model.dataPayload = dataPayload;
        model.writeLength = 14;
        model.readLengthExpected = 9 ;
        model.allocateReadWriteBufferMemory();

    }

    /**
     * The image to checksum: the device is asked for the checksum of the same
     * region, from the bootloader offset to the end of program memory.
     *
     * @param deviceMemoryModel
     */
    @Override
    public void setMemoryModel(MemoryModel deviceMemoryModel) {
        // The parent's setMemoryModel runs first, so the memory model is set before the range is
        // read from its fields.
        super.setMemoryModel(deviceMemoryModel);
        model.dataPayload = checksumRange(deviceMemoryModel);
        // Escaped bytes make the payload longer, so the frame size is computed again. Example: two
        // escaped bytes give a payload of 10 and a writeLength of 16.
        model.writeLength = model.dataPayload.length + 6;
        // The buffers are allocated again because writeLength has just changed.
        model.allocateReadWriteBufferMemory();
    }

    /**
     * The address and the number of bytes, each low byte first, with a DLE
     * before each byte that equals SOF, COMMAND, EOT or DLE.
     *
     * @param deviceMemoryModel
     * @return the payload
     */
    static byte[] checksumRange(MemoryModel deviceMemoryModel) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // Two fields are written in order: the start offset, then the size minus the offset.
        // Example: offset 0x1000 and size 0x8000 give 0x1000 and then 0x7000.
        for (int field : new int[]{deviceMemoryModel.byteAlignedBootloaderOffset,
                deviceMemoryModel.byteAlignedProgramMemorySize - deviceMemoryModel.byteAlignedBootloaderOffset}) {
            for (byte b : APacketProcessorMCU32.longTobyteArray(field)) {
                // A byte equal to any of the four framing constants is preceded by DLE. Example: a
                // field byte equal to DLE is written as DLE, DLE.
                if (b == APacketProcessorMCU32.SOF || b == APacketProcessorMCU32.COMMAND
                        || b == APacketProcessorMCU32.EOT || b == APacketProcessorMCU32.DLE) {
                    payload.write(APacketProcessorMCU32.DLE);
                }
                payload.write(b);
            }
        }
        // The result is at least as long as the bytes from the two fields, and longer by one for
        // each escaped byte.
        return payload.toByteArray();
    }

    @Override
    public int validateLevel2() throws ValidationException {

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
        // A matching checksum still returns -1 while errorStatus is set, and the flag is cleared.
        if(model.errorStatus == true)
        {
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }

    protected void setPacketProcessorToUse()
    {
        // This overrides the base class's processor choice with the data-payload processor, so the
        // range payload is packed into the frame.
        commandSpecificPacketProcessor = new PacketProcessorDataPayloadMCU32();
    }
}
