/*
 * Collects every byte of an input stream into one array that grows to fit. readFrom reads the
 * stream in 8192-byte chunks and hands each to addBytes, which copies it after the used part.
 * reset zeroes only the counters, so later reads overwrite the same array. Any failure, checked or
 * not, is rethrown unchanged from readFrom.
 */
package com.app.base.util;

import java.io.InputStream;

public final class ByteAccumulator {

    private byte[] data; //underlying data
    private int count;  //used length
    private int cursor;

    public ByteAccumulator() {
        this(new byte[0]);
    }

    public ByteAccumulator(byte[] initial) {
        this.data = initial;
        reset();
    }

    public final void reset() {
        this.count = 0;
        this.cursor = 0;
    }

    public final void readFrom(InputStream in) {
        try {
            byte[] temp = new byte[8192];
            int read = 0;
            while((read = in.read(temp)) != -1) {
                addBytes(temp, read);
            }
        } catch(Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Returns the backing array itself, whose length can exceed the bytes read since the last
     * reset.
     */
    public final byte[] getData() {
        return this.data;
    }

    private void addBytes(byte[] buf, int len) {
        if(len == 0) {
            return;
        }

        //resize byte array if necessary
        if(this.count + len > this.data.length) {
            if(this.count + len != this.data.length) {
                byte [] oldData = this.data;
                // When a chunk does not fit, the array is replaced by one exactly count + len
                // long, and the used bytes are copied over; e.g. 8192 used plus 100 read gives
                // 8292.
                this.data = new byte[this.count + len];
                System.arraycopy(oldData, 0, this.data, 0,
                                 Math.min(oldData.length, this.count + len));
                if(this.count > (this.count + len)) {
                    this.count = this.count + len;
                }
            }
        }

        System.arraycopy(buf, 0, this.data, this.count, len);
        this.count += len;
    }

    //rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)
                                      throws T {
        throw (T)t;
    }


}
