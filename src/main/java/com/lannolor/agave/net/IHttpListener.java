/*
 * Receives an HTTP request's outcome as a status code with text, and download progress as bytes
 * read out of a total.
 */
package com.lannolor.agave.net;

public interface IHttpListener {

	public void notifyHttpResponse(int status, String response);
	public void dataDownloaded(int bytes_read, int total);
}
