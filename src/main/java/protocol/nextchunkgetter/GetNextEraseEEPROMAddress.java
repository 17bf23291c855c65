/*
 * Produces erase requests for the EEPROM region. The first call returns the region start and the
 * number of erase rows it spans. Each later call advances by that many rows and returns null once
 * the address equals the region end. When the region size is a whole number of rows, the second
 * call already returns null.
 */
package protocol.nextchunkgetter;

import java.util.logging.Level;
import java.util.logging.Logger;

import valroVex.MemoryModel;

public class GetNextEraseEEPROMAddress implements IGetNextChunk {
    int startAddress = 0x1e000;
    int address= 0;
    int EEPROMMemSize = 0x40;
    boolean firstTime = true;
    int eraseRowSize = 64;// will be provided by model
    int length = 0; // calculated from row size and start add.. to prog mem sise

    private final MemoryModel deviceMemoryModel;
    private static final Logger LOGGER = Logger.getLogger(GetNextEraseEEPROMAddress.class.getName());

    public GetNextEraseEEPROMAddress(MemoryModel deviceMemoryModel) {
        this.deviceMemoryModel = deviceMemoryModel;
        this.startAddress = this.deviceMemoryModel.byteAlignedEepromMemoryOffset;
        // Holds the end address of the region, not its size.
        this.EEPROMMemSize = this.startAddress + this.deviceMemoryModel.byteAlignedEepromSize;
        this.eraseRowSize = this.deviceMemoryModel.byteAlignedEraseRowSize;
        calculateLengthOfRows();
    }

    private void calculateLengthOfRows() {
        // Length counts rows, not bytes: e.g. 256 bytes with 64-byte rows gives 4.
        length = (EEPROMMemSize - startAddress) / eraseRowSize;
    }

    @Override
    public DataChunk getData() {
        DataChunk chunk = new DataChunk();
        if (firstTime) {
            address += startAddress;
            firstTime = false;
            
            chunk.address = address;
            chunk.length = length;
            return chunk;
        }
        address += length * eraseRowSize;// increment the address
        LOGGER.log(Level.SEVERE, String.format("Address:" + address));
        if (address == EEPROMMemSize) {// stop erasing when and return null
            LOGGER.log(Level.SEVERE, String.format("Address_!:" + address));
            return null;
        }
        chunk.address = address;
        chunk.length = length;
        return chunk;
    }
    
    
}
