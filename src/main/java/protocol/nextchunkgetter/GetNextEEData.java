/*
 * Reads the EEPROM image one write block per call and marks blocks that hold only 0xFF. After the
 * image ends it returns null once, then restarts from the beginning.
 */
package protocol.nextchunkgetter;

import dalveRo.DeviceArchitecture;

import valroVex.MemoryModel;

public class GetNextEEData extends AGetNextChunk{            

    public GetNextEEData(MemoryModel deviceMemoryModel) {        
        super(deviceMemoryModel);
    }

    @Override
    protected DataChunk getNextChunk() {
        initDataChunkObj();
        result.address = cursor + deviceMemoryModel.byteAlignedEepromMemoryOffset;
        switch (memoryState) {
            case BUSY: {
                for (int i = 0; i < result.length; i++) {
                    byte mask = (byte) 0xFF;
                    if (deviceMemoryModel.byteAlignedEeprom != null) {
                        result.data[i] = deviceMemoryModel.byteAlignedEeprom[cursor++];
                        // On PIC16 only every other source byte is copied, because the cursor
                        // advances by two; for a block of 4, source bytes 0, 2, 4 and 6 fill
                        // data[0..3].
                        if (deviceMemoryModel.deviceFamily.equals(DeviceArchitecture.PIC16)) {
                            cursor++;
                        }
                        if ((result.data[i] ^ mask) != 0) {
                            result.noData = false;
                        }
                        // If the end falls partway through a block, the remaining bytes stay 0xFF,
                        // and the next call returns null.
                        if (cursor >= deviceMemoryModel.byteAlignedEepromSize) {
                            memoryState = State.DONE;
                            setCursorToZero();
                            break;
                        }
                    } else {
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
}
