package utils.sys;

import android.os.Build;

/** Facts about the phone's processor. */
public class SysInfoUtil {

    /** True when the device's primary ABI is an Intel one (x86 or x86_64), which the app doesn't support. */
    public static boolean IsIntelArchitecture() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
        return abi != null && abi.toLowerCase().startsWith("x86");
    }
}
