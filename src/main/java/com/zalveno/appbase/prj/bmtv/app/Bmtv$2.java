package com.zalveno.appbase.prj.bmtv.app;

import com.zalveno.appbase.IProtocol;

/**
 * Once the chain succeeds, it runs the pending protocol. If the chain fails, it reports that
 * protocol as failed without sending it.
 */
class Bmtv$2 extends Bmtv.CallbackAdapter {
    IProtocol protocol;
    Bmtv bmtv;

    Bmtv$2(Bmtv bmtv, IProtocol protocol) {
        this.bmtv = bmtv;
        this.protocol = protocol;
    }

    @Override
    public void onResult(boolean success) {
        super.onResult(success);

        if (success) {
            protocol.execute(bmtv.handler);
        } else {
            // Goes through Bmtv's failure dispatch, so the protocol's own callback tag receives
            // success=false.
            bmtv.onProtocolFailed(protocol);
        }
    }
}
