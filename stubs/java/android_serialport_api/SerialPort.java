package android_serialport_api;

import com.syvara.vsdaemon.utils.HexDump;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the serial port and the timer board behind it. Frames written are printed in hex.
 * A timer frame (00 AA FF 55 flag t t t trailer) is acknowledged as the board does: 0x66 when the
 * trailer is the checksum of bytes 4..7, 0x55 when it is the fixed 0x55. Other frames get no answer.
 */
public class SerialPort {
    private final String mPath;
    private final LinkedBlockingQueue<Integer> mAnswers = new LinkedBlockingQueue<>();
    private volatile boolean mClosed;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        mPath = device.getPath();
        System.out.println("[SerialPort] open " + mPath + " at " + baudrate);
    }

    private final OutputStream mOutputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (mClosed) {
                throw new IOException(mPath + " is closed");
            }
            System.out.println("[SerialPort] " + mPath + " <- " + HexDump.dumpHexString(b, off, len));
            if (len == 9 && b[off] == 0x00 && (b[off + 1] & 0xff) == 0xAA && (b[off + 2] & 0xff) == 0xFF
                    && b[off + 3] == 0x55) {
                int sum = (b[off + 4] + b[off + 5] + b[off + 6] + b[off + 7]) & 0xff;
                int trailer = b[off + 8] & 0xff;
                if (trailer == sum) {
                    mAnswers.add(0x66);
                } else if (trailer == 0x55) {
                    mAnswers.add(0x55);
                }
            }
        }
    };

    /**
     * A read waits up to 100 ms for the board's answer and returns 0 when there is none, or -1
     * once the port is closed.
     */
    private final InputStream mInputStream = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) > 0 ? one[0] & 0xff : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (mClosed) {
                return -1;
            }
            try {
                Integer answer = mAnswers.poll(100, TimeUnit.MILLISECONDS);
                if (answer == null) {
                    return 0;
                }
                b[off] = (byte) (int) answer;
                System.out.println("[SerialPort] " + mPath + " -> " + String.format("%02X", answer));
                return 1;
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
    };

    public InputStream getInputStream() {
        return mInputStream;
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    public void close() {
        mClosed = true;
        System.out.println("[SerialPort] close " + mPath);
    }
}
