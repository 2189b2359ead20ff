/*
 * When the instance ID service reports a token refresh, clears the stored registration token and
 * restarts push registration through the manager.
 */
package com.syvafen.android.gcm;

import com.syvafen.android.util.LogUtil;
import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmIDListenerService extends InstanceIDListenerService {
    private static final String TAG = LogUtil.makeLogTag(GcmIDListenerService.class);

    @Override
    public void onTokenRefresh() {
        GcmManager.resetToken(getApplicationContext());
    }
}
