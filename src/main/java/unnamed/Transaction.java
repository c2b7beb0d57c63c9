/*
 * Holds a named amount with a label, a timestamp and an integer category. The four-argument
 * constructor sets timestamp, text, amount and label through the setters. The no-argument
 * constructor leaves amount, timestamp and category at 0 and label null.
 */
package unnamed;

public class Transaction extends NamedItem
{
  private double amount;
  private String label;
  private long timestamp;
  private int category;

  public Transaction(long paramLong, String paramString1, double paramDouble, String paramString2)
  {
    setTimestamp(paramLong);
    setText(paramString1);
    setAmount(paramDouble);
    setLabel(paramString2);
  }

  public Transaction()
  {
  }

  public double getAmount()
  {
    return this.amount;
  }

  public void setAmount(double paramDouble)
  {
    this.amount = paramDouble;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setLabel(String paramString)
  {
    this.label = paramString;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public void setTimestamp(long paramLong)
  {
    this.timestamp = paramLong;
  }

  public int getCategory()
  {
    return this.category;
  }

  public void setCategory(int paramInt)
  {
    this.category = paramInt;
  }

  // A mark of a scheme: name is the text, value the amount.
  public void setName(String paramString)
  {
    setText(paramString);
  }

  /**
   * Reads the same amount field as getAmount, so setValue and setAmount are interchangeable.
   */
  public double getValue()
  {
    return this.amount;
  }

  public void setValue(double paramDouble)
  {
    this.amount = paramDouble;
  }
}
