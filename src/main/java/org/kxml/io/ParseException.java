/*
 * IOException whose message gets " @row:column" appended, with "ParseException" used when the
 * message is null. It keeps a chained exception, whose trace printStackTrace prints after its own.
 */
package org.kxml.io;

import java.io.IOException;

public class ParseException extends IOException {
    private Exception chained;



    public ParseException(String message, Exception chained, int row, int column) {
        super((message == null ? "ParseException" : message) + " @" + row + ":" + column);
        this.chained = chained;
    }
    
    
    public void printStackTrace() {
    	super.printStackTrace();
		if (chained != null) chained.printStackTrace();
	}
}
