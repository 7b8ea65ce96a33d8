// Stand-in for the ad SDK's global settings (an ad service): keeps the conversion-optimisation
// fields it is given.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public class GlobalSetting {
    private static final Map<String, Boolean> convOptimizeInfo = new HashMap<>();

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        convOptimizeInfo.putAll(info);
    }

    public static Map<String, Boolean> getConvOptimizeInfo() {
        return new HashMap<>(convOptimizeInfo);
    }
}
