/*
 * Reads and prints exactly like CnameRecord, under its own type name.
 */
package dns;

public class AltCnameRecord extends CnameRecord {

}
