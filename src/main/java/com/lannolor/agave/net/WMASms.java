package com.lannolor.agave.net;

import com.lannolor.agave.ISMSConnection;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class WMASms implements ISMSConnection, MessageListener {

    /**
     * Opened by the send worker when null and closed and cleared by it afterwards.
     */
    private MessageConnection _connection = null;

    // the connection whose listener was told of an incoming message
    private MessageConnection _incoming = null;

    private String _message, _number, _address;

    private int _port;

    private ISMSListener _listener;

    /**
     * Runs one send or one receive off the caller's thread, reading the outer fields set just
     * before it starts.
     */
    private final class MessageProcess implements Runnable {

        // 1 = send a message, 2 = receive an incoming message
        private int _action;

        public MessageProcess(int action) {
            this._action = action;
        }

        public final void run() {
            if (_action == 1) {
                boolean exception_raised = false;
                // Stays 1 on success; each catch sets its own code, such as 3 for a security
                // refusal or 4 for an interrupted or timed-out send.
                int result               = 1;

                try {
                    if (_connection == null) {
                        _connection = (MessageConnection)Connector.open(_address);

                        // Set only when this worker opened the connection, not on error, so the
                        // finally block closes only a connection it opened.
                        exception_raised = true;
                    }

                    TextMessage msg = (TextMessage)_connection.newMessage(MessageConnection.TEXT_MESSAGE);

                    msg.setAddress(_address);
                    msg.setPayloadText(_message);
                    _connection.send(msg);
                } catch (SecurityException e) {
                    result = 3;

                    e.toString();
                    e.printStackTrace();
                } catch (InterruptedIOException e) {
                    result = 4;

                    e.toString();
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    result = 5;

                    e.toString();
                    e.printStackTrace();
                } catch (IOException e) {
                    result = 6;

                    e.toString();
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    result = 7;

                    e.toString();
                    e.printStackTrace();
                } catch (Exception e) {
                    result = 2;

                    e.printStackTrace();
                    e.toString();
                } finally {
                    if (exception_raised) {
                        try {
                            _connection.close();
                            _connection = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reported on every path, after the connection is closed.
                _listener.notifySmsSent(result);
            }
            else if (_action == 2) {
                Message msg;

                String payload = null;
                boolean worked = true;

                try {
                    // receive blocks until the message is available; a non-text message yields an
                    // empty payload.
                    if ((msg = _incoming.receive()) instanceof TextMessage) {
                        TextMessage tmsg = (TextMessage)msg;

                        tmsg.getAddress();

                        payload = tmsg.getPayloadText();
                    }
                    else {
                        msg.getAddress();
                        payload = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    worked = false;
                }

                if (worked) {
                    _listener.notifySmsReceived(payload);
                }
                else {
                    // Any failure is reported as the text "error" instead of a payload.
                    _listener.notifySmsReceived("error");
                }
            }
        }
    }

    public WMASms() {

    }

    public final void send(String number, int port, String message) {
        this._number  = number;
        this._message = message;
        this._port    = port;

        String full_number = "sms://" + _number;
        if (port != -1) full_number += ":" + String.valueOf(_port);
        this._address = full_number;

        new Thread(new MessageProcess(1)).start();
    }

    public final void setListener(ISMSListener listener) {
        this._listener = listener;
    }

    /**
     * Called by the WMA implementation when a message arrives; the receive runs on a new thread so
     * this callback returns at once.
     */
    public void notifyIncomingMessage(MessageConnection conn) {
        this._incoming = conn;
        new Thread(new MessageProcess(2)).start();
    }

}
