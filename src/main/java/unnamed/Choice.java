package unnamed;

/**
 * A selectable entry. selected, visible and enabled all start false, so a new choice is hidden and
 * disabled until set. count starts at 0 and icon at null.
 */
public class Choice extends NamedItem
{
  int count;
  SelectorBase icon;
  boolean selected = false;
  boolean visible = false;
  boolean enabled = false;

  public int getCount()
  {
    return this.count;
  }

  public void setCount(int paramInt)
  {
    this.count = paramInt;
  }

  public SelectorBase getIcon()
  {
    return this.icon;
  }

  public void setIcon(SelectorBase paramSelectorBase)
  {
    this.icon = paramSelectorBase;
  }

  public boolean isSelected()
  {
    return this.selected;
  }

  public void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }

  public boolean isVisible()
  {
    return this.visible;
  }

  public void setVisible(boolean paramBoolean)
  {
    this.visible = paramBoolean;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
  }
}
