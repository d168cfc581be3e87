package com.zalveno.appbase.prj.bmtv.app;

import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;

/**
 * Chains registration, then token, then login, and reports the overall outcome once through
 * callback.onResult.
 */
class Bmtv$1 extends Bmtv.CallbackAdapter {
    Bmtv.Callback callback;
    Bmtv bmtv;

    Bmtv$1(Bmtv bmtv, Bmtv.Callback callback) {
        this.bmtv = bmtv;
        this.callback = callback;
    }

    @Override
    public void onToken(boolean success, TVGetTokenData data) {
        super.onToken(success, data);

        if (success) {
            // Passing this keeps the chain going, so the login result arrives in onLogin below.
            bmtv.login(this);
        } else {
            // A failed step ends the chain. Later steps are never requested.
            if (callback != null) callback.onResult(false);
        }
    }

    @Override
    public void onRegistration(boolean success, TVRegistrationData data) {
        super.onRegistration(success, data);

        if (success) {
            bmtv.getToken(this);
        } else {
            if (callback != null) callback.onResult(false);
        }
    }

    @Override
    public void onLogin(boolean success, TVLoginData data) {
        super.onLogin(success, data);
        // Login is the last step, so its success is the success of the whole sequence.
        if (callback != null) callback.onResult(success);
    }
}
