/*
 * Holds a named item with its own name string, a quantity, a creation time, a price, and counters
 * for hits, likes, shares and rank. getName here returns the separate name field rather than the
 * inherited text, so setText and setName store different values.
 */
package unnamed;

public class Product extends NamedItem
{
  String name;
  int quantity = -1;
  long createdAt = -1L;
  /**
   * Price starts at 1. Quantity, creation time and rank start at -1, and the other counters start
   * at 0.
   */
  float price = 1.0F;
  int hits = 0;
  int likes = 0;
  int shares = 0;
  int rank = -1;

  public String getName()
  {
    return this.name;
  }

  public void setName(String paramString)
  {
    this.name = paramString;
  }

  public int getQuantity()
  {
    return this.quantity;
  }

  public void setQuantity(int paramInt)
  {
    this.quantity = paramInt;
  }

  public long getCreatedAt()
  {
    return this.createdAt;
  }

  public void setCreatedAt(long paramLong)
  {
    this.createdAt = paramLong;
  }

  public float getPrice()
  {
    return this.price;
  }

  public void setPrice(float paramFloat)
  {
    this.price = paramFloat;
  }

  public int getHits()
  {
    return this.hits;
  }

  public void setHits(int paramInt)
  {
    this.hits = paramInt;
  }

  public int getLikes()
  {
    return this.likes;
  }

  public void setLikes(int paramInt)
  {
    this.likes = paramInt;
  }

  public int getShares()
  {
    return this.shares;
  }

  public void setShares(int paramInt)
  {
    this.shares = paramInt;
  }

  public int getRank()
  {
    return this.rank;
  }

  public void setRank(int paramInt)
  {
    this.rank = paramInt;
  }
}
