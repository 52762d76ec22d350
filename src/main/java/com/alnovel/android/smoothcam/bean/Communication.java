package com.alnovel.android.smoothcam.bean;

/**
 * The last answer of the gimbal to a point command (DeviceControl.setDeviceStatus): command,
 * result (1 answered, 0 no answer), status and point sequence.
 */
public class Communication {
    private int cmd;
    private int result;
    private int status;
    private int index;

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
