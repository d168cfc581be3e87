/*
 * Lets an OEM send an action, params and reply callback back.
 */
package com.zalveno.oem;

import com.zalveno.appbase.ICommCallback;

public interface IOEMCallback {
    void oemCall(String action, Object params, ICommCallback callback);
}
