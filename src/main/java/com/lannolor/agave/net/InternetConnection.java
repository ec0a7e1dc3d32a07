/*
 * Sends one HTTP request on a background thread and reports the outcome to an IHttpListener. send
 * joins each of two Hashtables into key=value pairs separated by "&", stores the strings in fields
 * and starts a thread on run. run picks the URL and method, applies headers queued by setProperty,
 * writes a body when one is due, then readData reports status 1 with the body text or 3 for a
 * non-OK code; failures report 2. The listener and headers must be set before send, since the
 * worker uses them without checks.
 */
package com.lannolor.agave.net;

import com.lannolor.agave.menu.Row;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class InternetConnection implements Runnable {

    /**
     * _data holds the pairs from the first map and _additionalData those from the second; run
     * reads both and clears them once the body is written.
     */
    private String _url, _data, _additionalData;

    private Thread _thread;

    private IHttpListener _listener;

    /**
     * Each element is a two-entry String array of header name and value, applied in insertion
     * order.
     */
    private Vector _properties;

    private Exception _exception;

    /**
     * _dataSentSize counts body bytes written, and is set to 1 when no body is written.
     */
    private int _method, _dataSentSize;

    // method: 1 = GET, 2 = POST
    public InternetConnection(String url, int method) throws IllegalArgumentException {
        if (method != 1 && method != 2)
            throw new IllegalArgumentException("Connection type not supported. Use either GET or POST.");

        _thread = null;

        _url    = url;
        _method = method;

        _properties = new Vector();
    }

    /**
     * Values are appended through toString without escaping, and pairs follow Hashtable
     * enumeration order, so {a=1, b=2} may give "a=1&b=2" or "b=2&a=1".
     */
    public final void send(Hashtable systemData, Hashtable customData) {
        StringBuffer send = new StringBuffer("");
        if (systemData != null && systemData.size() > 0) {
            Enumeration allKeys = systemData.keys();

            while (allKeys.hasMoreElements()) {
                String key = allKeys.nextElement().toString();
                send.append(key).append("=").append(systemData.get(key).toString());

                if (allKeys.hasMoreElements())
                    send.append("&");
            }

            _data = send.toString();
        }
        else _data = null;

        if (customData != null && customData.size() > 0) {
            Enumeration allKeys = customData.keys();
            send = new StringBuffer("");

            while (allKeys.hasMoreElements()) {
                String key = allKeys.nextElement().toString();
                send.append(key).append("=").append(customData.get(key).toString());

                if (allKeys.hasMoreElements())
                    send.append("&");
            }

            _additionalData = send.toString();

            if (!useGET())
                Row.UTF8Encode(_additionalData);
        }
        else _additionalData = null;

        _dataSentSize = 0;

        // Each call starts a new thread over the shared fields, so a second send before the first
        // thread has used them replaces that data.
        _thread = new Thread(this);
        _thread.start();
    }

    public final void setListener(IHttpListener listener) {
        this._listener = listener;
    }

    public final void setProperty(String key, String value) {
        String[] params = new String[2];

        params[0] = key;
        params[1] = value;

        _properties.addElement(params);
    }

    public final void run() {
        String send = _data;

        boolean error_happened = false;
        HttpConnection hc = null;

        try {

            // System data goes into the query string when custom data exists or in GET mode; for
            // example, GET with system data only requests url?data and writes nothing.
            if (send != null && send.length() > 0 && (_additionalData != null || useGET())) {
                hc = (HttpConnection)Connector.open(_url + "?" + send, Connector.READ_WRITE, true);

                if (_additionalData != null)
                    hc.setRequestMethod(HttpConnection.POST);
                else hc.setRequestMethod(HttpConnection.GET);
            }
            else {
                // Reached with no system data, or in POST mode without custom data; the method is
                // POST here even when GET was chosen.
                hc = (HttpConnection)Connector.open(_url, Connector.READ_WRITE, true);
                hc.setRequestMethod(HttpConnection.POST);
            }

            setAttributes(hc);

            // POST without custom data sends the system data as the body; otherwise custom data,
            // when present, is the body.
            if (_method == 2 && _additionalData == null)
                writeData(hc, send);
            else if (_additionalData != null)
                writeData(hc, _additionalData);
            else
                _dataSentSize = 1;

            _data = null;
            _additionalData = null;

            readData(hc);
            Thread.sleep(500);
        } catch (SecurityException e) {
            error_happened = true;

            _exception = e;
            e.printStackTrace();
        } catch (IOException e) {
            error_happened = true;

            _exception = e;
            e.printStackTrace();
        } catch (Exception e) {
            error_happened = true;

            _exception = e;
            e.printStackTrace();
        } finally {
            if (hc != null) {
                try {
                    hc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (error_happened) {
            // 2: network error
            _listener.notifyHttpResponse(2, _exception.toString());
        }
    }

    /**
     * Encodes the text with Row.UTF8Encode and writes it one byte at a time, counting each byte in
     * _dataSentSize.
     */
    private void writeData(HttpConnection hc, String send) throws IOException {
        DataOutputStream output = hc.openDataOutputStream();

        byte[] data = Row.UTF8Encode(send);

        for (int i = 0; i < data.length; i++, _dataSentSize++) {
            output.write(data[i]);
        }

        if (output != null)
            output.close();
    }

    private void readData(HttpConnection hc) throws IOException {
        int httpStatusCode = hc.getResponseCode();

        switch (httpStatusCode) {
            case HttpConnection.HTTP_OK:
                DataInputStream is = hc.openDataInputStream();

                byte data[];
                int length;

                length = (int)hc.getLength();
                if (length > 0) {
                    int chunk = 0, total_chunk = 0;

                    data = new byte[length];
                    // Fills the buffer across several reads, reporting progress after each; a
                    // 1000-byte body read as 400 then 600 reports 400 of 1000, then 1000 of 1000.
                    while (total_chunk != length && chunk != -1) {
                        chunk = is.read(data, total_chunk, length - total_chunk);
                        total_chunk += chunk;

                        _listener.dataDownloaded(total_chunk, length);
                    }
                }
                else {
                    // Used when getLength returns 0 or -1 for an unknown length; reads byte by
                    // byte to end of stream and reports progress once, as 100 of 100.
                    ByteArrayOutputStream  baos = new ByteArrayOutputStream();
                    int ch;

                    while ((ch = is.read()) != -1) {
                        baos.write(ch);
                    }

                    _listener.dataDownloaded(100, 100);

                    data = baos.toByteArray();
                    try { baos.close(); } catch (Throwable e) { e.printStackTrace(); }
                }

                String textData = new String(data, "UTF-8");

                if (is != null) is.close();

                // 1: response received
                _listener.notifyHttpResponse(1, textData);
                break;
            // Any other code, redirects included, skips reading the body.
            default:
                // 3: server answered with a non-OK status
                _listener.notifyHttpResponse(3, "");
        }
    }

    /**
     * Runs before any output stream is opened, since an HttpConnection accepts request properties
     * only while still in setup state.
     */
    private void setAttributes(HttpConnection hc) throws IOException {
        for (int i = 0; i < _properties.size(); i++) {
            String[] params = (String[])_properties.elementAt(i);

            hc.setRequestProperty(params[0], params[1]);
        }
    }

    private boolean useGET() {
        if (_method == 1)
            return true;
        else return false;
    }
}
