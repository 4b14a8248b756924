/*
 * Builds a 12-byte command frame. It holds a 0x55 0xAA header, two fixed bytes, a four-byte
 * parameter, a command byte and a zero byte, then a little-endian checksum of those first ten
 * bytes. setParam and setCommand are meant to come before packet.
 */
package com.quanetia.biometric.meta;

public class ZKWFPSendData {
    private byte head_0 = 0x55;
    private byte head_1 = (byte) 0xaa;
    private byte[] param = null;
    private byte command;
    private short checksum;

    public void free() {
        command = 0;
        param = null;
        checksum = 0;
    }

    /**
     * A null argument stores four zero bytes. Any length other than four makes packet return
     * false.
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
        return 12;
    }

    public void setCommand(byte cmd) {
        command = cmd;
    }

    private short calcCheckSum(byte[] buffer) {
        checksum = 0;
        // Adds the ten bytes as unsigned values. For example, the header and count alone give 0x55
        // + 0xAA + 0x01 = 0x100.
        checksum += buffer[0] & 0xff;
        checksum += buffer[1] & 0xff;
        checksum += buffer[2] & 0xff;
        checksum += buffer[3] & 0xff;
        checksum += buffer[4] & 0xff;
        checksum += buffer[5] & 0xff;
        checksum += buffer[6] & 0xff;
        checksum += buffer[7] & 0xff;
        checksum += buffer[8] & 0xff;
        checksum += buffer[9] & 0xff;
        return checksum;
    }

    public boolean packet(byte[] buffer) {
        // head
        buffer[0] = head_0;
        buffer[1] = head_1;
        // cmd_cnt
        buffer[2] = 0x1;
        buffer[3] = 0x0;
        // param[4]
        if (param.length != 4) {
            return false;
        }
        // param holds the setParam argument reversed, so this writes it back in the caller's
        // order.
        buffer[4] = param[3];
        buffer[5] = param[2];
        buffer[6] = param[1];
        buffer[7] = param[0];
        // command
        buffer[8] = command;
        buffer[9] = 0;
        // checksum
        checksum = calcCheckSum(buffer);
        // Low byte first: a sum of 0x0123 gives 0x23 then 0x01.
        buffer[10] = (byte) (checksum & 0xff);
        buffer[11] = (byte) ((checksum & 0xff00) >> 8);
        return true;
    }
}
