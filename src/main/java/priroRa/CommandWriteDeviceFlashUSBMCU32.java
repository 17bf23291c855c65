/*
 * Configures command 3 on stream I/O with a CommandModelPIC32 whose buffers are 64 bytes each way.
 * Because writeLength is nonzero, packPacket keeps this buffer rather than resizing it. pack
 * writes each frame from index 0 and leaves later bytes as they were: a 20-byte payload with
 * unescaped CRC fills indices 0–24 only. Payloads come from GetNextHexLine bound to the MCU32
 * memory model, and validateLevel2 returns -1 once per error flag.
 */
package priroRa;

import dalveRo.CommandModelPIC32;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorDataPayloadMCU32;

import protocol.nextchunkgetter.GetNextHexLine;

import valroVex.MCU32MemoryModel;

public class CommandWriteDeviceFlashUSBMCU32 extends ACommandBaseExtendedWithDataPayloadMCU32{
    
    private String fileName = "";

    public CommandWriteDeviceFlashUSBMCU32(InputStream commsInputStream, OutputStream commsOutputStream, MCU32MemoryModel deviceMemoryModel){

        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.mcu32DeviceMemoryModel = deviceMemoryModel;
        setProcessReadDataMCU32();
        setCommandModel(new CommandModelPIC32());

        this.model.command = 3;
        this.model.dataPayload = null;
        
        // fixed 64-byte transfers in both directions
        this.model.writeLength = 64;
        this.model.readLengthExpected = 64;

        this.model.allocateReadWriteBufferMemory();
    }
    
    public void setHexFile(String fileName){
        
        this.fileName = fileName;
    }

    @Override
    protected void setEraseChunckIterator(){

        this.addressIterator = new GetNextHexLine();
        ((GetNextHexLine) this.addressIterator).setMemoryModel(mcu32DeviceMemoryModel);
    }

    @Override
    public int validateLevel2(){

        if(model.errorStatus){
            model.errorStatus = false;
            return -1;
        }

        return 0;
    }
    
    @Override
    protected void setPacketProcessorToUse(){
        
        this.commandSpecificPacketProcessor = new PacketProcessorDataPayloadMCU32();
    }

}
