/*
 * Holds a map from integer keys to byte arrays, created empty by createProgramMemoryMap, and four
 * fixed framing byte constants.
 */
package valroVex;

import java.util.HashMap;
import java.util.Map;

public class MCU32MemoryModel implements IMemoryModel {
    public Map<Integer, byte[]> hexFile;
    public final byte SOF = 0x01;
    public final byte EOT = 0x04;
    public final byte COMMAND = 0x03;
    public final byte DLE = 0x10;

    public void createProgramMemoryMap() {
        hexFile = new HashMap<Integer, byte[]>();

    }
}
