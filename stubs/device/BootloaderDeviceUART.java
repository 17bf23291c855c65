/*
 * Stand-in for a PIC running the 8-bit bootloader, reached over UART. It is not
 * a device: it acts on each frame the host writes and queues its reply for the
 * host's next read, so that the library's commands can run end to end.
 */
package device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BootloaderDeviceUART {

    /**
     * The version reply after the echoed header: bootloader version, packet
     * size, device id, erase row size (offset 20 of the reply) and write
     * latches (offset 21), user id.
     */
    private static final byte[] VERSION = {0x08, 0x00, 0x00, 0x01, 0x00, 0x00, 0x60, 0x6C, 0x00, 0x00,
        0x40, 0x40, 0x00, 0x00, 0x00, 0x00};

    private final int eraseRowSize;
    private final Map<Long, Byte> memory = new HashMap<>();
    private byte[] reply = new byte[0];
    private int replyPosition = 0;

    /**
     * @param eraseRowSize bytes cleared for each row an erase names
     */
    public BootloaderDeviceUART(int eraseRowSize) {
        this.eraseRowSize = eraseRowSize;
    }

    /**
     * @return the stream the host reads the replies from
     */
    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() {
                return replyPosition < reply.length ? reply[replyPosition++] & 0xFF : -1;
            }

            @Override
            public int read(byte[] data, int offset, int length) {
                int count = Math.min(length, reply.length - replyPosition);
                System.arraycopy(reply, replyPosition, data, offset, count);
                replyPosition += count;
                return count;
            }
        };
    }

    /**
     * @return the stream the host writes its frames to, one frame a write
     */
    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("The device takes whole frames");
            }

            @Override
            public void write(byte[] data, int offset, int length) {
                receiveFrame(Arrays.copyOfRange(data, offset, offset + length));
            }
        };
    }

    private int readMemory(long address) {
        return memory.getOrDefault(address, (byte) 0xFF) & 0xFF;
    }

    private void receiveFrame(byte[] frame) {
        int length = (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8;
        long address = 0;
        for (int i = 9; i >= 6; i--) {
            address = (address << 8) | (frame[i] & 0xFF);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(frame, 0, 10);
        switch (frame[1]) {
            case 0x00:
                answer.write(VERSION, 0, VERSION.length);
                break;
            case 0x02:
            case 0x05:
            case 0x07:
                for (int i = 10; i < frame.length; i++) {
                    memory.put(address + i - 10, frame[i]);
                }
                answer.write(0x01);
                break;
            case 0x03:
                for (long at = address; at < address + (long) length * eraseRowSize; at++) {
                    memory.remove(at);
                }
                answer.write(0x01);
                break;
            case 0x08:
                int checksum = 0;
                for (long at = address; at < address + length; at += 2) {
                    checksum += readMemory(at) | readMemory(at + 1) << 8;
                }
                answer.write(checksum);
                answer.write(checksum >> 8);
                break;
            default:
                // 0x09, reset: no reply
                return;
        }
        reply = answer.toByteArray();
        replyPosition = 0;
    }
}
