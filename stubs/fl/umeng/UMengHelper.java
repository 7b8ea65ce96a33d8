// Stand-in for the UMeng Flutter plugin's helper: hands pre-initialisation on to the UMeng SDK.
package fl.umeng;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class UMengHelper {
    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.preInit(context, appKey, channel);
    }
}
