/*
 * Keeps one session's statistics as a lazily created singleton: start time and last-update time in
 * epoch seconds, plus a list of event entries. Each addEvent appends an entry, updates the end
 * time and saves the whole summary through IData under WrapperController.REC_STATS. finishSession
 * saves once more and drops the singleton, so the next getStats starts a new session.
 */
package com.lannolor.wrapper;

import com.lannolor.agave.IData;

import java.util.Vector;

final class UserStats {

	private Vector _actionLog;
	private long _startTime;
	private long _finishTime;
	
	private static UserStats _stats;
	
	private UserStats() {
		_startTime = System.currentTimeMillis() / 1000;
		_actionLog = new Vector();
		_finishTime = System.currentTimeMillis() / 1000;
	}
	
	static UserStats getStats() {
		if (_stats == null) _stats = new UserStats();
		return _stats;
	}
		
	final void finishSession() {
		_finishTime = System.currentTimeMillis() / 1000;
		new IData(WrapperController.STORE, (byte) 0).save(this.toString(), WrapperController.REC_STATS);
		_stats = null;
	}
	
	final void addEvent(String eventName, int value) {
		// Entries are stored already formatted, e.g. addEvent("buy", 3) stores "buy":3.
		_actionLog.addElement(new StringBuffer().
				append("\"").append(eventName).append("\":").append(value).toString());
		_finishTime = System.currentTimeMillis() / 1000;
		new IData(WrapperController.STORE, (byte) 0).save(this.toString(), WrapperController.REC_STATS);
	}
	
	/** JSON-like summary: start time, finish time and logged events */
	public final String toString() {
		StringBuffer sb = new StringBuffer("{");
		sb.append("\"s\":").append(_startTime);
		sb.append(",\"e\":").append(_finishTime);
		
		if (!_actionLog.isEmpty()) {
			// Each entry is wrapped in braces, e.g. {"s":100,"e":160,"l":[{"buy":3}]}; the l key
			// is left out when no events were logged.
			sb.append(",\"l\":[{").append((String)_actionLog.elementAt(0)).append("}");
			for (int i=1; i < _actionLog.size(); i++) {
				sb.append(",{").append((String)_actionLog.elementAt(i)).append("}");
			}
			sb.append("]");
		}
		sb.append("}");
		return sb.toString();
	}
}
