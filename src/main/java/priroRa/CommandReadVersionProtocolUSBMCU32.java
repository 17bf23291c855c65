package priroRa;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorNoDataPayloadMCU32;

import valroVex.MCU32MemoryModel;

/**
 * This class is responsible for defining a USB command to read a PIC32 device's bootloader version.
 */
public class CommandReadVersionProtocolUSBMCU32 extends ACommandBaseExtendedNoDataPayloadMCU32 {

    /**
     * Same command 1 as the UART PIC32 version read, sized to one 64-byte USB transaction in each
     * direction.
     */
    public CommandReadVersionProtocolUSBMCU32(InputStream in, OutputStream out, MCU32MemoryModel deviceMemoryModel)
    {
        bootloaderInputStream = in;
        bootloaderOutputStream = out;
        mcu32DeviceMemoryModel = deviceMemoryModel;
        
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());
        model.command = 1;
        model.dataPayload = null;
        model.writeLength = 64; // based on the number of fields the PIC32 bootloader expects from the host application for this command
        // 64 replaces the 6-byte serial reply length, because USB moves whole 64-byte
        // transactions.
        model.readLengthExpected = 64; // based on the response fields the PIC32 bootloader writes to the host application communication layer
        
        model.allocateReadWriteBufferMemory();
    }
    
    
    @Override
    public int validateLevel2()
    {
        // if there is an error, return = -1 ..
        if (model.errorStatus == true)
        {
            // Clearing the flag reports each error once and leaves the command ready for reuse.
            model.errorStatus = false;
            return -1;
        }
        return 0;
    }


    @Override
    protected void setPacketProcessorToUse() {
        commandSpecificPacketProcessor = new PacketProcessorNoDataPayloadMCU32();
    }
}
