package calrivio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Static utility methods for text layout, application properties and high scores.
 */
public class GameUtils {

	
	/**
	 * Convenience method. Determines the max number of chars from specified string
	 * that can fit in the given pixel width for the given font.
	 * 
	 * @param str The string in question
	 * @param font The font the string will be rendered in
	 * @param width The max width in pixels of the area to render the string
	 * @return Number of leading chars of the string that fit in the given width
	 */
	public static int charsFitting(String str, Font font, int width) {
		
		// Whole string fits, so no search is needed; this also keeps the division below from
		// running when the string width is zero.
		if (font.stringWidth(str) <= width)
			return str.length();
		
		int strLength = str.length();
		
		// Estimate that rendered string width goes from 0 to font.stringWidth(str)
		// and char count goes from 0 to str.length().
		int approxLengthHits = strLength*width / font.stringWidth(str);
		// The search walks one char at a time from the estimate; once it has moved in one
		// direction and then overshoots, the previous count is the answer, so the loop always
		// ends.
		boolean lengthTooHigh = false;
		boolean lengthTooLow = false;
		while(true) {
			
			// Only reached when the full string is too wide, so the estimate stays below
			// str.length() and the substring end stays in range.
			int textWidth = font.stringWidth(str.substring(0,approxLengthHits));
			
			if (textWidth > width) {
				if (lengthTooLow)
					return approxLengthHits - 1;
				else {
					approxLengthHits--;
					lengthTooHigh = true;
				}
			}
			else if (textWidth < width) {
				if (lengthTooHigh)
					return approxLengthHits;
				else {
					approxLengthHits++;
					lengthTooLow = true;
				}
			}
			else // textWidth == width
				return approxLengthHits;
		}
	}
	
	
	/**
	 * Wraps a text string to the given pixel width limit, generating as many lines
	 * as needed. The string provided to this method is modified: non-printable
	 * characters are removed, tabs are expanded, the space at which a line is broken
	 * is removed, a hyphen is inserted where a word has to be split, and "..." is
	 * inserted when the text is truncated to the max number of lines.
	 * @param text
	 * @param width
	 * @param font
	 * @param maxLines Max number of lines to output. 0 = no limit.
	 * @return Map of line break indexes into the modified string. The first array
	 * element holds the number of lines used, the second holds 0 (start of the first
	 * line); the following elements hold the start index of each further line and the
	 * element after them holds the end index of the text.
	 */
	public static int[] wrapText(StringBuffer text, int width, Font font, int maxLines) {
		int NEW_LINE_ID = 10;
		int TAB_ID = 9;
		int SPACE_ID = 32;
        
        int c = -1;
        boolean truncated = false;
        int lastSpaceIdx = -1;
        
        int[] lineMap;
        if (maxLines > 0)
        	lineMap = new int[maxLines+2];
        else
        	lineMap = new int[1024];
        // Slots 0 and 1 are reserved (line count and start of the first line), so line starts are
        // recorded from slot 2 on.
        lineMap[1] = 0;
        
        StringBuffer renderLine = new StringBuffer();
        // -1 marks "no limit" so the truncation check below can test maxLines > -1.
        if (maxLines == 0) maxLines = -1;
        
        int lineCount = 2;
        int i = 0;
        
        while(true) {

        	if (textIndexSafe(text, i)) {
        		c = text.charAt(i);
        	}
        	else {
        		break;
        	}
                
			// The char is removed in place and i is not advanced, so the next pass reads whatever
			// shifted into position i.
			if ((c < 32) || (c > 126)) { // non-printable character 
				text.deleteCharAt(i);
				if (c == NEW_LINE_ID) {
					// kept in c: the line is broken below
				}
				else if (c == TAB_ID) {
					// A tab becomes two spaces; i moves past only the first, so the second is read
					// next and can serve as a break point.
					text.insert(i, "  ");
					i++;
					continue;
				}
				else {
					continue;
				}
			}
            
            // Explicit newline starts a new line at the current index; the newline itself was
            // already deleted above.
            if (c == NEW_LINE_ID) {
            	lineMap[lineCount++] = i;
                renderLine.delete(0, renderLine.length());
                lastSpaceIdx = -1;
                c = -1;
                // Past the limit the text is cut here, as when a line is broken below.
                if ((maxLines > -1) && (lineCount - 1 > maxLines)) {
                	lineCount--;
                	truncated = true;
                	break;
                }
                continue;
            }
            
        	renderLine.append((char)c);
        	
        	// Line too wide: break at the last space, or split the word with a hyphen
        	if (font.stringWidth(renderLine.toString()) > width) { 

        		if (lastSpaceIdx > -1) {
        			// The space at the break is dropped and scanning resumes from its index, which
        			// is now the first char of the next line.
        			text.deleteCharAt(lastSpaceIdx);
        			i = lastSpaceIdx;
        		}
        		else {
        			// No space on this line: step back onto the char that overflowed, put a hyphen
        			// before it, and start the next line at that char.
        			i--;
        			text.insert(i++, '-');
        		}
        		lineMap[lineCount++] = i;
    			lastSpaceIdx = -1;
        		// Scanning resumes at the new line's start and reads the char that overflowed again,
        		// so the new line is measured from empty.
        		renderLine.delete(0,renderLine.length());
        		
        		// lineCount counts reserved slots too, so lineCount - 1 exceeding maxLines means
        		// one line too many; the extra start is dropped.
        		if ((maxLines > -1) && (lineCount - 1 > maxLines)) {
        			lineCount--;
        			truncated = true;
        			break;
        		}
        		continue;
        	}
        	if (c == SPACE_ID) {
        		lastSpaceIdx = i++;
        		continue;
        	}
        	
        	i++;
        }
        
        if (truncated) {
        	// The ellipsis goes in just before the cut, three chars back from the stop index.
        	text.insert(i-3, "...");
        }
        
        // Subtract the slot reserved for the first line's start, giving the number of recorded
        // lines.
        lineMap[0] = lineCount-1;
        // End index of the text follows the last line start; with no limit, more than 1022 lines
        // would overflow the fixed 1024-slot map.
        lineMap[lineCount] = i;
        return lineMap;
	}
	
	/**
	 * 
	 * @param text
	 * @param index Position being accessed in StringBuffer
	 * @return True if the index is valid
	 */
	private static boolean textIndexSafe(StringBuffer text, int index) {
		return (index >= 0) && (index < text.length());
	}
	
	public static boolean isNotEmpty(String text) {
		if (text != null) {
			return (text.length() > 0);
		}
		return false;
	}
	
	public static String readAppProperty(String key, MIDlet midlet) {
		String propValue = midlet.getAppProperty(key);
		if (propValue == null) {
			System.err.println("Empty property: " + key);
			return "";
		}
		else return propValue;
	}

	/**
	 * Both arrays must hold at least 15 entries; names may be null to load only scores. Defaults
	 * stay in place when the store is missing or unreadable.
	 */
	public static void loadHighScores(String[] names, int[] scores) {
		RecordStore rs = null;
        
        // Set to default scores first.
		for (int i=0; i<15; i++) {
			if (names != null) {
				names[i] = "Anonymous";
			}
			scores[i] = 0;
		}
		
		try {
			rs = RecordStore.openRecordStore("HiScores", false);
			// Only the first record found is read; the store is expected to hold one record with
			// 15 UTF name / int score pairs.
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			byte[] raw = rs.getRecord(re.nextRecordId());
			re.destroy();
			
			ByteArrayInputStream bis = new ByteArrayInputStream(raw);
			DataInputStream dis = new DataInputStream(bis);
			
			for (int i=0; i<15; i++) {
				if (names != null) {
					names[i] = dis.readUTF();
				}
				else {
					dis.readUTF();
				}
				scores[i] = dis.readInt();
			}
			
		}
		catch (RecordStoreNotFoundException rsnfe) {
			/* defaults in place */ 
		}
		catch (RecordStoreException rse) {
			/* defaults in place */
		} 
		catch (IOException ioe) {
			/* defaults in place */
		}
		finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
        
	}
	
	/**
	 * @return True if a new high score was added to the array and saved
	 */
	public static boolean saveHighScore(String name, int score) {
		RecordStore rs = null;
		String[] names = new String[15];
		int[] scores = new int[15];
		boolean saved = false;
		
		// Loading into fresh arrays gives defaults when nothing is stored yet, so the shift below
		// always has 15 entries.
		loadHighScores(names, scores);
		
		try {
			// The store is deleted and rebuilt so it never holds more than the one record that
			// loadHighScores reads.
			RecordStore.deleteRecordStore("HiScores");
		}
		catch (RecordStoreException rse) {
			// Ignored; the store is created again below.
		}
		
		try {
			
			rs = RecordStore.openRecordStore("HiScores", true);

    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(bos);

    		// Insert high score into array in proper position; loop through highest -> lowest
    		for (int i=0; i<15; i++) {
    			// Strict comparison: a score equal to an existing one goes below it, and a score
    			// not above the lowest is not added.
    			if (score > scores[i]) {
    				// Shift lower entries down one place, dropping the last.
    				for (int j=15 - 1; j>i; j--) {
    					names[j] = names[j-1];
    					scores[j] = scores[j-1];
    				}
    				names[i] = name;
    				scores[i] = score;
    				saved = true;
    				break;
    			}
    		}
    		
    		for (int i=0; i<15; i++) {
    			dos.writeUTF(names[i]);
    			dos.writeInt(scores[i]);
    		}
            
            byte[] buffer = bos.toByteArray();

           	rs.addRecord(buffer, 0, buffer.length);
            
		}
		catch (RecordStoreNotFoundException rsnfe) {
			/* hiscores not saved this time */ 
			saved = false;
		}
		catch (RecordStoreException rse) {
			saved = false;
		} 
		catch (IOException ioe) {
			saved = false;
		}
		finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
		
		return saved;
		
	}

}
