package de.galralor.androclass_d.main;

/**
 * Adds nothing to Main_Base; ME reads selectedTerm through this class.
 */
public class Main extends Main_Base {
}
