package priroRa;

import com.microchip.scf.softwarelibraryinterfaces.i2c.I2CSoftwareLibraryCommunicationsInterface;

import dalveRo.DeviceArchitecture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import valroVex.MemoryModel;

/**
 * Helpers of the command tests: byte literals, a small device memory model and
 * an I2C link that records what is written and answers from given bytes.
 */
public final class TestLink implements I2CSoftwareLibraryCommunicationsInterface {

    /**
     * Every write is appended in order, so a test can compare the whole sequence of frames at
     * once.
     */
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final InputStream replies;

    public TestLink(byte[] replies) {
        this(new ByteArrayInputStream(replies));
    }

    public TestLink(InputStream replies) {
        this.replies = replies;
    }

    @Override
    public void WriteI2cData(byte[] data, int timeOut) {
        written.write(data, 0, data.length);
    }

    @Override
    public int ReadI2cData(byte[] data, int timeOut) throws IOException {
        // Returns fewer bytes than asked, or -1 once the replies are used up. Short reads are how
        // the tests give short replies.
        return replies.read(data, 0, data.length);
    }

    /**
     * @param text bytes in hex, separated by spaces
     * @return the bytes
     */
    public static byte[] hex(String text) {
        // Empty or blank text leaves one empty part, and parseInt then throws
        // NumberFormatException.
        String[] parts = text.trim().split("\\s+");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // The cast keeps the low 8 bits, so "FF" becomes the byte -1.
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /**
     * Program memory 0x40 bytes, bootloader at 0x20, erase rows of 16 bytes,
     * write blocks of 8 bytes, all blank.
     */
    public static MemoryModel memory(DeviceArchitecture family) {
        MemoryModel memory = new MemoryModel(family);
        memory.setbyteAlignedprogramMemorySize(0x40);
        memory.setbyteAlignedbootloaderOffset(0x20);
        // From 0x20 to 0x40 there are 2 erase rows of 16 bytes and 4 write blocks of 8 bytes. The
        // tests expect these counts.
        memory.setbyteAlignedEraseRowSize(16);
        memory.setbyteAlignedWriteBlockSize(8);
        memory.createProgramMemoryMap();
        return memory;
    }

    /**
     * The 4-byte little-endian address field of each frame written.
     */
    public static List<Integer> addresses(byte[] written, int frameLength, int addressAt) {
        List<Integer> addresses = new ArrayList<>();
        // written must be a whole number of frames of frameLength, or the index runs past its end.
        for (int frame = 0; frame < written.length; frame += frameLength) {
            int address = 0;
            for (int i = 3; i >= 0; i--) {
                // Reading from the highest byte down makes the field little-endian: 20 00 00 00
                // gives 0x20.
                address = (address << 8) | (written[frame + addressAt + i] & 0xFF);
            }
            addresses.add(address);
        }
        return addresses;
    }
}
