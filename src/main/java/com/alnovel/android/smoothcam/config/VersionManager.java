/*
 * Tracks firmware versions of the gimbal's parts and decides which parts need an update. update()
 * builds a fixed device list once, resets the comparison flags and starts a worker that asks each
 * device for its status in turn. The first successful reply from receiver 1 records the product
 * and version codes, then starts FTP reads: first the release directory, then the server's update
 * list. compare() is called from both the device worker and the network thread, and it acts only
 * when both getDeviecs and getUpdates are set. needDownload and downloadFirmware then rely on the
 * loaded update list and on destDir.
 */
package com.alnovel.android.smoothcam.config;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alnovel.android.smoothcam.R;
import com.alnovel.android.smoothcam.bean.DeviceInfo;
import com.alnovel.android.smoothcam.bean.UpdateInfo;
import com.alnovel.android.smoothcam.protocol.CommProtocol;
import com.alnovel.android.smoothcam.protocol.CommProtocolCmd;
import com.alnovel.android.smoothcam.services.DeviceManageService;
import com.alnovel.android.smoothcam.services.FTPService;
import com.alnovel.android.smoothcam.services.ProtocolService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;

import utils.io.JSONUtil;
import utils.sys.PreferencesUtil;

/**
 * One shared instance comes from getInstance; its fields are written by background threads and
 * read by callers.
 */
public class VersionManager {
    private static final String TAG = "VersionManager";
    public List<DeviceInfo> devices;
    public List<UpdateInfo> updates;
    /**
     * Indices into devices (and the matching entries of updates) whose DeviceInfo reports an
     * update; compare rebuilds it.
     */
    public List<Integer> updateDevices;
    /**
     * Set once compare has filled updateDevices; setCompare clears it so the next update() queries
     * again.
     */
    private boolean hasCompared;
    private boolean ftp_success;
    private FTPService m_ftpService;
    private boolean  off;
    private static VersionManager versionManager;
    private String productCode;
    private String versionCode;
    private int serial_number=0;
    private int bootloader;
    private int firmware_app=0;
    /**
     * Counts status callbacks since the last setCompare, failed ones included; the worker checks
     * it against CameraConstants.DEVICES_SIZE.
     */
    private int deviceSize;
    /**
     * Stops update() from starting a second worker while one is still querying.
     */
    private boolean threadRunning;
    /**
     * Written by the response callback in getDeviceStatus and returned once the semaphore is
     * released.
     */
    private CommProtocolCmd.statusRequestAck status;
    public boolean canUpdate = true;
    /**
     * Release directory name read from the server config; later used as a path segment for the
     * update list and for firmware downloads.
     */
    private String destDir;
    public boolean getUpdates;
    private boolean getDeviecs;
    /**
     * Synchronized because the device worker and the network thread both call it; whichever side
     * finishes second does the pairing, and later calls return at once.
     */
    private synchronized void compare(){
        if(hasCompared)return;
        Log.d(TAG, "getDeviecs: " + getDeviecs + "   getUpdates: " + getUpdates);
        if(getDeviecs){
            if(getUpdates){
                if (updates != null) {
                    updateDevices = new ArrayList<>();

                    // Pairs device i with updates.get(i), so the server list must be in the same
                    // order as addDevices builds the devices.
                    for (int i = 0; i < devices.size(); i++) {
                        int dev_version = devices.get(i).getDeviceSoftVersion();
                        int boot_version = Math.abs(devices.get(i).getBootloader());
                        // Stops pairing past the end of the server list; for example, with 5
                        // devices and 4 updates, index 4 keeps its old new-version value.
                        if(DeviceManageService.isConnected() && i < updates.size()) {
                            devices.get(i).setDeviceNewVersion(DeviceInfo.packVersion(updates.get(i).getCurrentversion()));
                            // Only indices below DEVICES_SIZE can be chosen, so when DEVICES_SIZE
                            // is 4 the bluetooth entry at index 4 is never added.
                            if (i < CameraConstants.DEVICES_SIZE && devices.get(i).getUpdate()) updateDevices.add(i);
                        }
                    }
                    // Left false when the parsed list is null, so a later compare call can still
                    // do the pairing.
                    hasCompared = true;
                }
            }
        }

    }

    /**
     * The order here fixes each index's meaning (controller, three motors, bluetooth);
     * CameraConstants.getIdByIndex and the server list use the same indices.
     */
    private void addDevices(Context context){
        DeviceInfo mainController = new DeviceInfo();
        mainController.setDeviceName(context.getString(R.string.main_controller));
        DeviceInfo frontMotor = new DeviceInfo();
        frontMotor.setDeviceName(context.getString(R.string.motor1));
        DeviceInfo rollMotor = new DeviceInfo();
        rollMotor.setDeviceName(context.getString(R.string.motor2));
        DeviceInfo sideMotor = new DeviceInfo();
        sideMotor.setDeviceName(context.getString(R.string.motor3));
        DeviceInfo bluetooth = new DeviceInfo();
        bluetooth.setDeviceName(context.getString(R.string.bluetooth));
        devices.add(mainController);
        devices.add(frontMotor);
        devices.add(rollMotor);
        devices.add(sideMotor);
        devices.add(bluetooth);
    }


    /**
     * Queries every device's status in sequence, fills in its DeviceInfo, and then, if enough
     * replies came in, marks the local side ready for compare.
     */
    private class UpdateDeviceInfoThread extends Thread {
        private UpdateListener updateListener;

        public UpdateDeviceInfoThread(UpdateListener updateListener) {
            this.updateListener = updateListener;
        }

        @Override
        public void run() {
            try {
                // Cleared in finally, so a thrown exception never leaves update() unable to start
                // another worker.
                threadRunning = true;
                Log.d(TAG, "UpdateDevice");
                int size = devices.size();
                Log.i(TAG, "size:" + size);
                // Each getDeviceStatus call blocks until its callback runs, so devices are queried
                // strictly one after another.
                for (int i = 0; i < size; i++) {
                    int id = CameraConstants.getIdByIndex(i);
                    CommProtocolCmd.statusRequestAck status = getDeviceStatus(id);
                    if (status != null&&i<size) {
                        Log.i(TAG, "id:" + id + "  version:" + status.firmware_app);
                        firmware_app=status.firmware_app;
                        Log.d(TAG, "index=" + i + " ver=" + status.firmware_app);
                        devices.get(i).setDeviceSoftVersion(status.firmware_app);
                        devices.get(i).setBootloader(status.firmware_bootloader);
                        devices.get(i).setIsBootLoader(status.is_loader);
                        // Only index 0 carries the product and version codes as its factory
                        // string; the other entries get "0".
                        if(i==0){
                            devices.get(i).setDeviceFactory(productCode+":"+versionCode);
                        }else{
                            devices.get(i).setDeviceFactory("0");
                        }
                    } else {
                        Log.i(TAG, "id:" + id + "  status:" + status);
                    }

                }
                // deviceSize grows once per callback; once it reaches DEVICES_SIZE with the link
                // still up, the local side is marked ready. If the server list is not loaded yet,
                // compare does nothing here and getDeviceInfo triggers it later.
                if (deviceSize >= CameraConstants.DEVICES_SIZE && DeviceManageService.isConnected()) {
                    getDeviecs = true;
                    Log.d(TAG, "local_ready_compare");
                    compare();
                }
                // The listener is notified after the loop whether or not the comparison was done.
                if (updateListener != null) {
                    updateListener.onUpdated();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                threadRunning = false;
            }
        }
    }

    public interface UpdateListener {
        void onUpdated();
    }


    public static VersionManager getInstance() {
        synchronized (VersionManager.class){
            if(versionManager==null){
                versionManager=new VersionManager();
            }
        }
        return versionManager;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getVersionCode() {
        return versionCode;
    }
    public int getSerial_number() {
        return serial_number;
    }

    public int getBootloader() {
        return bootloader;
    }

    public int getFirmwareapp(){
        return firmware_app;
    }

    /**
     * setCompare clears hasCompared just before the check, so a new worker starts whenever the
     * device is connected and no worker is running.
     */
    public void update(Context context,final UpdateListener updateListener){
        offDevice(context);
        canUpdate=true;
        Log.d(TAG, "update");
        setCompare();
        if(DeviceManageService.isConnected()&&!hasCompared&&!threadRunning){

            new UpdateDeviceInfoThread(updateListener).start();
        }
    }

    /**
     * Clearing productCode makes the next reply from receiver 1 reread the codes and fetch the
     * server lists again.
     */
    private void setCompare(){
        Log.d(TAG, "setcompare");
        hasCompared=false;
        getUpdates=false;
        getDeviecs=false;
        deviceSize=0;
        productCode=null;
    }

    public void update(Context context){
        offDevice(context);
        canUpdate=true;
        Log.d(TAG, "update");
        setCompare();
        if(DeviceManageService.isConnected()&&!hasCompared&&!threadRunning){
            new UpdateDeviceInfoThread(null).start();
        }
    }

    public void start(Context context){
        Log.d(TAG, "start");
        update(context);
    }


    /**
     * Builds the lists only on the first call; later calls keep the existing entries and their
     * recorded versions.
     */
    private void offDevice(Context context){
        if(devices!=null){
            return;
        }
        off=true;
        devices=new ArrayList<>();
        updates=new ArrayList<>();
        updateDevices=new ArrayList<>();
        addDevices(context);
    }

    /**
     * Makes up to 4 attempts on a background thread. Each attempt reads the named config file from
     * the product/version directory, stores its "releaseversion" value and starts getDeviceInfo;
     * an exception leads to a retry.
     */
    private void getDeviceDir(String fileName){
        final FTPService ftpService=new FTPService();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count=4;
                while (count-->0){
                    try{
                        String reponse=ftpService.readStatusFile(CameraConstants.getServerDir(productCode,versionCode),CameraConstants.getServerConfigFile(fileName));
                        destDir =JSONUtil.getString(reponse,"releaseversion","");
                        getDeviceInfo(destDir +File.separator,"firmware");
                        break;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * On a background thread, reads the firmware config under the release directory and parses its
     * "devices_release_01" array into a new updates list. It then marks the network side ready and
     * calls compare; it retries up to 4 times on exceptions.
     */
    private void getDeviceInfo(String path,String filename){
        final FTPService ftpService=new FTPService();
        final String fileName=CameraConstants.getServerConfigFile(filename);
        new Thread(new Runnable() {
            @Override
            public void run() {

                int count=4;
                while (count-->0){
                    try{
                        String response=ftpService.readStatusFile(CameraConstants.getServerPath(productCode,versionCode,path),fileName);
                        response= JSONUtil.getString(response,"devices_release_01","");
                        Gson gson=new Gson();
                        updates= gson.fromJson(response,new TypeToken<List<UpdateInfo>>(){}.getType());
                        getUpdates=true;
                        Log.d(TAG, "network_ready_compare");
                        compare();
                        break;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }




    /**
     * Decides whether firmware files must be fetched again by comparing the versions saved in
     * preferences (keyed by each update's name) against the server list. It also checks for the
     * local .enc files. It needs at least DEVICES_SIZE entries in updates and a context that is an
     * Activity.
     */
    public boolean needDownload(Context context){
        List<Integer> versions = new ArrayList<>(CameraConstants.DEVICES_SIZE);
        // With no saved value for the first entry, it saves every current version and reports that
        // a download is needed.
        if(PreferencesUtil.get(context,updates.get(0).getName(),"nothing").equals("nothing")){
            for (int i = 0; i < CameraConstants.DEVICES_SIZE; i++) {
                UpdateInfo info=updates.get(i);
                PreferencesUtil.put(context,info.getName(),info.getCurrentversion());
            }
            return true;
        }else{
            for(int i=0;i<CameraConstants.DEVICES_SIZE;i++){
                // The id is formatted as two lowercase hex digits; for example, id 3 gives
                // firmware_03.enc and id 17 gives firmware_11.enc.
                String filename="firmware"+String.format("_%02x",CameraConstants.getIdByIndex(i))+".enc";
                String filepath=CameraConstants.getFilePath(((Activity) context).getApplication())+"/"+filename;
                File file=new File(filepath);
                // Any missing file returns true at once, without touching the saved versions.
                if(!file.exists()){
                    return true;
                }
            }
        }
        for (int i = 0; i < CameraConstants.DEVICES_SIZE; i++) {
            UpdateInfo info = updates.get(i);
            String name = info.getName();
            String current = info.getCurrentversion();
            String old = (String) PreferencesUtil.get(context,name,"nothing");
            if(old.equals(current)){
                versions.add(i);
            }
        }
        Collections.sort(versions, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2.compareTo(o1);
            }
        });
        // If any saved version differs, every current version is saved before returning true; for
        // example, with DEVICES_SIZE 5 and 4 matches, the result is true.
        if(versions.size()<CameraConstants.DEVICES_SIZE){
            for(int i=0;i<CameraConstants.DEVICES_SIZE;i++){
                    UpdateInfo info=updates.get(i);
                    PreferencesUtil.put(context,info.getName(),info.getCurrentversion());
            }
            return true;
        }
        return  false;

    }

    /**
     * Sends a status request (type 0, id 4, from sender 0) to receiver_id and blocks the calling
     * thread on a semaphore until the handler runs. The handler releases the semaphore on success
     * and on failure, and the method returns null when the reply failed.
     */
    public CommProtocolCmd.statusRequestAck getDeviceStatus(int receiver_id) {
        final Semaphore semp = new Semaphore(0);
        ProtocolService protocolService = ProtocolService.getService();
        CommProtocol.cmdFrame cf = new CommProtocol.cmdFrame();
        cf.body = null;
        cf.cmd_type = 0;
        cf.cmd_id = 4;
        cf.id_receiver = receiver_id;
        cf.id_sender = 0;
        final int receiverId = receiver_id;
        // Cleared first, so a failed request returns null rather than the previous device's
        // status.
        status = null;
        protocolService.requestCmd(cf, new ProtocolService.cmdRequestHandler() {
            @Override
            public int handle(CommProtocol.cmdFrame response, int result) {
                if (result == 1) {
                    status = new CommProtocolCmd.statusRequestAck(response.body);
                    // Only the first successful reply from receiver 1 after setCompare stores the
                    // device identity and starts the network fetch.
                    if (productCode == null && receiverId == 1) {
                        Log.d(TAG, "productcode = " + new String(status.product_code) + "; versioncode = " + new String(status.version_code));
                        productCode = new String(status.product_code);
                        versionCode = new String(status.version_code);
                        serial_number=status.serial_number;
                        bootloader=status.firmware_bootloader;
                        firmware_app=status.firmware_app;
                        Log.i("firmware_app", "handle: "+ status.firmware_app);
                        // Version code "0003" sets the device count to 4 (no bluetooth entry
                        // used); any other code sets it to 5.
                        if(versionCode.equals("0003")){
                            CameraConstants.setDevicesSize(4);
                        }
                        else {
                            CameraConstants.setDevicesSize(5);
                        }
                        Log.d(TAG, "getDeviceDir");
                        getDeviceDir(CameraConstants.FIRMWARE_PREF);
                    }
                } else {
                    Log.d(TAG, "result:" + result);
                }
                // Counted on every callback, whatever the result, so the worker's readiness check
                // depends on the number of replies, not on how many succeeded.
                deviceSize++;
                semp.release();
                return 0;
            }
        }, 10, 300);
        try {
            semp.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Downloads one device's firmware file from the release directory into the app's file path on
     * a worker thread, making up to 4 tries. The caller blocks on a semaphore until the worker
     * finishes and then gets the ftp_success flag; destDir must already be set by getDeviceDir.
     */
    public boolean downloadFirmware(final int deviceId, final Activity activity, FTPService.DownLoadProgressListener listener){
        final Semaphore semaphore = new Semaphore(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String normalFilename = CameraConstants.getServerFirmFile(deviceId);
                ftp_success= false;
                int count=4;
                while (count-->0){
                    // Ends after the first success; otherwise each try uses a fresh FTPService.
                    if(ftp_success){
                        break;
                    }
                    m_ftpService = new FTPService();
                    try {
                        Log.d(TAG, CameraConstants.getServerPath(productCode,versionCode,destDir+File.separator));
                        if(m_ftpService.downloadSingleFile(CameraConstants.getServerPath(productCode,versionCode,destDir+File.separator),CameraConstants.getFilePath(activity.getApplication()),normalFilename,listener)){
                            Thread.sleep(80);
                            ftp_success = true;
                        }else {
                            ftp_success = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                semaphore.release();
            }
        }).start();
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ftp_success;
    }

    public boolean getCompare(){
        return hasCompared;
    }
}
