/*
 * Hands out the stored hex-file lines of an MCU32 memory model, one per call, reusing a single
 * chunk whose address is 0. After the last line it returns null once, then starts again.
 * setMemoryModel must be called before getData.
 */
package protocol.nextchunkgetter;

import valroVex.MCU32MemoryModel;

public class GetNextHexLine implements IGetNextChunk {

    private MCU32MemoryModel deviceMemoryModel;
    
    private int cursor = 0;
    protected State memoryState = State.BUSY;
    DataChunk line = new DataChunk();

    public GetNextHexLine(){        
    }
    
    public void setMemoryModel(MCU32MemoryModel deviceMemoryModel){
        this.deviceMemoryModel = deviceMemoryModel;
    }   
    
    @Override
    public DataChunk getData() {
        switch (memoryState) {
            case BUSY:
            {                
                line.address = 0;                
                line.noData = false;
                // A null entry marks the end of the lines.
                byte[] data = deviceMemoryModel.hexFile.get(cursor);                
                if (data != null) {
                    line.data = data;
                    line.length = data.length;
                    cursor++;
                } else {
                    memoryState = State.DONE;
                    return null;
                }
                break;
            }//busy
            case DONE:
                cursor = 0;
                memoryState = State.BUSY;
                // The call after the null rewinds the cursor and returns the first line right
                // away.
                return getData();
        }//switch                        
        return line;
    }

    protected enum State {
        BUSY,
        DONE;
    }
}
