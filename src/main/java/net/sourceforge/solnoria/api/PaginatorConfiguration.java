/*
 * Immutable page size handed to a paginator through configureWith.
 */
package net.sourceforge.solnoria.api;

class PaginatorConfiguration
{
  private final int pageSize;

  public PaginatorConfiguration(int pageSize)
  {
    this.pageSize = pageSize;
  }

  public int getPageSize()
  {
    return pageSize;
  }

}
