package com.quanetia.android.biometric.core.device;

import android.content.Context;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

import java.util.HashSet;
import java.util.Set;

/**
 * TransportDevice is the transport a biometric device is reached through. For USB SCSI it holds
 * the USB system service, which the native USB SCSI library takes as its connection.
 */

public class TransportDevice {
    private static final int ERROR_NO_SERVICE = -1;
    private static final int ERROR_NOT_SUPPORTED = -2;

    private final Context context;
    private final TransportType type;
    private final Set<Integer> openIndexes = new HashSet<>();
    private Object connectionService;

    public TransportDevice(Context context, TransportType type) {
        this.context = context;
        this.type = type;
    }

    public TransportType getType() {
        return type;
    }

    public void init() throws BiometricTransportException {
        connectionService = context.getSystemService(Context.USB_SERVICE);
        if (connectionService == null) {
            throw new BiometricTransportException("USB service is not available", ERROR_NO_SERVICE);
        }
    }

    public Object getConnectionService() {
        return connectionService;
    }

    public void open(int index) throws BiometricTransportException {
        openIndexes.add(index);
    }

    public void close(int index) throws BiometricTransportException {
        openIndexes.remove(index);
    }

    public void free(int index) throws BiometricTransportException {
        openIndexes.remove(index);
    }

    public void destroy() {
        openIndexes.clear();
        connectionService = null;
    }

    /**
     * Direct writes and reads are for transports other than USB SCSI, which talks through its
     * native library; none of them is supported.
     */
    public void write(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException {
        throw new BiometricTransportException("Write is not supported over " + type, ERROR_NOT_SUPPORTED);
    }

    public int read(int index, byte[] buffer, int length, int timeout) throws BiometricTransportException {
        throw new BiometricTransportException("Read is not supported over " + type, ERROR_NOT_SUPPORTED);
    }
}
