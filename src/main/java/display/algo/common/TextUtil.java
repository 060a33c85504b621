/*
 * Static helpers: MD5 digests, little-endian conversion between numbers and bytes, hex and
 * unicode-escape formatting of text, lenient number parsing, empty checks, and a lookup of which
 * chars GBK can encode. The digest and the 100-byte buffer are single static objects that every
 * call reuses, so each call overwrites the state the previous call left. The GBK table stays null
 * until initDistributedCache builds it, and closeGbk drops it again.
 */
package display.algo.common;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.hadoop.conf.Configuration;

public class TextUtil {
	/**
	 * Reset at the start of each md5 call so that bytes from an earlier call are not folded into
	 * the next digest.
	 */
	private static MessageDigest messageDigest;
    /**
     * Shared little-endian scratch buffer; the toByteArray methods return its whole 100-byte
     * backing array with the value in the first bytes, and the next call overwrites it.
     */
    private static ByteBuffer lebb;
	private static byte[] gbkUcs;


	static{
		try {
			messageDigest = MessageDigest.getInstance("md5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		
        lebb = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        gbkUcs = null;   
	}
	
	public static byte[] md5(byte[] buf, int offset, int len){
		messageDigest.reset();
		messageDigest.update(buf, offset, len);
		return messageDigest.digest();
	}
	public static byte[] md5(byte[] buf){
		messageDigest.reset();
		messageDigest.update(buf, 0, buf.length);
		return messageDigest.digest();
	}
	
	public static void initDistributedCache(Configuration conf)throws Exception{
		// One byte per char: non-zero where the GBK charset can encode it.
		CharsetEncoder gbk = Charset.forName("GBK").newEncoder();
		// One entry per char value from 0 to 0xFFFF, so every char indexes the table directly.
		byte[] table = new byte[0x10000];
		for (int c = 0; c < table.length; ++c)
			table[c] = (byte) (gbk.canEncode((char) c) ? 1 : 0);
		gbkUcs = table;
	}


    public static byte[] toByteArray(int value) {
   		lebb.clear();
  	    lebb.putInt(value);
        return lebb.array();
    }
    
    public static byte[] toByteArray(long value) {
    	lebb.clear();
        lebb.putLong(value);
        return lebb.array();
    }
    
    public static byte[] toByteArray(float value) {
    	lebb.clear();
        lebb.putFloat(value);
        return lebb.array();
    }
    
    public static byte[] toByteArray(double value) {
    	lebb.clear();
        lebb.putDouble(value);
        return lebb.array();
    }
    
    /**
     * Marks position 0, writes the input, resets to 0 and reads the first eight bytes as a
     * little-endian long; input longer than 100 bytes overflows the buffer.
     */
    public static long toLong(byte[] bytes) {
    	lebb.clear();
    	lebb.mark();
    	lebb.put(bytes);
    	lebb.reset();
    	return lebb.getLong();	
    }
    
    public static long toLong(byte[] bytes, int offset, int length) {
    	lebb.clear();
    	lebb.mark();
    	lebb.put(bytes, offset, length);
    	lebb.reset();
    	return lebb.getLong();	
    }
    
    
    public static String toHex(byte[] bytes) {
        char[] hexTable = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        char[] hexChars = new char[bytes.length * 2];
        for ( int i = 0; i < bytes.length; i++ ) {
            // Masking turns a negative byte such as -81 into 175; 175/16 = 10 and 175%16 = 15 give
            // "AF".
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexTable[v / 16];
            hexChars[i * 2 + 1] = hexTable[v % 16];
        }
        return new String( hexChars );
    }
    
    public static void closeGbk() throws IOException{
    	gbkUcs = null;
    }
    
    /**
     * Chars below 0x100 count as GBK without a lookup; for any other char, initDistributedCache
     * must have run, because the table is read directly.
     */
    public static boolean isGbkChar(char c){
    	return  (c< 0x100? true: (c >= gbkUcs.length? false : gbkUcs[c] != 0)); 
    }

    /**
     * Returns v when s is null or not a valid int; for example, parseInt("12x", 0) gives 0.
     */
    public static int parseInt(String s, int v){
    	int result = v; 
    	try{
    		result = Integer.parseInt(s);
    	}catch(Exception e){
    		result = v;
    	}
    	return result;
    }
    
	public static long parseLong(String s, long v){
    	long result = v; 
    	try{
    		result = Long.parseLong(s);
    	}catch(Exception e){
    		result = v;
    	}
    	return result;		
	}
	
	public static boolean isEmpty(String str)
	{
		if (str == null)
			return true;
		
		if (str.equals(""))
			return true;
		
		return false;
	}
	
	public static boolean isEmpty(String[] arr)
	{
		if (arr == null || arr.length == 0)
			return true;
		
		return false;
	}
	
	/**
	 * Chars up to 0xFF are copied as they are; a higher char becomes a backslash, the letter u and
	 * four uppercase hex digits, high byte first and each byte padded to two digits, so 0x0100
	 * ends in "0100".
	 */
	public static String convert2unicode(String str){
		StringBuffer sb = new StringBuffer(1000);
		sb.setLength(0);
		for (int i=0;i<str.length();i++){
			char c = str.charAt(i);
			if (c>0xff){
				sb.append("\\u");
				int j = (c >>> 8);
				String tmp = Integer.toHexString(j).toUpperCase();
				if (tmp.length() == 1) sb.append("0");
				sb.append(tmp);
				j = (c & 0xff);
				tmp = Integer.toHexString(j).toUpperCase();
				if (tmp.length() == 1) sb.append("0");
				sb.append(tmp);
			}
			else{
				sb.append(c);
			}
		}
		return new String(sb);
	}

}
