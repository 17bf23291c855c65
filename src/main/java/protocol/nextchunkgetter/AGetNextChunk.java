/*
 * Base for readers that walk one memory region of the model, one chunk per call. Subclasses
 * implement getNextChunk using the shared cursor, memoryState and result fields. getData calls
 * getNextChunk and, when the model sets skipErasedFlashLocations, drops chunks still flagged
 * noData.
 */
package protocol.nextchunkgetter;

import dalveRo.DeviceArchitecture;

import valroVex.MemoryModel;

public abstract class AGetNextChunk implements IGetNextChunk {
                                
    protected enum State {
        BUSY,
        DONE;
    }
    protected final DeviceArchitecture whichDeviceFamily;
    protected int cursor = 0;
    protected final MemoryModel deviceMemoryModel;       
    protected State memoryState = State.BUSY;
    protected DataChunk result = new DataChunk();
    protected abstract DataChunk getNextChunk();

    public AGetNextChunk(MemoryModel deviceMemoryModel) {
        this.deviceMemoryModel = deviceMemoryModel;
        whichDeviceFamily = deviceMemoryModel.deviceFamily;
        setCursorToZero();
    }    

    protected void initDataChunkObj() {
        result.noData = true;
        // The default chunk size is one write block. The buffer is prefilled with 0xFF, so any
        // bytes left unread past the end of the region appear erased.
        result.length = deviceMemoryModel.byteAlignedWriteBlockSize;
        result.data = new byte[result.length];
        for (int i = 0; i < result.length; i++) {
            result.data[i] = (byte) 0xFF;// setting the buffer to 0xFF
        }
    }

    protected void setCursorToZero(){        
        cursor = 0;
    }
    
    @Override
    public DataChunk getData() {
        DataChunk resultRead = getNextChunk();
        // The loop stops at the first chunk whose noData is false, or at null; e.g. two all-0xFF
        // blocks followed by a written one return the third block.
        if (deviceMemoryModel.skipErasedFlashLocations & resultRead != null) {
            do {
                if(resultRead.noData == false) {
                    break;
                }
                resultRead = getNextChunk();
            }while (resultRead != null);            
        }
        
        return resultRead;
    }
}
