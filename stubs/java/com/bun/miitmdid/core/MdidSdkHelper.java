// Stand-in for the OAID device service (MSA): a device without OAID support, answering each request at once.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    public interface IIdentifierListener {
        void OnSupport(boolean isSupport, String oaid);
    }

    public static void InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        listener.OnSupport(false, null);
    }
}
