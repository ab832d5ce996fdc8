package net.sourceforge.solnoria.api;

/**
 * The columns a player database page shows, shared by every open player database: name, country
 * and peak Elo, in that order, all selected at first.
 */
public final class PlayerDatabaseColumnSelection
{
  private static final String[] COLUMNS = { "Name", "Country", "Peak Elo" };

  /**
   * Static, so one selection holds for every open player database.
   */
  private static final boolean[] selections = { true, true, true };

  private PlayerDatabaseColumnSelection()
  {
  }

  public static String[] getAvailableColumns()
  {
    // A copy, so callers cannot change the labels.
    return COLUMNS.clone();
  }

  public static boolean[] getColumnSelections()
  {
    // A copy: only setColumnSelection changes the selection.
    return selections.clone();
  }

  public static void setColumnSelection(int index, boolean selected)
  {
    // The index follows COLUMNS: 0 name, 1 country, 2 peak Elo. Any other index throws.
    selections[index] = selected;
  }

  /**
   * @return the labels of the selected columns, in column order
   */
  public static String[] getSelectedColumns()
  {
    int count = 0;
    for (boolean selected : selections)
    {
      if (selected) count++;
    }
    // For example, with name and peak Elo selected this gives {"Name", "Peak Elo"}.
    String[] result = new String[count];
    int j = 0;
    for (int i = 0; i < COLUMNS.length; i++)
    {
      if (selections[i]) result[j++] = COLUMNS[i];
    }
    return result;
  }

  public static boolean isNameSelected()
  {
    return selections[0];
  }

  public static boolean isCountrySelected()
  {
    return selections[1];
  }

  public static boolean isPeakEloSelected()
  {
    return selections[2];
  }
}
