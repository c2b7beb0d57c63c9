/*
 * Holds a long flag that Script_DateSetListener sets to 1 after writing a date; it starts at 0.
 */
package de.galralor.androclass.script;

public class Semaphore {
	
	public long lock = 0;
}
