/*
 * Tests path-step criteria while a caller walks sibling PathNodes. Each setCurrent call counts one
 * node, and once a prefix selector is known it also counts the nodes whose name matches that
 * prefix. matches then checks the current node against the criteria's prefix, its 1-based position
 * (the overall count without a prefix, the matching count with one) and its filter. reset clears
 * the counters and the selector between walks.
 */
package LorbeRo;

class CriteriaMatcher
{
  private PathNode m_current;
  private PathNode m_previous;
  private TextBuffer m_selector;
  private int m_count;
  private int m_matchCount;
  private int m_index;

  public CriteriaMatcher()
  {
    this.m_selector = new TextBuffer();
    this.reset();
  }

  public void reset()
  {
    this.m_selector.clear();
    this.m_count = 0;
    this.m_matchCount = 0;
    this.m_index = -1;
    this.m_previous = null;
    this.m_current = null;
  }

  public int getIndex()
  {
    return this.m_index;
  }

  public PathNode getPrevious()
  {
    return this.m_previous;
  }

  public PathNode getCurrent()
  {
    return this.m_current;
  }

  public void setIndex(int p_index)
  {
    this.m_index = p_index;
  }

  public void setPrevious(PathNode p_node)
  {
    this.m_previous = p_node;
  }

  /**
   * The count is raised before anything else, so the first node gets count 1, which lines up with
   * 1-based positions.
   */
  public void setCurrent(PathNode p_node)
  {
    this.m_current = p_node;
    this.m_count += 1;
    if ((this.m_selector.length() > 0) && (this.matchesPrefix(p_node, this.m_selector.getText())))
      this.m_matchCount += 1;
  }

  public boolean matches(PathNode p_node, MatchCriteria p_criteria)
  {
    // Any node other than the one last passed to setCurrent fails at once.
    if (this.m_current != p_node)
      return false;

    // The first prefix checked becomes the selector that setCurrent counts by; the current node
    // came before it, so it is counted here.
    if ((p_criteria.hasPrefix()) && (this.m_selector.length() == 0))
    {
      this.m_selector.set(p_criteria.getPrefix());
      if (this.matchesPrefix(p_node, this.m_selector.getText()))
        this.m_matchCount += 1;
    }

    if ((p_criteria.hasPrefix()) && (!(this.matchesPrefix(p_node, p_criteria.getPrefix()))))
      return false;

    // Example with prefix "item" and nodes a:item, b, item: the third node has m_count 3 but
    // m_matchCount 2, so position 2 selects only that node.
    if (p_criteria.hasPosition())
      if (!(p_criteria.hasPrefix()))
      {
        if (this.m_count != p_criteria.getPosition())
          return false;

      }
      else if (this.m_matchCount != p_criteria.getPosition()) {
        return false;
      }

    if ((p_criteria.hasFilter()) && (!(p_criteria.accepts(p_node))))
      return false;

    return true;
  }

  /**
   * True when the name equals the prefix, or when it is longer and ends with ":" plus the prefix.
   * For example, "item" matches "item" and "ns:item" but not "myitem" or ":item".
   */
  private boolean matchesPrefix(PathNode p_node, String p_prefix)
  {
    TextBuffer buffer = new TextBuffer();

    buffer.set(p_prefix);

    if (buffer.equals(p_node.getName()))
    {
      return true;
    }

    TextBuffer str = new TextBuffer();

    str.append(p_node.getName());

    TextBuffer seek = new TextBuffer();

    seek.append(":");
    seek.append(buffer.getText());

    if ((seek.length() < str.length()) && (str.endsWith(seek.getText())))
    {
      return true;
    }

    return false;
  }
}
