/*
 * A fixed-size circular byte queue. readPos and writePos chase each other round the array, and
 * size tells full from empty when the two meet. Reads and writes move as many bytes as fit and
 * return that count, which may be short or 0.
 */
package com.galbedex.fpvlibrary.uartvideo;

public class RingBuffer {

    private final byte buffer[];
    private final int capacity;
    private int readPos, writePos, size;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        buffer = new byte[this.capacity];
    }

    public synchronized int getSize() {
        return size;
    }

    public int read(byte[] chunk) {
        return read(chunk, 0, chunk.length);
    }

    public synchronized int read(byte[] chunk, int offset, int length) {
        if (size == 0) return 0;
        int remains = 0;
        // While the data wraps, the first copy runs to the array end and the rest comes from index
        // 0. Example: capacity 8, readPos 6, writePos 3, size 5, asking for 4 copies 2 bytes, then
        // 2 more, leaving readPos 2 and size 1.
        int readable = readPos < writePos ? writePos : capacity;
        int left = Math.min(readable - readPos, length);
        System.arraycopy(buffer, readPos, chunk, offset, left);
        readPos += left;
        remains += left;
        if (readPos == capacity) {
            int right = Math.min(length - left, writePos);
            if (right > 0) {
                System.arraycopy(buffer, 0, chunk, offset + left, right);
                readPos = right;
                remains += right;
            } else {
                readPos = 0;
            }
        }
        size -= remains;
        return remains;
    }

    public int write(byte[] chunk) {
        return write(chunk, 0, chunk.length);
    }

    public synchronized int write(byte[] chunk, int offset, int length) {
        if (size == capacity) return 0;
        int remains = 0;
        // The free space mirrors read: writing runs up to readPos, or to the array end and then
        // wraps to stop at readPos.
        int writable = writePos < readPos ? readPos : capacity;
        int right = Math.min(writable - writePos, length);
        System.arraycopy(chunk, offset, buffer, writePos, right);
        writePos += right;
        remains += right;
        if (writePos == capacity) {
            int left = Math.min(length - right, readPos);
            if (left > 0) {
                System.arraycopy(chunk, offset + right, buffer, 0, left);
                writePos = left;
                remains += left;
            } else {
                writePos = 0;
            }
        }
        size += remains;
        return remains;
    }
}
