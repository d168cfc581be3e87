/*
 * Logging entry points whose debug and info calls discard tag and message.
 */
package com.zalveno.tvui.utils;

public class Log 
{
   public static void debug(java.lang.String tag, java.lang.String message)
   {}
   
   public static void info(java.lang.String tag, java.lang.String message)
   {}
}
