/*
 * Yields the whole configuration-word region as a single chunk, then null, then starts over. The
 * chunk length equals the region size, so one BUSY pass copies every byte, switches to DONE and
 * rewinds the cursor. The next call then returns null and resets the state to BUSY.
 */
package protocol.nextchunkgetter;

import valroVex.MemoryModel;

public class GetNextConfigWord extends AGetNextChunk {    

    public GetNextConfigWord(MemoryModel deviceMemoryModel) {
        super(deviceMemoryModel);
    }

    @Override
    protected DataChunk getNextChunk() {               
        initDataChunkObj();
        result.address = cursor + deviceMemoryModel.byteAlignedConfigurationWordsOffset;
        switch (memoryState) {
            case BUSY: {                                                    
                for (int i = 0; i < result.length; i++) {
                    byte mask = (byte) 0xFF;
                    if (deviceMemoryModel.byteAlignedConfigurationWords != null) {
                        result.data[i] = deviceMemoryModel.byteAlignedConfigurationWords[cursor++];
                        // XOR with 0xFF is nonzero for any byte other than 0xFF, so a single
                        // programmed byte clears noData.
                        if ((result.data[i] ^ mask) != 0) {
                            result.noData = false;
                        }
                        if (cursor >= deviceMemoryModel.byteAlignedConfigurationWordsSize) {
                            memoryState = State.DONE;
                            setCursorToZero();
                            break;
                        }                        
                    }
                    else{
                        // A model without configuration words yields null at once, and the state
                        // stays BUSY.
                        result = null;
                        setCursorToZero();
                        return result;
                    }
                }
                break;
            }//busy

            case DONE:

                result = null;
                memoryState = State.BUSY;
                break;
        }//switch
        return result;
    }

    @Override
    protected void initDataChunkObj() {
        result.noData = true;
        result.length = deviceMemoryModel.byteAlignedConfigurationWordsSize;
        result.data = new byte[result.length];
        for (int i = 0; i < result.length; i++) {
            result.data[i] = (byte) 0xFF;// setting the buffer to 0xFF
        }
    }
}
