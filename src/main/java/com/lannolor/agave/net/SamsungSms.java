package com.lannolor.agave.net;

import com.samsung.util.SM;
import com.samsung.util.SMS;
import com.lannolor.agave.ISMSConnection;

public class SamsungSms implements ISMSConnection, Runnable {

    private ISMSListener _listener;

    private String _message, _address;

    private Exception _exception;

    public SamsungSms() {

    }

    public final void send(String number, int port, String message) {
        this._message = message;

        String full_number = "sms://" + number;
        if (port != -1) full_number += ":" + String.valueOf(port);
        this._address = full_number;

        // Cleared so an error from an earlier send is not kept.
        _exception = null;

        new Thread(this).start();
    }

    public final void setListener(ISMSListener listener) {
        this._listener = listener;
    }

    public void run() {
        boolean result = false;
        SM sm = new SM();

        try {
            sm.setData(_message);
            sm.setDestAddress(_address);
            SMS.send(sm);

            result = true;
        } catch (Exception e) {
            this._exception = e;
        }

        // 1: sent, 2: sending failed
        if (result)
            _listener.notifySmsSent(1);
        else {
            _exception.toString();
            _listener.notifySmsSent(2);
        }
    }

}
