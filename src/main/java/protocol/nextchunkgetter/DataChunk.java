/*
 * Mutable record of one chunk's address, length, bytes and all-0xFF flag.
 */
package protocol.nextchunkgetter;

public class DataChunk{
    public int address;
    public int length;
    public byte[] data;
    public boolean noData;
}
