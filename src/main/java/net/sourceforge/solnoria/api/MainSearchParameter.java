/*
 * Bundles a tag search parameter, a FEN text and a search rule into one value for a search; the
 * constructor is package-private, so only code in this package can build one. The nested
 * ComparisonType enum turns each kind of comparison into an SQL operator, plus the wildcard text
 * to put before and after the match value. Only the three string-matching constants give non-null
 * wrappers; every numerical and range constant returns null for both.
 */
package net.sourceforge.solnoria.api;

public class MainSearchParameter
{

  private final TagSearchParameter itsTagSearchParameter;
  private final String itsFen;

  private final SearchEngine.SearchRule itsSearchRule;

  /**
   * Stores the three values as given, with no checks; every field is final, so an instance never
   * changes after construction.
   */
  MainSearchParameter(TagSearchParameter tsp, String fen, SearchEngine.SearchRule searchRule) {
    itsTagSearchParameter = tsp;
    itsFen =  fen;
    itsSearchRule = searchRule;
  }

  public SearchEngine.SearchRule getSearchRule() {
    return itsSearchRule;
  }

  public TagSearchParameter getTagSearchParameter() {
    return itsTagSearchParameter;
  }

  /**
   * A constant's operator, prefix and suffix are used together: prefix, then match value, then
   * suffix. For STRING_CONTAINS and the value Kas, that gives LIKE with %Kas%.
   */
  public enum ComparisonType
  {
    // String search
    STRING_EQUALS
    {
      // Empty strings, not null, so the match value stays unchanged and is compared exactly with
      // =.
      @Override
      public final String asSqlString() { return "="; }
      @Override
      public String getSqlValuePrefix() { return ""; }
      @Override
      public String getSqlValueSuffix() { return ""; }
    }
    , STRING_PREFIX_OF
    {
      // Only a trailing %, so the value Kas becomes Kas% and LIKE matches any text that starts
      // with Kas.
      @Override
      public final String asSqlString() { return "LIKE"; }
      @Override
      public String getSqlValuePrefix() { return ""; }
      @Override
      public String getSqlValueSuffix() { return "%"; }
    }
    , STRING_CONTAINS
    {
      // A % on both sides lets the value match anywhere inside the text.
      @Override
      public final String asSqlString() { return "LIKE"; }
      @Override
      public String getSqlValuePrefix() { return "%"; }
      @Override
      public String getSqlValueSuffix() { return "%"; }
    }

    // Numerical search
    , NUMERICAL_EQUALS
    {
      @Override
      public final String asSqlString() { return "="; }
      // Null rather than the empty string used by STRING_EQUALS; the same is true for both
      // wrappers of each constant below.
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValuePrefix() { return null; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValueSuffix() { return null; }
    }
    , NUMERICAL_GREATER_THAN
    {
      @Override
      public final String asSqlString() { return ">"; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValuePrefix() { return null; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValueSuffix() { return null; }
    }
    , NUMERICAL_LESS_THAN
    {
      @Override
      public final String asSqlString() { return "<"; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValuePrefix() { return null; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValueSuffix() { return null; }
    }

    // Range search
    , STRING_GREATER_THAN_OR_EQUALS
    {
      // The STRING_ range constants share >= and <= and the null wrappers with the NUMERICAL_
      // range constants, so only the constant itself tells a string range from a numeric one.
      @Override
      public String asSqlString() { return ">="; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValuePrefix() { return null; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValueSuffix() { return null; }
    }
    , STRING_LESS_THAN_OR_EQUALS
    {
      @Override
      public String asSqlString() { return "<="; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValuePrefix() { return null; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValueSuffix() { return null; }
    }
    , NUMERICAL_GREATER_THAN_OR_EQUALS
    {
      @Override
      public String asSqlString() { return ">="; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValuePrefix() { return null; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValueSuffix() { return null; }
    }
    , NUMERICAL_LESS_THAN_OR_EQUALS
    {
      @Override
      public String asSqlString() { return "<="; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValuePrefix() { return null; }
      @Override @SuppressWarnings("ReturnOfNull")
      public String getSqlValueSuffix() { return null; }
    };

    /**
     * Returns one of =, LIKE, >, <, >= or <=, depending on the constant.
     */
    public abstract String asSqlString();

    /**
     * @return value to be prepended to the match literal when building up an SQL search criteria which shall find the
     * current pattern in a center part of the search result pattern
     */
    public abstract String getSqlValuePrefix();

    /**
     * @return value to be appended to the match literal when building up an SQL search criteria which shall find the
     * current pattern only as a prefix part of the search result pattern
     */
    public abstract String getSqlValueSuffix();

  }

  /**
   * Returns the FEN text exactly as passed to the constructor; nothing here parses or checks it.
   */
  public String getFen()
  {
    return itsFen;
  }

  public boolean hasTagSearchParameter()
  {
    // Needs a non-null tag parameter from the constructor; whether one is present is decided only
    // by that object's isNotNull.
    return itsTagSearchParameter.isNotNull();
  }

}
