package priroRa;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorResetMCU32;

import valroVex.MCU32MemoryModel;

/**
 * This class is responsible for erasing the target PIC32 device's memory over USB.
 * <p></p>
 * Erasing the memory of the target requires a 0x02 command be sent to the bootloader. The command carries
 * no data payload.
 * <p>
 * For USB, the transaction width is 64 bytes.
 * </p>
 */
public class CommandEraseDeviceUSBMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32 {

    /**
     * Same 0x02 erase as CommandEraseDeviceMCU32. Only the frame size changes.
     */
    public CommandEraseDeviceUSBMCU32(InputStream in, OutputStream out, MCU32MemoryModel memoryModel)
    {
        bootloaderInputStream = in;
        bootloaderOutputStream = out;
        mcu32DeviceMemoryModel = memoryModel;

        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());
        model.command = 0x02;
        model.dataPayload = null;
        // Both directions use a full 64-byte USB transaction instead of the 5-byte serial frame.
        model.writeLength = 64; // based on the number of fields the PIC32 bootloader expects from the host application for this command
        model.readLengthExpected = 64; // based on the response fields the PIC32 bootloader writes to the host application communication layer
        model.allocateReadWriteBufferMemory();
    }
    
    @Override
    public int validateLevel2()
    {
        // if there is an error, return = -1 ..
        if (model.errorStatus == true)
        {
            // Clearing errorStatus means the error is reported once. The next call returns 0
            // unless the flag is set again.
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }

    @Override
    protected void setPacketProcessorToUse() {
        commandSpecificPacketProcessor = new PacketProcessorResetMCU32();
    }

}
