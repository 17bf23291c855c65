/*
 * The single getData method that each chunk source here implements, returning one chunk per call.
 */
package protocol.nextchunkgetter;

public interface IGetNextChunk {

    public DataChunk getData();

}
