/*
 * Keeps byte-aligned images of program memory, configuration words and EEPROM for one device
 * family, together with the offsets and sizes that describe them. Each size must be set through
 * its setter before the matching create method runs, because each create method allocates its
 * array at the current size and fills it with 0xFF. calculateChecksumOnFlash then sums program
 * memory from the bootloader offset to the end of the image.
 */
package valroVex;

import dalveRo.DeviceArchitecture;

public class MemoryModel {
    public int byteAlignedEepromMemoryOffset;
    public int byteAlignedConfigurationWordsOffset;
    public int byteAlignedBootloaderOffset;
    public int byteAlignedEraseRowSize;
    public int byteAlignedProgramMemorySize;
    public byte[] byteAlignedProgramMemory;
    public int byteAlignedConfigurationWordsSize;
    public byte[] byteAlignedConfigurationWords;
    public int byteAlignedEepromSize;
    public byte[] byteAlignedEeprom;
    public int byteAlignedWriteBlockSize = 32;
    public boolean skipErasedFlashLocations = false;

    public int calculatedChecksumOnHex;
    public DeviceArchitecture deviceFamily;


    public MemoryModel(DeviceArchitecture deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    public void createProgramMemoryMap() {
        // Replaces any earlier image; a size of zero gives an empty array and a negative size
        // throws NegativeArraySizeException.
        byteAlignedProgramMemory = new byte[byteAlignedProgramMemorySize];
        for (int k = 0; k < byteAlignedProgramMemorySize; k++) {
            byteAlignedProgramMemory[k] = (byte) 0xFF;
            // On PIC16 every odd byte becomes 0x3F, so each byte pair reads as the 16-bit word
            // 0x3FFF in the little-endian order the checksum uses.
            if ((deviceFamily == DeviceArchitecture.PIC16) && (k % 2) != 0) {
                byteAlignedProgramMemory[k] = (byte) 0x3F;
            }
        }
    }

    public void createConfigurationWordsMap() {
        byteAlignedConfigurationWords = new byte[byteAlignedConfigurationWordsSize];
        for (int k = 0; k < byteAlignedConfigurationWordsSize; k++) {
            byteAlignedConfigurationWords[k] = (byte) 0xFF;
        }
    }

    public void createEEPROMMap() {
        byteAlignedEeprom = new byte[byteAlignedEepromSize];
        for (int k = 0; k < byteAlignedEepromSize; k++) {
            byteAlignedEeprom[k] = (byte) 0xFF;
        }
    }

    public void setbyteAlignedeepromMemoryOffset(int data) {
        byteAlignedEepromMemoryOffset = data;
    }

    public void setbyteAlignedconfigurationWordsOffset(int data) {
        byteAlignedConfigurationWordsOffset = data;
    }

    public void setbyteAlignedbootloaderOffset(int data) {
        byteAlignedBootloaderOffset = data;
    }

    public void setbyteAlignedEraseRowSize(int data) {
        byteAlignedEraseRowSize = data;
    }

    public void setbyteAlignedprogramMemorySize(int data) {
        byteAlignedProgramMemorySize = data;
    }


    public void setbyteAlignedconfigurationWordsSize(int data) {
        byteAlignedConfigurationWordsSize = data;
    }

    public void setbyteAlignedeepromSize(int data) {
        byteAlignedEepromSize = data;
    }

    public void setbyteAlignedWriteBlockSize(int data) {
        byteAlignedWriteBlockSize = data;
    }

    public void setskipErasedFlashLocationsFlag(boolean data) {
        skipErasedFlashLocations = data;
    }

    public int calculateChecksumOnFlash() {
        int k;
        int itr_loop = 0;
        calculatedChecksumOnHex = 0;
        // itr_loop always equals k, so each pass reads the pair at offset + 2k; with size 10 and
        // offset 2 the loop runs 4 times over bytes 2 to 9, and an odd leftover byte is skipped.
        for (k = 0; k < ((byteAlignedProgramMemorySize - byteAlignedBootloaderOffset) / 2); k++) {
            // Masking both bytes stops sign extension, so bytes 0x34 then 0x12 add 0x1234; the int
            // total is not cut down to 16 bits.
            calculatedChecksumOnHex += ((byteAlignedProgramMemory[byteAlignedBootloaderOffset + k + 1 + itr_loop] << 8) & 0xFF00) + (byteAlignedProgramMemory[byteAlignedBootloaderOffset + k + itr_loop] & 0xFF);
            itr_loop++;
        }
        return calculatedChecksumOnHex;
    }

}
