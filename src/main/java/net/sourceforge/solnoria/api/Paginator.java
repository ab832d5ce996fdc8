/*
 * Moves a page-sized window over the filtered elements of a paginee and tracks the index of the
 * first element shown; the element count is read anew on every check.
 */
package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.plugin.api.IPaginee;

final class Paginator<T extends IPaginee> implements IPaginator<T>
{
  private int pageSize;
  private final T itsPaginee;
  private int topIndex;
  
  public Paginator(T paginee, int pageSize)
  {
    itsPaginee = paginee;
    topIndex = 0;
    this.pageSize = pageSize;
  }
  
  @Override
  public void setPageSize(int size)
  {
    this.pageSize = size;
  }
  
  @Override
  public int getPageSize()
  {
    return this.pageSize; 
  }
  
  @Override
  public boolean canPageBack()
  {
    return topIndex > 0;
  }
  
  @Override
  public boolean canPageForward()
  {
    // Example: top 20, page size 10 and 35 elements give 30 < 35, so another page exists.
    return topIndex + pageSize < itsPaginee.getFilteredElementCount();
  }
  
  @Override
  public void configureWith(PaginatorConfiguration config)
  {
    // Only the page size is taken; the top index stays where it is.
    this.pageSize = config.getPageSize();
  }

  @Override
  public void pageForward()
  {
    // No bound check here, unlike pageBack; canPageForward tells whether another page exists.
    topIndex += pageSize;
  }

  @Override
  public void pageToBottom()
  {
    // Example: 35 elements, page size 10 gives top 25, so the last page shows elements 25 to 34.
    // Clamped at 0 when there are fewer elements than a page.
    topIndex = (int) (itsPaginee.getFilteredElementCount() - pageSize);
    if (topIndex < 0)
    {
      topIndex = 0;
    }
  }

  @Override
  public void pageBack()
  {
    topIndex -= pageSize;
    if (topIndex < 0)
    {
      topIndex = 0;
    }
  }

  @Override
  public void pageToTop()
  {
    topIndex = 0;
  }

  @Override
  public int getTopIndex()
  {
    return this.topIndex;
  }
  
  @Override
  public void setTopIndex(int index)
  {
    // Stored as given, without clamping.
    this.topIndex = index;
  }

}
