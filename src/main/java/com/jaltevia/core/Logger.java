/*
 * Prints log lines to standard output, always for errors but for general logs only when
 * KarmaSDK.isLog is set; messages over 4000 characters go through logLong in numbered chunks.
 */
package com.jaltevia.core;

public abstract class Logger
{
	public static void logError(Object message)
	{
		String msg = String.valueOf(message);
		if (msg.length() > 4000) 
		{
			logLong("Jaltevia: 异常续", msg);
		}
		else
		{
			System.out.println("Jaltevia: 异常 - " + msg);
		}
	}
	
	public static void log(Object tag, Object message)
	{
		if(KarmaSDK.isLog)
		{
			String msg = String.valueOf(message);
			if (msg.length() > 4000) 
			{
				logLong("Jaltevia: " + tag + "续", msg);
			}
			else
			{
				System.out.println("Jaltevia: " + tag + " - " + message);
			}
		}
	}
	
	/**
	 * 在控制台中输出过长的字符串
	 * @param tag
	 * @param msg
	 */
	public static void logLong(String tag, String msg)
	{
		msg = msg.trim();
	    int index = 0;
	    int maxLength = 4000;
	    String sub;
	    while (index < msg.length()) 
	    {
	        if (msg.length() <= index + maxLength) 
	        {
	            sub = msg.substring(index);
	        }
	        else 
	        {
	            sub = msg.substring(index, index+maxLength);
	        }
	        index += maxLength;
	        
	        // index has already advanced, so chunks are numbered from 1: a trimmed 9,000-character
	        // message prints chunks 1, 2 and 3 of 4,000, 4,000 and 1,000 characters.
	        int subIndex = index/maxLength;
			System.out.println(tag + String.valueOf(subIndex) + "-" + sub);
	    }
	}
}
