/*
 * Widens signed Java integers to their unsigned values by masking off sign-extended bits, so byte
 * -1 becomes 255.
 */
package com.obrabex.libs.common.util;

public class UnsignedUtil {
	public static long toUnsignedInt( int x )
    {
        return (( (long) x ) & 0xffffffffL );
    }
    
    public static int toUnsignedShort( short x )
    {
        return ( ((int) x) & 0xffff );
    }
    
    public static int toUnsignedByte( byte x )
    {
        return ( ((int) x) & 0xff );
    }
}
