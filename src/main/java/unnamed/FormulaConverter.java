/*
 * Contract for converting formula text into a parsed form and back.
 */
package unnamed;

public interface FormulaConverter {

  public String parse(String original) throws FormulaException;

  public String format(String parsed);
}
