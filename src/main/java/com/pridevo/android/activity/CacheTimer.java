/*
 * Keeps three independent expiry timers, numbered 1 to 3, in static fields shared by the whole
 * process. start records a duration and the current time, isExpired compares them against the
 * clock, and reset clears a slot. Any other id is ignored by start and reset, and reads as
 * inactive and unexpired.
 */
package com.pridevo.android.activity;

public class CacheTimer {
	
	private static CacheTimer instance = null;
	
	// timers start out inactive
	public static boolean active1 = false;
	public static boolean active2 = false;
	public static boolean active3 = false;
	
	public static long startTime1 = 0;
	public static long startTime2 = 0;
	public static long startTime3 = 0;
	
	public static long duration1 = 0;
	public static long duration2 = 0;
	public static long duration3 = 0;

	
	public static CacheTimer getInstance() {
		if (instance == null)
			return null;
		return instance;
	}
	
	
	/**
	 * Restarting a timer that is already active overwrites its start time and duration.
	 */
	public static void start(long time, int timerId) {
		switch (timerId) {
			case 1: {
				active1 = true;
				duration1 = time;
				startTime1 = System.currentTimeMillis();
				break;
			} case 2: {
				active2 = true;
				duration2 = time;
				startTime2 = System.currentTimeMillis();
				break;
			} case 3: {
				active3 = true;
				duration3 = time;
				startTime3 = System.currentTimeMillis();
				break;
			}
			default: { }
		}
	}
	
	
	public static boolean isActive(int timerId) {
		switch (timerId) {
			case 1: {
				return active1;
			} case 2: {
				return active2;
			} case 3: {
				return active3;
			}
			default: { }
		}
		return false;
	}
	
	
	/**
	 * Expired only once start plus duration is strictly before now; e.g. started at 1000 ms with
	 * duration 500, the timer reads expired from 1501 ms on. An inactive slot never reads as
	 * expired.
	 */
	public static boolean isExpired(int timerId) {
		if (isActive(timerId)) {
			switch (timerId) {
				case 1: {
					if ((startTime1 + duration1) < System.currentTimeMillis()) 
						return true;
					break;
				} case 2: {
					if ((startTime2 + duration2) < System.currentTimeMillis()) 
						return true;
					break;
				} case 3: {
					if ((startTime3 + duration3) < System.currentTimeMillis()) 
						return true;
					break;
				}
				default: { }
			}
		}
		return false;
	}
	
	
	public static void reset(int timerId) {
		switch (timerId) {
			case 1: {
				active1 = false;
				duration1 = 0;
				startTime1 = 0;
				break;
			} case 2: {
				active2 = false;
				duration2 = 0;
				startTime2 = 0;
				break;
			} case 3: {
				active3 = false;
				duration3 = 0;
				startTime3 = 0;
				break;
			}
			default: { }
		}
	}
}
