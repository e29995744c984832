/*
 * Parses and rebuilds a Vorbis-style comment block: a little-endian 4-byte length and the UTF-8
 * vendor string, a 4-byte entry count, then one length-prefixed UTF-8 "FIELD=value" string per
 * entry. The constructor decodes the bytes into the vendor string and an ordered vector of
 * two-element {field, value} arrays. Every lookup scans that vector linearly with a case-sensitive
 * field match, and duplicate fields are allowed. getBytes writes the same layout back into a
 * buffer sized by getLength, so both methods must count exactly the same bytes.
 */
package com.valnetia.jmdc.vorbis;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public class CommentHeader {
    
    /**
     * Every length and count prefix in the block is a 4-byte int.
     */
    private static final int LENGTH_FIELD_SIZE = 4;
    
    /**
     * Lookups compare field names with equals, so these names only match entries stored in the
     * same upper case.
     */
    public static final String TITLE = "TITLE";
    public static final String VERSION = "VERSION";
    public static final String ALBUM = "ALBUM";
    public static final String TRACKNUMBER = "TRACKNUMBER";
    public static final String ARTIST = "ARTIST";
    public static final String PERFORMER = "PERFORMER";
    public static final String COPYRIGHT = "COPYRIGHT";
    public static final String LICENSE = "LICENSE";
    public static final String ORGANIZATION = "ORGANIZATION";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String GENRE = "GENRE";
    public static final String DATE = "DATE";
    public static final String LOCATION = "LOCATION";
    public static final String CONTACT = "CONTACT";
    public static final String ISRC = "ISRC";
    
    private String vendorString;
    /**
     * Holds String[2] {field, value} entries in header order; the index of an entry is the
     * position used by get, getValue and set.
     */
    protected Vector comments = new Vector();
    private String[] tag = new String[2];
        
    /**
     * Expects data to start at the vendor length field. For example, with a vendor length of 5 the
     * vendor text is bytes 4 to 8 and the comment count is read at byte 9.
     */
    private void parseHeader(byte[] data) {
        
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(0);
        int vendorLength = buffer.getInt();
        try {
            vendorString = new String(data, LENGTH_FIELD_SIZE, vendorLength, "UTF-8");
        }
        catch (UnsupportedEncodingException uce) {
            uce.printStackTrace();
        }
        // new String does not move the buffer, so the position is set past the vendor text by hand
        // before reading the count.
        buffer.position(LENGTH_FIELD_SIZE + vendorLength);
        int commentListLength = buffer.getInt();
        String comment;
        int commentLength = 0;
        for (int i = 0; i < commentListLength; i++) {
            commentLength = buffer.getInt();
            try {
                // After getInt the buffer position points at the first byte of this comment's
                // text.
                comment = new String(data, buffer.position(), commentLength, "UTF-8");
                // A fresh array is needed for each comment because the vector keeps the reference;
                // reusing one array would make every entry show the last comment.
                tag = new String[2];
                // Splits at the first '=', so "ARTIST=A=B" gives field "ARTIST" and value "A=B"; a
                // comment with no '=' makes substring throw StringIndexOutOfBoundsException, which
                // is not caught here.
                tag[0] = comment.substring(0, comment.indexOf("="));
                tag[1] = comment.substring(comment.indexOf("=") + 1);
                comments.add(tag);
            }
            catch (UnsupportedEncodingException uce) {
                uce.printStackTrace();
            }
            // Skips the comment bytes just decoded so the next getInt reads the next length
            // prefix.
            buffer.position(buffer.position() + commentLength);
        }	
    }
    
    public CommentHeader(byte[] data) {
        parseHeader(data);
    }
    
    // odd but i need to be 100% sure this is in utf-8
    private String toUTF8 (String text) {
        // The encoded buffer's backing array can be longer than its content, so only the bytes up
        // to limit are decoded.
        Charset cs = Charset.forName ("UTF-8");
        ByteBuffer bb = cs.encode(text);
 	String data = null;
        try {
            data = new String (bb.array(), 0, bb.limit(), "UTF-8") ;
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Returns the index of the first entry at or after offset whose field equals the given one, or
     * -1 when offset is out of range or nothing matches.
     */
    public int indexOf(String field, int offset) {
        String [] comment;
        if (offset >= comments.size() || offset < 0) return -1;
        else {
            for (int i = offset; i < comments.size(); i++) {
                comment = (String []) comments.get(i);
                if (comment[0].equals(field)) return i;			
            }
        }
        return -1;
    }
    
    /**
     * Restarts the search one past each hit. With entries [ARTIST, TITLE, ARTIST], count("ARTIST")
     * finds 0, then 2, then -1 from offset 3, and returns 2.
     */
    public int count(String field) {
        int offset = 0; int i = 0;
        while ((offset = indexOf(field, offset)) > -1) {
            i++;
            offset++;
        }
        return i;
    }
    
    public int count() {
        return comments.size();
    }
    
    public boolean exists(String field) {
        return count(field) > 0;
    }
    
    /**
     * Inserts before the first existing entry of the same field, so [TITLE=a, ARTIST=b] plus
     * ARTIST=c becomes [TITLE=a, ARTIST=c, ARTIST=b]; a new field is appended at the end.
     */
    public void add(String field, String value) {
        int index = indexOf(field, 0);
        comments.add(index == -1 ? comments.size() : index, new String[] { field, toUTF8(value) });
    }
    
    /**
     * Replaces the value when the field occurs exactly once and adds it when absent; with two or
     * more occurrences nothing changes.
     */
    public void set(String field, String value) {
        int fieldCount = count(field);
        
        if (fieldCount == 1) {
            comments.set(indexOf(field, 0), new String[] { field, toUTF8(value) });
        }
        else if (fieldCount == 0) {
            add(field, value);
        }
    }
        
    /**
     * Overwrites whatever entry is at position, even one with a different field; an out-of-range
     * position makes Vector.set throw.
     */
    public void set(String field, String value, int position) {
        comments.set(position, new String[] { field, toUTF8(value) });
    }
    
    /**
     * Rebuilds the entry in the same "FIELD=value" form that getBytes writes.
     */
    public String get(int position) {
        String [] value = (String []) comments.get(position);
        return value[0] + "=" + value[1];
    }
    
    /**
     * Returns the first value for the field, or null when it is absent.
     */
    public String getValue(String field) {
        String [] value;
        if (exists(field)) {
            value = (String []) comments.get(indexOf(field, 0));
            return value[1];
        }
        else return null;
    }
    
    public String getValue(int position) {
        String [] value = (String []) comments.get(position);
        return value[1];
    }
    
    public Enumeration values(String field) {
        return new ValueEnumerator(field);
    }
    
    /**
     * Walks the live vector, so entries added after the current offset during iteration are also
     * returned.
     */
    class ValueEnumerator implements Enumeration {
        private int enumerationOffset = 0;
        private String enumerationField;
        
        public ValueEnumerator(String field) {
            enumerationField = field;
        }
        
        public boolean hasMoreElements() {
            return indexOf(enumerationField, enumerationOffset) > -1;
        }
        
        public Object nextElement() {
            int index = indexOf(enumerationField, enumerationOffset);
            if (index == -1) throw new NoSuchElementException("Last element has been reached.");
            // Resuming one past the hit keeps the same entry from being returned twice.
            enumerationOffset = index + 1;
            return ((String [])comments.get(index))[1];
        }
    }
    
    public Enumeration fields() {
        return new FieldEnumerator();
    }
    
    /**
     * Takes a snapshot of the distinct field names when created; the Hashtable gives them in no
     * set order, and later changes to the comments are not seen.
     */
    class FieldEnumerator implements Enumeration {
        private Hashtable hash = new Hashtable();
        private Enumeration hashEnum;
        
        public FieldEnumerator() {		
            Enumeration e = comments.elements();
            while (e.hasMoreElements()) {
                String [] comment = (String []) e.nextElement();
                hash.put(comment[0], comment[0]);
            }
            hashEnum = hash.keys();
        }
        
        public boolean hasMoreElements() {
            return hashEnum.hasMoreElements();
        }
        
        public Object nextElement() {
            return hashEnum.nextElement();
        }
    }
    
    public String getVendorString() {
        return vendorString;
    }
    
    public void setVendorString(String vendor) {
        vendorString = toUTF8(vendor);
    }
    
    /**
     * With vendor "abc" and one entry "A=b", the size is 4 + 3 + 4 + (4 + 3) = 18 bytes.
     */
    public int getLength() {
	int size = 0;
	size += LENGTH_FIELD_SIZE; //size of vendor field length indicator
	size += vendorString.getBytes(Charset.forName("UTF-8")).length;
	size += LENGTH_FIELD_SIZE; //size of comment list length indicator
        Enumeration e = comments.elements();
        while (e.hasMoreElements()) {
            size += LENGTH_FIELD_SIZE; //size of comment string length indicator
            String [] comment = (String []) e.nextElement();
            size += (comment[0] + "=" + comment[1]).getBytes(Charset.forName("UTF-8")).length; 
        }
	return size;
    }
    
    public byte[] getBytes() {
	// The buffer is exactly getLength bytes, so any difference between the two encodings would
	// overflow it or leave trailing zeros.
	ByteBuffer buffer = ByteBuffer.allocate(getLength());
	buffer.order(ByteOrder.LITTLE_ENDIAN);
	buffer.putInt(vendorString.getBytes(Charset.forName("UTF-8")).length);
	buffer.put(vendorString.getBytes(Charset.forName("UTF-8")));
	// The count is the vector size, matching the one entry per element written by the loop below.
	buffer.putInt(comments.size());
        Enumeration e = comments.elements(); 
        while (e.hasMoreElements()) {
            String [] commentArray = (String []) e.nextElement();
            try {
                String comment = commentArray[0] + "=" + commentArray[1];
                buffer.putInt(comment.getBytes("UTF-8").length);
                buffer.put(comment.getBytes("UTF-8"));
            }
            catch (UnsupportedEncodingException e1) {
               e1.printStackTrace();
            }
        }
        return buffer.array();
    }
    
    public String toString() {
        String output = "vendor string: " + vendorString + "\n";
        // One line per entry, with no newline after the last one.
        for (int i = 0; i < comments.size(); i++) {
            output += "   comment[" + i + "]: " + ((String [])comments.get(i))[0] + "=" + ((String [])comments.get(i))[1] + (i == (comments.size() - 1) ? "" : "\n");
        }
        return output;
    }
}
