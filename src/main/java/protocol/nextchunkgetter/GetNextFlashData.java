/*
 * Streams program memory above the bootloader offset in write-block chunks and sends the first
 * block last. The cursor starts one block in and walks to the end of program memory. It then
 * rewinds to zero for a final pass that emits only the first block. The call after that returns
 * null and resets.
 */
package protocol.nextchunkgetter;

import dalveRo.DeviceArchitecture;

import valroVex.MemoryModel;

public class GetNextFlashData extends AGetNextChunk{        

    /**
     * Set once reading reaches the end of program memory; it tells the next call to rewind and
     * emit the first block.
     */
    boolean writeStartAddress = false;

    public GetNextFlashData(MemoryModel deviceMemoryModel) {
        super(deviceMemoryModel);
    }
    
    @Override
    protected DataChunk getNextChunk() {
        initDataChunkObj();
        // Skips block zero on the opening pass; with 64-byte blocks, the first chunk starts at
        // offset 64.
        if(cursor == 0)
            cursor += result.length;
        if(writeStartAddress)
            setCursorToZero();
        result.address = cursor + deviceMemoryModel.byteAlignedBootloaderOffset;
        switch (memoryState) {
            case BUSY: {
                for (int i = 0; i < result.length; i++) {                    
                    // On PIC16, a byte at an odd cursor position counts as erased when it is 0x3F,
                    // and at an even position when it is 0xFF; other families use 0xFF throughout.
                    byte mask = (whichDeviceFamily == DeviceArchitecture.PIC16) ? (byte) ((cursor % 2 == 0) ? 0xFF : 0x3F) : (byte) 0xFF;
                    if (deviceMemoryModel.byteAlignedProgramMemory != null) {
                        result.data[i] = deviceMemoryModel.byteAlignedProgramMemory[cursor + deviceMemoryModel.byteAlignedBootloaderOffset];
                        cursor++;
                        if ((result.data[i] ^ mask) != 0) {
                            result.noData = false;
                        }
                        if (writeStartAddress && cursor == result.length) {
                            writeStartAddress = false;
                            memoryState = State.DONE;
                            break;
                        }
                        if (cursor + deviceMemoryModel.byteAlignedBootloaderOffset >= deviceMemoryModel.byteAlignedProgramMemorySize) {
                            writeStartAddress = true;
                        }
                    }else{
                        result = null;
                        setCursorToZero();
                        return result;
                    }
                }                                
                break;
            }//busy
            case DONE:
                result = null;
                setCursorToZero();
                memoryState = State.BUSY;
                break;          
        }//switch
        return result;        
    }//method
}//class
