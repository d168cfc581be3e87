/*
 * Contract each OEM plugin meets so that OEMManager can route actions to it. A plugin answers only
 * the action names added to it, tracks string attributes and reports back through its callback.
 */
package com.zalveno.oem;

import android.content.Context;

import com.zalveno.appbase.ICommCallback;

import java.util.List;

public interface IOEMInterface {

    void addActions(List<String> actions);

    void addAttr(String actions);

    Object getResult(String action, Object params);

    boolean hasAction(String action);

    boolean hasAttr(String action);

    void init(Context context);

    void invoke(String action, Object params, ICommCallback callback);

    void removeAttr(String actions);

    void setCallback(IOEMCallback callback);

}
