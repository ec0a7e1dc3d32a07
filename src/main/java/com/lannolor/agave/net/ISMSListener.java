/*
 * Receives a numeric status for each SMS send attempt and the text of each incoming message.
 */
package com.lannolor.agave.net;

public interface ISMSListener {

    public void notifySmsSent(int status);
    public void notifySmsReceived(String message);
}
