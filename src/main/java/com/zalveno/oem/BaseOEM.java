/*
 * Base for OEM plugins. It keeps two string sets: the actions a plugin answers, filled by
 * addActions and checked by hasAction, and the attributes OEMManager adds and removes. getResult
 * returns null unless a subclass overrides it, and init and invoke are left to subclasses.
 */
package com.zalveno.oem;

import java.util.HashSet;
import java.util.List;

public abstract class BaseOEM implements IOEMInterface {

    private HashSet<String> attrs = new HashSet<>();
    protected HashSet<String> actionSet = new HashSet<>();
    protected IOEMCallback callback;

    @Override
    public void addActions(List<String> actions) {
        actionSet.addAll(actions);
    }

    @Override
    public void addAttr(String attr) {
        attrs.add(attr);
    }

    @Override
    public Object getResult(String action, Object params) {
        return null;
    }

    @Override
    public boolean hasAction(String action) {
        return actionSet.contains(action);
    }

    @Override
    public boolean hasAttr(String action) {
        return attrs.contains(action);
    }

    @Override
    public void removeAttr(String action) {
        attrs.remove(action);
    }

    @Override
    public void setCallback(IOEMCallback callback) {
        this.callback = callback;
    }
}
