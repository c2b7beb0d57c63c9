/*
 * Adds nothing to PE_Base; every behaviour comes from it.
 */
package de.galralor.androclass_d.main;

public class PE extends PE_Base {
}
