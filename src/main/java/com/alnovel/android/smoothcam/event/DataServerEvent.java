package com.alnovel.android.smoothcam.event;

/**
 * Bytes received from the Wi-Fi remote peer, posted by RemoteConnection.
 */
public class DataServerEvent {
    private final byte[] data;

    public DataServerEvent(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
