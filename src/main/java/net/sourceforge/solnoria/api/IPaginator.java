package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.plugin.api.IPaginee;

/**
 * Keeps the top index and the size of the page shown of a paginee.
 */
public interface IPaginator<T extends IPaginee>
{
  void setPageSize(int size);

  int getPageSize();

  boolean canPageBack();

  boolean canPageForward();

  void configureWith(PaginatorConfiguration config);

  void pageForward();

  void pageToBottom();

  void pageBack();

  void pageToTop();

  /**
   * @return the index of the first element on the current page
   */
  int getTopIndex();

  /**
   * The counterpart of getTopIndex: the page then starts at this element.
   */
  void setTopIndex(int index);
}
