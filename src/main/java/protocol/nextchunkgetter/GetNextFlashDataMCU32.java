/*
 * Returns the reused chunk on every call, all 0xFF with noData set, at the bootloader offset. Its
 * BUSY branch reads no memory and never moves to DONE, so it never returns null.
 */
package protocol.nextchunkgetter;

import valroVex.MemoryModel;

public class GetNextFlashDataMCU32 extends AGetNextChunk {

    public GetNextFlashDataMCU32(MemoryModel deviceMemoryModel) {
        super(deviceMemoryModel);
    }

    @Override
    protected DataChunk getNextChunk() {
        initDataChunkObj();
        result.address = cursor + deviceMemoryModel.byteAlignedBootloaderOffset;
        switch (memoryState) {
            case BUSY: {
            } 
            break;//busy    
            case DONE:
                result = null;
                setCursorToZero();
                memoryState = State.BUSY;
                break;          
        }//switch
        return result;        
    }//method
}//class
