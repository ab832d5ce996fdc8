package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.domain.Comment;
import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.MoveWithComment;

/**
 * One instance of this class represents a chess position, all the moves played
 * in this position with their comments {@link #moveWithComment} and a comment
 * that refers to the position.
 */
public final class PdbElement extends AbstractGameNode
{
   
  /**
   * List of moves with comments in this position. This member variable
   * is lazy-initialized.
   */
  private List<MoveWithComment> moveWithComment;
  /** The current position. */
  private IPosition position;
  /** The comment that refers to the position. */
  private Comment positionComment;
  /** The CPDB: Number of games containing this position. */
  private int multiplicity;
  /** The training data element. This member variable is lazy-initialized. */
  private PositionTrainingDataElement trainingElement;
  private char special;
  /**
   * Null means no description. The getter then returns "".
   */
  private String bookmarkDescription;
  
  /** The database that contains this position. */
  private final IDatabase theDatabase;
  
  public PdbElement(IDatabase database)
  {
    this.theDatabase = database;
    this.multiplicity = 0;
  }

  /**
   * Adds the text to the comment that describes the move index-th move.
   * 
   * @param text
   *          contains the text that should be added
   * @param moveIndex
   *          denotes the move, to which the text belongs
   */
  public void addMoveCommentText(String text, int moveIndex)
  {
    // moveIndex must be in range and that move's comment non-null, otherwise this throws.
    this.getMoves().get(moveIndex).getComment().addText(text);
  }

  /**
   * Returns the position comment.
   * 
   * @return the position comment
   */
  public String getPositionCommentText()
  {
    if (this.positionComment == null)
    {
      return null;
    }

    return this.positionComment.getText();
  }

  /**
   * Sets the position comment.
   * 
   * @param text
   *          the new content of the position comment
   */  
  public void setPositionCommentText(String text)
  {
    if (this.positionComment == null)
    {
      // The comment is created on first write. Until then the text getter returns null and the NAG
      // count is 0.
      this.positionComment = new Comment("");
    }
    
    this.positionComment.setText(text);
  }
  
  public void addPositionComment(String comment)
  {
    if (this.positionComment == null)
    {
      this.positionComment = new Comment("");
    }
    
    this.positionComment.addText(comment);
  }  

  /**
   * @return the current position.
   */
  public IPosition getPosition()
  {
    return this.position;
  }

  public void setPosition(IPosition position)
  {
    this.position = position;
  }

  @Override
  public void deleteMove(int i)
  {
    this.getMoves().remove(i);
  }

  /**
   * Returns all moves played in this position with their comments. This
   * object is lazy-initialized.
   * 
   * @return moves played in this position
   */
  public List<MoveWithComment> getMoves()
  {
    if (this.moveWithComment == null)
    {
      this.moveWithComment = new ArrayList<MoveWithComment>();
    }

    return this.moveWithComment;
  }

  public char isSpecial()
  {
    return this.special;
  }

  public void setSpecial(char special)
  {
    this.special = special;
  }

  @Override
  public boolean equals(Object other)
  {
    if(other instanceof PdbElement) // returns +false+ if other is +null+ also
    {
      PdbElement _other = (PdbElement) other;
      // Equality depends on the position only. Moves, comments and multiplicity are ignored. Both
      // positions must be set, or this throws.
      return this.getPosition().equals(_other.getPosition());
    }
    else
    {
      return false;
    }
  }
    
  @Override
  public int hashCode()
  {
    // Requires position to be set, otherwise this throws NullPointerException.
    return this.position.getBoard().hashCode();
  }

  /**
   * @return the number of games in the CPDB/performance book containing this 
   * position
   */
  public int getMultiplicity()
  {
    return multiplicity;
  }
  
  public void setMultiplicity(int count)
  {
    this.multiplicity = count;
  }
  
  public void incrMultiplicity()
  {
    this.multiplicity++;
  }
  
  public void decrMultiplicity()
  {
    // Keeps multiplicity non-negative. Error is not caught by catch (Exception) blocks.
    if(this.multiplicity < 1)
    {
      throw new Error("Program logic is failing");
    }
    this.multiplicity--;
  }

  /**
   * Returns the index-th move of the current position.
   * 
   * @param moveIndex
   *          The index of the move (the first move has an index of 0)
   * 
   * @return a Move object
   */
  @Override
  public IMove getMove(int moveIndex)
  {
    return this.getMoves().get(moveIndex).getMove();
  }

  @Override
  public int getVariationDepth()
  {
    // Delegates to the database, not to this element.
    return this.theDatabase.getVariationDepth();
  }

  @Override
  public boolean hasChildren() throws DatabaseException
  {
    // Asks the database for its move count, which may differ from getMoveCount of this element.
    return this.theDatabase.getMoveCount() > 0;
  }
  
  /**
   * Sets the training data of this element to zero.
   */
  public void clearTrainingData()
  {
    this.getTrainingElement().clear();
  }
  
  /**
   * @return the {@link PositionTrainingDataElement} of this {@link PdbElement}.
   * This object is lazy-initialized.
   */
  public PositionTrainingDataElement getTrainingElement()
  {
    if(this.trainingElement == null)
    {
      this.trainingElement = new PositionTrainingDataElement();
    }
    return this.trainingElement;
  }
  
  public String getBookmarkDescription()
  {
    // Never returns null.
    return (this.bookmarkDescription == null) ? "" : this.bookmarkDescription;  
  }
    
  public void setBookmarkDescription(String description)
  {
    this.bookmarkDescription = description;  
  }

  public void addPositionCommentNag(int nagCode)
  {
    if(this.positionComment == null)
    {
      this.positionComment = new Comment("");
    }
    
    this.positionComment.addNag(nagCode);    
  }

  public int getPositionCommentNagCount()
  {
    if(this.positionComment == null)
    {
      return 0;
    }
    
    return this.positionComment.getNagCount();
  }

  public int getPositionCommentNag(int nagIndex)
  {
    // Unlike getPositionCommentNagCount, this assumes a position comment already exists.
    return this.positionComment.getNag(nagIndex);
  }

  public void clearPositionCommentNags()
  {
    // Throws if no position comment was ever created.
    this.positionComment.clearNags();    
  }

  public void setMoveCommentText(int moveIndex, String text)
  {
    this.getMoves().get(moveIndex).setMoveCommentText(text);
  }

  public void appendMoveCommentText(int moveIndex, String text)
  {
    this.getMoves().get(moveIndex).appendMoveCommentText(text);
  }
  
  public void addMoveCommentNag(int moveIndex, int nagCode)
  {
    this.getMoves().get(moveIndex).addMoveCommentNag(nagCode);
  }

  public int getMoveCommentNagCount(int moveIndex)
  {
    Comment cmt = this.getMoves().get(moveIndex).getComment();
    
    // A move may have no comment. That counts as zero NAGs.
    if(cmt == null)
    {
      return 0;
    }
    
    return cmt.getNagCount();
  }

  public int getMoveCommentNag(int moveIndex, int nagIndex)
  {
    return this.getMoves().get(moveIndex).getComment().getNag(nagIndex);
  }

  @Override
  public int getMoveCount()
  {
    return this.getMoves().size();
  }

  public void clearMoveCommentNags(int moveIndex)
  {
    Comment cmt = this.getMoves().get(moveIndex).getComment();
    if(cmt != null)
    {
      cmt.clearNags();
    }
  }

  /**
   * Sum of NAGs over all moves of this position.
   */
  public int getMoveCommentNagCount()
  {
    int result = 0;
    
    for(int i = 0; i < this.getMoveCount(); i++)
    {
      result += this.getMoveCommentNagCount(i);
    }
    
    return result;
  }

  @Override
  public void clearAllComments()
  {
    // This runs first because it creates the position comment if absent. The next call would
    // otherwise fail on null.
    this.setPositionCommentText("");
    this.clearPositionCommentNags();

    for(int i = 0; i < this.getMoveCount(); i++)
    {
      // This tolerates a move without a comment.
      this.clearMoveCommentNags(i);
      this.setMoveCommentText(i, "");
    }
  }

  public int getMoveCommentTextCount()
  {
    int result = 0;
    
    for(int i = 0; i < this.getMoveCount(); i++)
    {
      String text = this.getMoveCommentText(i);
      // Counts only moves whose comment text is non-empty.
      if(text != null && text.length() > 0)
      {
        result++;
      }
    }
    
    return result;
  }

  public String getMoveCommentText(int moveIndex)
  {
    // Requires the move's comment to be non-null.
    return this.getMoves().get(moveIndex).getComment().getText();
  }
}
