/*
 * Configures write command 2 over the I2C interface. The constructor stores the interface and
 * memory model, sets up read-data processing and a fresh CommandModelWrite, then sizes the
 * buffers. With a 64-byte write block, writeLength is 73 (9 header bytes plus the block) and 10
 * reply bytes are expected. The hooks choose GetNextFlashData for chunks and the payload packet
 * processor. validateLevel2 returns -1 once per recorded error and clears the flag.
 */
package priroRa;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import dalveRo.CommandModelWrite;

import packetprocessor.PacketProcessorWithDataPayload;

import protocol.nextchunkgetter.GetNextFlashData;

import valroVex.MemoryModel;

public class CommandWriteDeviceFlash extends ACommandBaseI2CExtendedWithDataPayload{

    public CommandWriteDeviceFlash(I2CSoftwareLibraryCommunicationsInterface i2cInterface, MemoryModel deviceMemoryModel){

        this.i2cInterface = i2cInterface;
        this.deviceMemoryModel = deviceMemoryModel;
        setProcessReadData();
        setCommandModel(new CommandModelWrite());

        this.model.command = 2;
        this.model.length = deviceMemoryModel.byteAlignedWriteBlockSize;
        this.model.address = 0;
        this.model.dataPayload = null;
        this.model.writeLength = 9 + deviceMemoryModel.byteAlignedWriteBlockSize;
        this.model.readLengthExpected = 10;

        // Must follow the length assignments, since allocation reads writeLength and
        // readLengthExpected.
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
        
        this.commandSpecificPacketProcessor = new PacketProcessorWithDataPayload();
    }

}
