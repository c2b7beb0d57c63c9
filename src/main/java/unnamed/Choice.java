/*
 * Holds a named entry with a count, a SelectorBase icon and three flags (selected, visible and
 * enabled), each starting false. Every accessor reads or writes its field directly.
 */
package unnamed;

public class Choice extends NamedItem
{
  int count;
  /**
   * Null until setIcon is called.
   */
  SelectorBase icon;
  boolean selected = false;
  boolean visible = false;
  boolean enabled = false;

  public int getCount()
  {
    return this.count;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public SelectorBase getIcon()
  {
    return this.icon;
  }

  public void setIcon(SelectorBase icon)
  {
    this.icon = icon;
  }

  public boolean isSelected()
  {
    return this.selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public boolean isVisible()
  {
    return this.visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
