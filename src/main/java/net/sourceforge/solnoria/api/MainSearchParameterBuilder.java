/*
 * Collects the criteria of one search through chainable setters and turns them into a
 * MainSearchParameter. Almost every setter only forwards its arguments to a
 * TagSearchParameterBuilder that this object holds for its whole life. The position string and the
 * search rule are the only values kept here. build asks the tag builder for its TagSearchParameter
 * and combines it with those two values, so setters must be called before build to take effect.
 * build resets nothing, so later setter calls and another build start from the values already set.
 */
package net.sourceforge.solnoria.api;

import net.sourceforge.solnoria.api.MainSearchParameter.ComparisonType;
import net.sourceforge.solnoria.api.SearchEngine.SearchRule;

public class MainSearchParameterBuilder
{
  /**
   * Created once in the constructor and receives every tag criterion; build reads it back through
   * the tag builder's own build method.
   */
  final private TagSearchParameterBuilder itsTagSearchParameterBuilder;
  /**
   * Stays null until setPosition is called and is passed to MainSearchParameter unchanged, null
   * included.
   */
  private String itsFen = null;
  /**
   * Starts as IGNORE_PREVIOUS_RESULT; setSearchRule may replace it with any value, null included,
   * since no check is made.
   */
  private SearchRule itsSearchRule;

  public SearchRule getSearchRule()
  {
    return this.itsSearchRule;
  }
  
  public MainSearchParameterBuilder()
  {
    itsTagSearchParameterBuilder = new TagSearchParameterBuilder();
    itsSearchRule = SearchRule.IGNORE_PREVIOUS_RESULT;
  }

  public MainSearchParameter build()
  {
    // The tag parameter is built anew on each call, so it reflects every tag setter called so far.
    TagSearchParameter tsp = itsTagSearchParameterBuilder.build();  
    return new MainSearchParameter(tsp, itsFen, itsSearchRule);
  }

  public MainSearchParameterBuilder setSearchRule(SearchRule rule)
  {
    // No null check; the value reaches MainSearchParameter as given.
    itsSearchRule = rule;
    return this;
  }    
  
  public MainSearchParameterBuilder setWhiteName(String name, ComparisonType comparisonType)
  {
    // Like the other tag setters, this adds nothing of its own: the name and comparison type go to
    // the tag builder unchanged, and this builder is returned for chaining.
    itsTagSearchParameterBuilder.setWhiteName(name, comparisonType);
    return this;
  }
  
  public MainSearchParameterBuilder setBlackName(String name, ComparisonType comparisonType)
  {
    itsTagSearchParameterBuilder.setBlackName(name, comparisonType);
    return this;    
  }

  /**
   * Elo, ply, difference and FIDE id bounds each have separate minimum and maximum setters;
   * nothing here checks that a minimum is at most its maximum.
   */
  public MainSearchParameterBuilder setWhiteEloMinimum(int minimumElo)
  {
    itsTagSearchParameterBuilder.setWhiteEloMinimum(minimumElo);
    return this;
  }  
  
  public MainSearchParameterBuilder setWhiteEloMaximum(int maximumElo)
  {
    itsTagSearchParameterBuilder.setWhiteEloMaximum(maximumElo);
    return this;
  }
  
  public MainSearchParameterBuilder setTagSearchIgnoreColors(boolean ignoreColors)
  {
    itsTagSearchParameterBuilder.setIgnoreColors(ignoreColors);
    return this;
  }
  
  public MainSearchParameterBuilder setEventName(String name, ComparisonType comparisonType)
  {
    itsTagSearchParameterBuilder.setEventName(name, comparisonType);
    return this;
  }
  
  public MainSearchParameterBuilder setSiteName(String name, ComparisonType comparisonType)
  {
    itsTagSearchParameterBuilder.setSiteName(name, comparisonType);
    return this;
  }
  
  public MainSearchParameterBuilder setPosition(String fen)
  {
    // The string is stored without any parsing or check here.
    itsFen = fen;
    return this;
  }
  
  public MainSearchParameterBuilder setBlackEloMinimum(int minimumElo)
  {
    itsTagSearchParameterBuilder.setBlackEloMinimum(minimumElo);
    return this;
  }
  
  public MainSearchParameterBuilder setBlackEloMaximum(int maximumElo)
  {
    itsTagSearchParameterBuilder.setBlackEloMaximum(maximumElo);
    return this;
  }
  
  public MainSearchParameterBuilder setGameLengthMinimumPly(int minimumPly)
  {
    itsTagSearchParameterBuilder.setGameLengthMinimumPly(minimumPly);
    return this;
  }
  
  public MainSearchParameterBuilder setGameLengthMaximumPly(int maximumPly)
  {
    itsTagSearchParameterBuilder.setGameLengthMaximumPly(maximumPly);
    return this;
  }
  
  public MainSearchParameterBuilder setRound(String round)
  {
    itsTagSearchParameterBuilder.setRound(round);
    return this;
  }
  
  public MainSearchParameterBuilder setResults(boolean whiteWin, boolean draw, boolean blackWin, boolean other)
  {
    itsTagSearchParameterBuilder.setResults(whiteWin, draw, blackWin, other);
    return this;
  }
  
  public MainSearchParameterBuilder setUpdateTimeMinimum(String time)
  {
    itsTagSearchParameterBuilder.setUpdateTimeMinimum(time);
    return this;
  }
  
  public MainSearchParameterBuilder setUpdateTimeMaximum(String time)
  {
    itsTagSearchParameterBuilder.setUpdateTimeMaximum(time);
    return this;
  }
  
  public MainSearchParameterBuilder setEloDifferenceMinimum(int minimumDifference)
  {
    itsTagSearchParameterBuilder.setEloDifferenceMinimum(minimumDifference);
    return this;
  }
  
  public MainSearchParameterBuilder setEloDifferenceMaximum(int maximumDifference)
  {
    itsTagSearchParameterBuilder.setEloDifferenceMaximum(maximumDifference);
    return this;
  }
  
  public MainSearchParameterBuilder setDateMinimum(String minimumDate)
  {
    itsTagSearchParameterBuilder.setDateMinimum(minimumDate);
    return this;
  }
  
  public MainSearchParameterBuilder setDateMaximum(String maximumDate)
  {
    itsTagSearchParameterBuilder.setDateMaximum(maximumDate);
    return this;
  }
  
  public MainSearchParameterBuilder setAnnotator(String name, ComparisonType comparisonType)
  {
    itsTagSearchParameterBuilder.setAnnotator(name, comparisonType);
    return this;
  }
  
  public MainSearchParameterBuilder setWhiteFideIdMinimum(long minId)
  {
    itsTagSearchParameterBuilder.setWhiteFideIdMinimum(minId);
    return this;
  }
  
  public MainSearchParameterBuilder setWhiteFideIdMaximum(long maxId)
  {
    itsTagSearchParameterBuilder.setWhiteFideIdMaximum(maxId);
    return this;
  }
  
  public MainSearchParameterBuilder setBlackFideIdMinimum(long minId)
  {
    itsTagSearchParameterBuilder.setBlackFideIdMinimum(minId);
    return this;
  }
  
  public MainSearchParameterBuilder setBlackFideIdMaximum(long maxId)
  {
    itsTagSearchParameterBuilder.setBlackFideIdMaximum(maxId);
    return this;
  }
  
  public MainSearchParameterBuilder setEcoCodeMinimum(String ecoMin)
  {
    itsTagSearchParameterBuilder.setEcoCodeMinimum(ecoMin);
    return this;
  }
  
  public MainSearchParameterBuilder setEcoCodeMaximum(String ecoMax)
  {
    itsTagSearchParameterBuilder.setEcoCodeMaximum(ecoMax);
    return this;
  }

  /**
   * Forwards to the tag builder's addCommentText rather than to a setter, so what repeated calls
   * do is decided there.
   */
  public MainSearchParameterBuilder addCommentText(String text)
  {
    itsTagSearchParameterBuilder.addCommentText(text);
    return this;
  }
  
  public MainSearchParameterBuilder addCustomTag(String key, String value, ComparisonType ct)
  {
    itsTagSearchParameterBuilder.addCustomTag(key, value, ct);
    return this;
  }
  
  public MainSearchParameterBuilder setWhiteFideTitles(boolean isGM, boolean isIM, boolean isFM, boolean isWGM,
      boolean isWIM, boolean isWFM, boolean hasNoTitle, boolean isWoman)
  {
    itsTagSearchParameterBuilder.setWhiteFideTitles(isGM, isIM, isFM, isWGM, isWIM, isWFM, hasNoTitle, isWoman);
    return this;
  }
  
  public MainSearchParameterBuilder setBlackFideTitles(boolean isGM, boolean isIM, boolean isFM, boolean isWGM,
      boolean isWIM, boolean isWFM, boolean hasNoTitle, boolean isWoman)
  {
    itsTagSearchParameterBuilder.setBlackFideTitles(isGM, isIM, isFM, isWGM, isWIM, isWFM, hasNoTitle, isWoman);
    return this;
  }

}
