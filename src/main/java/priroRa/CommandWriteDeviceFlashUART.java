/*
 * Configures write command 2 over input and output streams. The UART packet adds a leading 0x55,
 * so writeLength is 10 plus the write block, e.g. 74 for a 64-byte block, and 11 reply bytes are
 * expected. GetNextFlashData supplies address and data chunks. validateLevel2 maps a set error
 * flag to -1 and clears it, so the next check returns 0 unless a new error is recorded.
 */
package priroRa;

import dalveRo.CommandModelWrite;

import java.io.InputStream;
import java.io.OutputStream;

import packetprocessor.PacketProcessorWithDataPayloadUART;

import protocol.nextchunkgetter.GetNextFlashData;

import valroVex.MemoryModel;

public class CommandWriteDeviceFlashUART extends ACommandBaseExtendedWithDataPayload{

    public CommandWriteDeviceFlashUART(InputStream commsInputStream, OutputStream commsOutputStream, MemoryModel deviceMemoryModel){

        this.bootloaderInputStream = commsInputStream;
        this.bootloaderOutputStream = commsOutputStream;
        this.deviceMemoryModel = deviceMemoryModel;
        setProcessReadData();
        setCommandModel(new CommandModelWrite());

        this.model.command = 2;
        this.model.length = deviceMemoryModel.byteAlignedWriteBlockSize;
        this.model.address = 0;
        this.model.dataPayload = null;
        this.model.writeLength = 10 + deviceMemoryModel.byteAlignedWriteBlockSize;
        this.model.readLengthExpected = 11;

        // Allocation depends on the two lengths set above.
        this.model.allocateReadWriteBufferMemory();
    }

    @Override
    protected void setEraseChunckIterator(){

        this.addressIterator = new GetNextFlashData(deviceMemoryModel);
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
        
        this.commandSpecificPacketProcessor = new PacketProcessorWithDataPayloadUART();
    }

}
