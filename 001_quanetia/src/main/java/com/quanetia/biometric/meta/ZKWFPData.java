/*
 * Builds a framed packet in a caller-supplied buffer. setParam keeps a reversed copy of the
 * parameter bytes. packet writes the header, two fixed bytes, those parameter bytes back in their
 * given order, and an additive checksum in the last two bytes.
 */
package com.quanetia.biometric.meta;

public class ZKWFPData {
    private byte head_0 = 0x5a;
    private byte head_1 = (byte) 0xa5;
    private byte[] param = null;
    private short checksum;

    public void free() {
        param = null;
        checksum = 0;
    }

    /**
     * A null argument stores four zero bytes. An empty array leaves param as it was, which is null
     * after free(), so packet would then throw NullPointerException.
     */
    public void setParam(byte[] param) {
        if (param == null) {
            this.param = new byte[4];
        } else if (param.length > 0) {
            this.param = new byte[param.length];
            for (int i = 0; i < param.length; i++) {
                this.param[i] = param[(param.length - 1) - i];
            }
        }
    }

    public int getPacketLength() {
        return 176;
    }

    private short calcCheckSum(byte[] buffer) {
        checksum = 0;
        // Sums every byte except the last two, read as unsigned, with the short wrapping modulo
        // 65536.
        for (int t = 0; t < buffer.length - 2; t++) {
            checksum += buffer[t] & 0xff;
        }
        return checksum;
    }

    public boolean packet(byte[] buffer) {
        // head
        buffer[0] = head_0;
        buffer[1] = head_1;
        // cmd_cnt
        buffer[2] = 0x1;
        buffer[3] = 0x0;
        // param
        for (int t = 0; t < param.length; t++) {
            buffer[t + 4] = param[(param.length - 1) - t];
        }
        // checksum
        checksum = calcCheckSum(buffer);
        // Low byte first: a checksum of 0x1234 writes 0x34 then 0x12.
        buffer[buffer.length - 2] = (byte) (checksum & 0xff);
        buffer[buffer.length - 1] = (byte) ((checksum & 0xff00) >> 8);
        return true;
    }
}
