/*
 * Holds a tree of positions and the moves between them in memory, keyed by board hash code, with a
 * current element that every navigation, editing and comment call acts on. Interactive navigation
 * (addMove, goForwardMove, goBackOneMove) records the element it leaves in a PositionHistory and
 * adjusts a variation depth. The PGN import calls use a separate one-step back pointer and a stack
 * of saved locations for nested variations. The whole map is written to and read from a line-based
 * text file: each element line is followed by its comment lines and its move lines. After close or
 * closeWithoutSaving, the start position is stored and current.
 */
package net.sourceforge.solnoria.plugin.positiondatabase_in_memory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import net.sourceforge.solnoria.api.IDatabase;
import net.sourceforge.solnoria.api.PdbElement;
import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.domain.FEN;
import net.sourceforge.solnoria.domain.IMove;
import net.sourceforge.solnoria.domain.IPosition;
import net.sourceforge.solnoria.domain.ISquare;
import net.sourceforge.solnoria.domain.Move;
import net.sourceforge.solnoria.domain.MoveHelper;
import net.sourceforge.solnoria.domain.MoveWithComment;
import net.sourceforge.solnoria.domain.Piece;
import net.sourceforge.solnoria.domain.Position;
import net.sourceforge.solnoria.domain.Square;
import net.sourceforge.solnoria.plugin.api.IPositionDatabaseAccessor;

/**
 * <p>Position database kept in a hash map keyed by the hash code
 * of the board, with a list of elements per key to handle
 * hash collisions. It can be saved to and loaded from a text file.</p>
 */
final class InMemoryPositionDatabase implements
    IPositionDatabaseAccessor {
  
  
  /**
   * Elements whose boards share a hash code sit in the same list, and an element is located by the
   * pair (map key, list index) held in currentKeyIdx and currentValueIdx. Removing from a list
   * therefore shifts the index of every later element in that list.
   */
  private Map<Integer, List<PdbElement>> pdbElements = new HashMap<Integer, List<PdbElement>>();
  // currentKeyIdx is the key of the current element in the
  // hash map, currentValueIdx its index in the List<PdbElement>.
  private int currentKeyIdx = -1;
  private int currentValueIdx = -1;
  /**
   * Location of the element equal to startPos, recorded by addElement when it stores such an
   * element, and -1 until then. load, goBackToStartPosition and pgnImportFinish move the current
   * element here.
   */
  private int start_KeyIdx = -1;
  private int start_ValueIdx = -1;
  /**
   * Path used by save(). init sets it to the empty string, which is what makes close() skip
   * saving.
   */
  private String fileName;
  private String shortFileName;
  /**
   * Number of stored elements. addElement and the collision-list branches of addMove and
   * pgnImportAddMove add one, deleteMove subtracts one per removed element, and init and clear
   * reset it.
   */
  private long count = 0l;
  
  /**
   * Reference start position: addElement compares against it to find the start element, and close
   * and closeWithoutSaving re-add it.
   */
  private final IPosition startPos = Position.newStartPosition();
  /**
   * Handed to the constructor of every PdbElement this class creates.
   */
  private IDatabase theDatabase;
  
  @Override
  public void setTheDatabase(IDatabase theDatabase) {
	  this.theDatabase = theDatabase;
  }
  
  // Positions visited before the current one, used to go back.
  private PositionHistory history = new PositionHistory();
  
  
  /**
   * Location that was current before the most recent pgnImportAddMove. Only this single step is
   * kept, so pgnImportGoBackOneMove can retreat just one move; the stack saves and restores it
   * around variations.
   */
  private int pgnImportPreviousKeyIdx;
  private int pgnImportPreviousValueIdx;
  
  /**
   * Null outside an import: pgnImportInitialize creates it and pgnImportFinish drops it, so the
   * start and end variation calls must come between those two.
   */
  private PgnImportStack pgnImportStack = null;
  
  // Rough depth in the variation tree; updated in addMove,
  // goBackOneMove, goForwardMove and goBackToStartPosition.
  private int variationDepth = 0;
  
  /**
   * Set by the edit methods, cleared by save() and at the end of a successful load, and read
   * through isDirty().
   */
  private boolean isDirty = false;
  
  
  /** Serializes this database to disk */
  private void save(String fileName) {
    File f = new File(fileName);
    // try-with-resources closes the writer on both paths. An IOException becomes an Error, so
    // callers get no checked exception.
    try (Writer w = new FileWriter(f)) {
      String mainLine = "";
      
      // Three header lines: load compares the first two exactly and skips the third, which only
      // names the columns.
      w.write("FileType=SolnoRiaPositionDatabase" +"\n");
      w.write("FileFormatVersion=0.2" +"\n");
      w.write("ID;FEN;IsSpecial;multiplicity;nCommentLines</nagCode-1,...,nagCode-n>;nMoves;BookmarkDescription" +"\n");
      
      Set<Map.Entry<Integer, List<PdbElement>>> st = this.pdbElements.entrySet();
      Iterator<Map.Entry<Integer, List<PdbElement>>> iter = st.iterator();
      while (iter.hasNext()){
        Map.Entry<Integer, List<PdbElement>> ent = iter.next();
        Integer key = ent.getKey();
        List<PdbElement> lst = ent.getValue();
        // Each element of a collision list gets its own main line, followed by its position
        // comment lines and then one line per move, each with that move's comment lines.
        for (int i = 0; i < lst.size(); i++){
          PdbElement elmt = lst.get(i);
          String[] commentLines;
          // A null or empty comment gives zero comment lines. Otherwise, split with limit -1 keeps
          // trailing empty lines, so "a\n" becomes the two lines "a" and "" and load rebuilds the
          // same text.
          if (elmt.getPositionCommentText() == null || elmt
              .getPositionCommentText().length() == 0){
            commentLines = new String[0];
          } else {
            commentLines =
                elmt.getPositionCommentText().split("\n", -1);
          }
          
          String positionCommentNagStr;
          // Position NAGs follow the comment-line count after a '/', separated by commas. For 2
          // lines and NAGs 1 and 14 the field reads "2/1,14", which load splits on '/' and then on
          // ','.
          if (elmt.getPositionCommentNagCount() <= 0){
            positionCommentNagStr = "";
          } else {
            StringBuilder stb = new StringBuilder("/");
            int nagCount = elmt.getPositionCommentNagCount();
            for (int m=0; m<nagCount; m += 1){
              if (m>0){
                stb.append(",");
              }
              stb.append(elmt.getPositionCommentNag(m));
            }
            positionCommentNagStr = stb.toString();
          }
          
          // Fields in header order: hash key, FEN, special flag, multiplicity, comment count with
          // optional NAGs, move count and bookmark description. load splits on ';', so only the
          // last field may itself contain ';'.
          mainLine = key + ";" + elmt.getPosition().getFEN() +
              ";" +  Character.toString(elmt.isSpecial()) +
          ";" + Integer.toString(elmt.getMultiplicity()) + ";" +
                  Integer.toString(commentLines.length) +
                  positionCommentNagStr +
              ";" +
              Integer.toString(elmt.getMoves().size()) +
              ";" +
              // replace \r\n and \n by backslash-r backslash-n
              // so that the description stays on one line
              // and can be parsed when reading back the file
          elmt.getBookmarkDescription()
            .replace("\r\n", "\\r\\n")
            .replace("\n", "\\n") +
          "\n";
          
          
          w.write(mainLine);
          
          
          // Comment lines follow the main line directly; their number is the count in field 4,
          // which tells load how many lines to consume.
          for (int j = 0; j < commentLines.length; j++){
            w.write(commentLines[j] + "\n");
          }
          
          
          // Moves are written in list order, so the move at index 0 keeps that index after a
          // reload.
          for (int j = 0; j < elmt.getMoves().size(); j++){
            
            IMove move = (elmt.getMoves().get(j)).getMove();
            short fromSqr;
            short toSqr;
            short epSqr;
            if (move != null){
              // Squares are stored as their hash codes cast to short, which Square.unHash turns
              // back into squares on load. A -1 in the en passant field means there is no target
              // square.
              fromSqr = (short)move.getFromSquare().hashCode();
              toSqr = (short)move.getToSquare().hashCode();
              epSqr = (short)(move.getEnPassantTargetSquare() != null ?            
                  move.getEnPassantTargetSquare().hashCode() : -1);
            } else {
              // null move.
              fromSqr = -1;
              toSqr = -1;
              epSqr = -1;
            }
            String[] moveCommentLines = null;
            
            // Move comments are split without a limit, so trailing empty lines are dropped, and
            // the count written below matches the lines that actually follow.
            if (elmt.getMoves().get(j).getComment() != null && elmt.getMoves().get(j)
                .getComment().getText() != null){
              moveCommentLines =
                  (elmt.getMoves().get(j)).getComment()
                      .getText().split("\n");
            }
            
            String moveNagStr = "";
            
            // The NAGs of the move are written in the first
            // field of the move line.
            
            int nMoveCommentNags = elmt.getMoveCommentNagCount(j);
            
            // Move NAGs are joined with ':' instead of ',' because the move line itself is
            // comma-separated. NAGs 3 and 18 give a first field made of the piece followed by
            // "/3:18".
            if (nMoveCommentNags  > 0){
              // Separator "/": reserved for NAG
              StringBuilder stb = new StringBuilder("/");
              for (int p=0; p<nMoveCommentNags; p++){
                if (p>0){
                  // separator for multiple NAG's comments
                  stb.append(":");
                }
                stb.append(elmt.getMoveCommentNag(j, p));
              }
              
              moveNagStr = stb.toString();
            }
            
            // Move line: piece (or "X" for a null move) with its NAGs, then from, to, check,
            // capture, promotion piece, en passant square and comment line count. String
            // concatenation writes "null" for a missing promotion piece or a null move.
            String moveMainLine = ((move == null ? "X" :
                move.getMovingPiece()) + moveNagStr)
                
                + "," + Short.toString(fromSqr) + "," +
                Short.toString(toSqr) + "," +
                Boolean.toString(move == null ? false : move
                    .isCheck()) +
                "," +
                Boolean.toString(move == null ? false : move
                    .isCapture()) +
                "," +
                (move == null ? "null" : move
                    .getPromotionPiece()) +
                "," +
                Short.toString(epSqr) + "," +
                Integer.toString(moveCommentLines == null ? 0 : moveCommentLines.length) + "\n"
                
                ;
            w.write(moveMainLine);
            if (moveCommentLines != null){
              for (String s : moveCommentLines){
                w.write(s+"\n");
              }
            }
          }
        }
      }
    } catch (IOException e){
      throw new Error("Error when opening output file");
    }
  }
  
  
  /** Unserializes this database from disk
   * @throws DatabaseFormatException
   * @throws IOException
   */
  private void load(String fileName) throws IOException, DatabaseFormatException {
    
    // init runs before the file is checked, so a failing load leaves an empty map, no current
    // element and only the new file name set.
    init();
    
    setFileName(fileName);
    this.pdbElements = new HashMap<Integer, List<PdbElement>>();
    File f = new File(fileName);
    
    if (!f.exists()){
      throw new IOException("File doesn't exist: " + fileName);
    }
    
    if (!f.isFile()){
      throw new IOException("File is not a normal file: " + fileName);
    }
    
    this.shortFileName = f.getName();
    
    MoveHelper moveHelper = new MoveHelper();
    
    Reader fr = new FileReader(f);
    BufferedReader br = new BufferedReader(fr);
    // Header check: a wrong first line is reported as invalid content and a wrong second line as
    // an unsupported version, so only format 0.2 is read.
    String line = br.readLine();
    if (line == null || !line
        .equals("FileType=SolnoRiaPositionDatabase")){
      br.close();
      throw new DatabaseFormatException(
      DatabaseFormatException.ReasonCode.INVALID_FILE_CONTENT);
    }
    line = br.readLine();
    if (line == null || !line
        .equals("FileFormatVersion=0.2")){
      br.close();
      throw new DatabaseFormatException(
      DatabaseFormatException.ReasonCode.TOO_HIGH_FILE_VERSION);
    }
    // Skips the column description line; the next read fetches the first element line.
    line = br.readLine();
    
    line = br.readLine();
    try {
    while (line != null){
      PdbElement elmt = new PdbElement(this.theDatabase);
      // One element line. A missing field or a bad number surfaces as a runtime exception from the
      // array access, parseInt or charAt, and the finally block still closes the reader.
      String[] fields = line.split(";");
      Integer key = Integer.parseInt(fields[0]);
      FEN fen = new FEN(fields[1]);
      IPosition position = Position.fromFEN(fen);
      position.setHashCode(key);
      elmt.setSpecial(fields[2].charAt(0));
      elmt.setMultiplicity(Integer
          .parseInt(fields[3]));
      
      
      
      // Field 4 holds the comment line count, optionally followed by '/' and comma-separated
      // position NAGs. For example, "0/5" means no comment lines and NAG 5.
      String[] commentFields = fields[4].split("/");
      int nCommentLines = Integer
          .parseInt(commentFields[0]);
      if (commentFields.length  > 1){
        String[] positionNags = commentFields[1].split(","); 
        for (String nagStr : positionNags){
          elmt.addPositionCommentNag(Integer
              .parseInt(nagStr));
        }
      }
      
      int nMoves = Integer.parseInt(fields[5]);
      
      // split drops trailing empty strings, so an empty description yields only six fields and the
      // description is left unset.
      if (fields.length >= 7){
        // Bookmark descriptions can contain
        // ';' characters.
        StringBuilder stb = new StringBuilder();
        // Fields from index 6 on are rejoined with ';' and the escaped line breaks are restored.
        // For example, a description "a;b" split into "a" and "b" becomes "a;b" again.
        for (int i=6; i<fields.length; i++){
          if (i>6){
            stb.append(";");
          }
          // see comment where this is written for
          // explanations about the following line.
          stb.append(fields[i]
            .replace("\\r\\n", "\r\n")
            .replace("\\n",    "\n"));
        }
        elmt.setBookmarkDescription(stb.toString());
      }
      
      // First read the position comment lines..
      for (int j=0; j<nCommentLines; j++){
        // The lines are joined with '\n' again, which gives back the text save() split.
        elmt.addPositionComment(j > 0 ? "\n" + br.readLine() : br.readLine());
      }
      
      
      
      // Each move is rebuilt against this element's own position through moveHelper, so the moves
      // listed must be legal from the FEN on the main line.
      for (int j=0; j<nMoves; j++){
        
        // Each move line is followed by its comment lines.
        
        String[] moveFields = br.readLine().split(",");
        short frsq = Short
        .parseShort(moveFields[1]);
        MoveWithComment moveWithComment = new
          MoveWithComment();
        String[] firstMoveField = moveFields[0].split("/");
        // A from square of -1 marks a null move, matching what save writes; the other fields of
        // that line are then not parsed for squares.
        if (frsq == -1){
          // null move.
          moveWithComment.setMove(null);
        } else {
          moveHelper.setPositionBeforeMove(position);
          ISquare fromSqr = Square.unHash(
              Short.
              parseShort(moveFields[1]));
          ISquare toSqr = Square.unHash(
              Short.
              parseShort(moveFields[2]));
          short eps = Short.
          parseShort(moveFields[6]);
          ISquare epSqr = eps == -1 ? null : 
          Square.unHash(Short.
          parseShort(moveFields[6]));
          Piece promo = null;
          // Only a one-character field is a promotion piece; the text "null" written when there is
          // no promotion has four characters and is ignored.
          if (moveFields[5].length() == 1){
            promo = Piece.fromChar(
                moveFields[5].charAt(0));
          }
          moveWithComment.setMove(Move.newMove(
              moveHelper,
              Piece.fromChar(
                  firstMoveField[0].charAt(0)),
                  fromSqr,
                  toSqr,
                  Boolean.parseBoolean
                  (moveFields[3]),
                  Boolean.parseBoolean
                  (moveFields[4]),
                  promo, epSqr));
        }
        
        // Field 7 counts the comment lines after this move line. They are joined with '\n' between
        // them but not after the last, rebuilding the text that save split.
        int nMoveCommentLines = Integer.parseInt(moveFields[7]);
        
        for (int k=0; k<nMoveCommentLines; k++){
          
          line = br.readLine();
          moveWithComment.appendMoveCommentText(line);
          if (k<nMoveCommentLines-1){
            moveWithComment.appendMoveCommentText("\n");
          }
          
        }
        
        
        // The NAGs are the part of the first field after '/', separated by ':'.
        if (firstMoveField.length  > 1){
          // there are NAGs for the move.
          String[] moveNags = firstMoveField[1].split(":");
            for (String s : moveNags){
              moveWithComment.addMoveCommentNag(
                  Integer.parseInt(s));
            }
          }
          elmt.getMoves().add(moveWithComment);
        }
        
        // addElement skips a position that is already stored, so a position repeated in the file
        // keeps its first occurrence. It also records the start element when this position equals
        // startPos.
        elmt.setPosition(position);
        addElement(elmt);
        line = br.readLine();
        
      }
    } finally {
      br.close();
    }
      
      // Loading ends on the start position's element. If the file holds no start position, these
      // stay -1 and there is no current element.
      this.currentKeyIdx = this.start_KeyIdx;
      this.currentValueIdx = this.start_ValueIdx;
      this.isDirty = false;
    }
    
    
    
    
    /** Adds a single db element to the hashmap unless
     * its position is already there, and makes it
     * the current element.
     */
    private void addElement(PdbElement elmt){
      // don't put code here that
      // changes properties such as the multiplicity,
      // bookmark etc. of the elements: this method is
      // used to create database from file.
      if (this.contains(elmt.getPosition())){
        // Duplicates are rejected by full position equality, not by hash, so two different
        // positions with the same board hash are both stored, in one list.
        return;
      }
      // The key is recomputed from the board here, not taken from the key saved in the file.
      int key = elmt.getPosition().getBoard().hashCode();
      if (! pdbElements.containsKey(key)){
        List<PdbElement> lst = new ArrayList<PdbElement>();
        lst.add(elmt);
        this.pdbElements.put(key, lst);
      } else {
        pdbElements.get(key).add(elmt);
      }
      // The new element becomes current; its index is the last slot of its list because it was
      // just appended.
      this.currentKeyIdx = key;
      this.currentValueIdx = pdbElements.get(key).size() - 1;
      // This comparison with startPos is how start_KeyIdx and start_ValueIdx get set, both when
      // the database is rebuilt by close and when it is loaded.
      if (this.startPos.equals(this.getCurrentPosition())){
        this.start_KeyIdx = this.currentKeyIdx;
        this.start_ValueIdx = this.currentValueIdx;
      }
      this.count += 1l;
    }
    
    /**
     * Saves (when it has a file name) and closes this database.
     */
    @Override
    public void close(){
      // A database with no file name (empty after init) is discarded rather than saved.
      if (fileName != null && fileName.length() > 0){
        save();
      }
      init();
      // Re-adding the start position after init leaves exactly one element, which is current and
      // recorded as the start, so navigation works right away.
      addPosition(startPos, 'N');
    }
    
    /**
     * Closes this database without saving.
     */
    @Override
    public void closeWithoutSaving(){
      // Same reset as close, but unsaved edits are lost.
      init();
      addPosition(startPos, 'N');
    }
    
    /**
     * Resets to no elements, no current or start element, a new history, empty file names and a
     * count of zero. variationDepth, isDirty and the import stack are left as they are.
     */
    private void init(){
      
      this.pdbElements = new HashMap<Integer, List<PdbElement>>();
      this.currentKeyIdx = -1;
      this.currentValueIdx = -1;
      
      this.start_KeyIdx = -1;
      this.start_ValueIdx = -1;
      
      this.history = new PositionHistory();
      
      this.fileName = "";
      this.shortFileName = "";
      this.count = 0l;
    }
    
    /**
     * @throws DatabaseFormatException
     * @throws IOException
     */
    @Override
    public void open(String fileName) throws IOException, DatabaseFormatException{
      this.load(fileName);
    }
    
    
    @Override
    public PdbElement addPosition(IPosition pos, char specialYN)
    {
      if (pos == null){
        throw new IllegalArgumentException("pos argument can't be null.");
      }
      // A known position is not added again: it becomes current and gets the bookmark.
      if (specialYN == 'Y' && this.contains(pos)){
        goToPosition(pos);
        getCurrentElement().setSpecial('Y');
        isDirty = true;
        return getCurrentElement();
      }
      // Otherwise a new element is built; addElement stores it and makes it current only if its
      // position is not yet stored.
      PdbElement elm = new PdbElement(this.theDatabase);
      elm.setPositionCommentText("");
      elm.setPosition(pos);
      elm.setSpecial(specialYN);
      this.addElement(elm);
      isDirty =true;
      return elm;
    }
    
    /**
     * Requires a current element. Both indices are set by addElement, addMove, the navigation
     * methods and the import methods, and are -1 after init or clear.
     */
    public IPosition getCurrentPosition(){
      return pdbElements.get(currentKeyIdx).get(currentValueIdx).getPosition();
    }
    
    @Override
    public PdbElement getCurrentElement(){
      return pdbElements.get(currentKeyIdx).get(currentValueIdx);
    }
    
    @Override
    public String getFileName(){
      return this.fileName;
    }
    
    private void setFileName(String fileName){
      this.fileName = fileName;
      // The short name is the last path component only, without any directories.
      this.shortFileName = new File(fileName).getName();
    }
    
    
    @Override
    public int addMove(IMove move){
      // The element before the move is recorded first, even when the move already exists, so
      // goBackOneMove can return to it.
      this.history.add(currentKeyIdx, currentValueIdx, move);
      IPosition newPosition = getCurrentPosition().updateWith(move);
      // Looked up before anything is added, so -1 means the move is new for this position.
      int moveIndex = getMoveIndex(move);
      if (moveIndex == -1){
        MoveWithComment mvc = new MoveWithComment();
        mvc.setMove(move);
        getMoves().add(mvc);
        // A new move that is not the only one opens a variation; the first move added to a
        // position is its main line and leaves the depth unchanged.
        if (getMoves().size()>1){
          this.variationDepth += 1;
        }
        this.isDirty =true;
        
      } else if (moveIndex > 0){
        // A stored move other than the first one leads into its variation.
        this.variationDepth += 1;
      }
      // The current element then moves to the resulting position. A stored element is found by FEN
      // in its hash list and gets its multiplicity increased; otherwise a new element is appended
      // to the existing collision list or, for a new key, stored by addElement.
      Integer key = newPosition.getBoard().hashCode();
      if (pdbElements.containsKey(key)){
        this.currentKeyIdx = newPosition.getBoard().hashCode();
        int idx = getPositionIdx(pdbElements.get(key), newPosition);
        // Only this path increments multiplicity: reaching a stored position by transposition
        // counts it again, while a newly created element keeps whatever PdbElement starts with.
        if (idx >= 0l){
          this.currentValueIdx = idx; 
          PdbElement elm = pdbElements.get(key).get(idx);
          elm.incrMultiplicity();
          return moveIndex;
        } else {
          PdbElement elm = new PdbElement(this.theDatabase);
          elm.setPosition(newPosition);
          elm.setSpecial('N');
          elm.setPositionCommentText("");
          pdbElements.get(key).add(elm);
          this.currentValueIdx =pdbElements.get(key).size() - 1;
          this.count += 1l;
        }
      } else {
        PdbElement elm = new PdbElement(this.theDatabase);
        elm.setPosition(newPosition);
        elm.setSpecial('N');
        elm.setPositionCommentText("");
        this.addElement(elm);
      }
      
      // Returns the move's index before this call, or -1 when the move was added just now.
      return moveIndex;
      
    }
    
    /** Returns the index of the move among the moves of the
     * current element, or -1 if it isn't there.
     */
    private int getMoveIndex(IMove move){
      // A null move matches only a stored null move.
      if (move == null){
        for (int i=0; i<getMoves().size(); i++){
          if (getMoves().get(i).getMove() == null){
            return i;
          }
        }
        
      } else {
        for (int i=0; i<getMoves().size(); i++){
          // equals is called on the argument, so a stored null move never matches a real move.
          if (move.equals(getMoves().get(i).getMove())){
            return i;
          }
        }
      }
      
      return -1;
    }
    /** Returns the index in lst of the element having the
     * same FEN as pos, or -1 if there is none.
     */
    private int getPositionIdx(List<PdbElement> lst, IPosition pos){
      for (int i=0; i<lst.size(); i++){
        // Matches by FEN text, unlike contains and goToPosition, which use IPosition.equals.
        if (lst.get(i).getPosition().getFEN().equals(pos.getFEN())){
          return i;
        }
      }
      
      return -1;
    }
    
    
    /** Should the Action component be enabled to go back
     * one move?
     */
    @Override
    public boolean canGoBack(){
      return history.getSize() > 0;
    }
    
    /** Should the Action component be enabled
     * to go forward one move?
     */
    @Override
    public boolean canGoForward(){
      return getCurrentElement().getMoves().size() > 0; 
    }
    
    /** Does the database contain the position?
     */
    @Override
    public boolean contains(IPosition pos){
      // The hash narrows the search to one list, and equals decides within it, as addElement
      // relies on.
      Integer k = pos.getBoard().hashCode();
      if (! pdbElements.containsKey(k)){
        return false;
      }
      
      List<PdbElement> lst = pdbElements.get(k);
      for (int i=0; i<lst.size(); i++){
        if (lst.get(i).getPosition().equals(pos)){
          return true;
        }
      }
      
      return false;
    }

    public IMove getMove(int idx){
      return getCurrentElement().getMoves().get(idx).getMove();
    }
    
    public List<MoveWithComment> getMoves(){
      return getCurrentElement().getMoves();
    }
    
    public String getPositionCommentText(){
      return getCurrentElement().getPositionCommentText(); 
    }
    
    
    @Override
    public void goBackOneMove(){
      // The position being left is kept to compare against the main-line continuation of the
      // element being returned to.
      IPosition pos = getCurrentPosition();
      currentKeyIdx = history.getKeyIdx();
      currentValueIdx = history.getValueIdx();
      history.removeLast();
      // If we are at the end of a different move
      // sequence then decrement
      // the variantion depth.
      IPosition pos2 = getCurrentPosition().updateWith(getMove(0));
      if (! pos.equals(pos2)){
        this.variationDepth -= 1;
      }
      
    }
    @Override
    public void goBackToStartPosition(){
      // Discards the whole history, so canGoBack becomes false, and resets the depth to 0.
      currentKeyIdx = start_KeyIdx;
      currentValueIdx = start_ValueIdx;
      history = new PositionHistory();
      this.variationDepth = 0;
    }
    @Override
    public PdbElement goForwardMove(int idx){
      if (idx > 0){
        // moves other than the first one
        // go deeper into a variation.
        this.variationDepth += 1;
      }
      // The current element is pushed to history before moving, so goBackOneMove returns here.
      IMove mv = getCurrentElement().getMoves().get(idx).getMove();
      history.add(currentKeyIdx, currentValueIdx, mv);
      IPosition pos = getCurrentPosition().updateWith(mv);
      this.currentKeyIdx =pos.getBoard().hashCode(); 
      Integer key = pos.getBoard().hashCode();
      // The target element is found by FEN in its hash list. If it is not stored, the lookup
      // yields -1 or a missing list, and the getCurrentElement call below fails.
      this.currentValueIdx = getPositionIdx(pdbElements.get(key), pos);
      return getCurrentElement();
    }
    
    @Override
    public void save(){
      // Writes to the current file name. isDirty is cleared only after save(String) returns, since
      // an IOException there is rethrown as an Error.
      save(getFileName());
      this.isDirty = false;
    }
    
    @Override
    public void saveAs(String fileName)
    {
      // The new name is set before writing, so later save() and close() calls use it.
      setFileName(fileName);
      save();
    }
    
    
    @Override
    public long getPositionCount() {
      return this.count;
    }
    
    /** Moves the move located at fromIdx to new position
     *  toIdx in the array of moves.
     *  
     *  */
    @Override
    public void promoteVariation(int fromIdx, int toIdx)
    {
      // toIdx refers to the list after removal. For example, moves [a, b, c] with fromIdx 2 and
      // toIdx 0 become [c, a, b], making c the move at index 0.
      MoveWithComment mvc = getMoves().remove(fromIdx);
      getMoves().add(toIdx, mvc);
      this.isDirty = true;
    }
    
    /** Deletes specified move. If deleteOrphans
     * is "true", the position reached by the move is also
     * removed from the database, together with its sub-tree,
     * when its multiplicity is not positive. Otherwise
     * only the move is removed.
     */
    @Override
    public void deleteMove(int i, boolean deleteOrphans)
    {
      if (deleteOrphans){
        // The current location is saved because the orphan check moves temporarily to the target
        // element, and the recursive calls below act on that element.
        int savedKeyIdx = currentKeyIdx;
        int savedValueIdx = currentValueIdx;
        IPosition pos= getCurrentPosition().updateWith(this.getMove(i));
        Integer key = pos.getBoard().hashCode();
        this.currentKeyIdx = key;
        int idx = getPositionIdx(pdbElements.get(key), pos);
        this.currentValueIdx = idx;  
        PdbElement elm = pdbElements.get(key).get(idx);
        // An element with multiplicity zero or below is deleted together with its whole subtree;
        // otherwise it stays and only the move is removed.
        if (elm.getMultiplicity() <= 0){
          // Children are deleted from the last index down, so each removal leaves the indices
          // still to visit unchanged.
          for (int k = elm.getMoves().size() - 1; k >= 0; k--){
            deleteMove(k, deleteOrphans);
          }
          pdbElements.get(key).remove(idx);
          this.count -= 1l;
        }
        // Restoring the saved location makes getMoves() below refer again to the element that owns
        // move i.
        currentKeyIdx = savedKeyIdx;
        currentValueIdx = savedValueIdx;
      }
      getMoves().remove(i);
      this.isDirty = true;
    }
    
    public void addMoveCommentText(String s, int idx)
    {
      getCurrentElement().addMoveCommentText(s,idx);
    }
    
    public int getMultiplicity()
    {
      return getCurrentElement().getMultiplicity();
    }

    @Override
    public List<IPosition> getBookmarkedPositions()
    {
      // Stays null when no element is bookmarked, so callers get null rather than an empty list;
      // the order follows HashMap iteration.
      List<IPosition> res = null;
      
      Set<Map.Entry<Integer, List<PdbElement>>> st = this.pdbElements.entrySet();
      Iterator<Map.Entry<Integer, List<PdbElement>>> iter = st.iterator();
      while (iter.hasNext()){
        Map.Entry<Integer, List<PdbElement>> ent = iter.next();
        List<PdbElement> lst = ent.getValue();
        for (int i = 0; i < lst.size(); i++){
          if (lst.get(i).isSpecial() == 'Y'){
            if (res == null){
              res = new ArrayList<IPosition>();
            }
            res.add(lst.get(i).getPosition());
          }
        }
      }
      return res;
    }

    private void goToPosition(IPosition pos)
    {
      // A missing position is raised as an Error rather than reported, so callers must know the
      // position is stored, for example through contains.
      Integer k = pos.getBoard().hashCode();
      if (! pdbElements.containsKey(k)){
        throw new Error("Program logic is failing");
      }
      
      List<PdbElement> lst = pdbElements.get(k);
      for (int i=0; i<lst.size(); i++){
        if (lst.get(i).getPosition().equals(pos)){
          this.currentKeyIdx = k; 
          this.currentValueIdx = i;
          return;
        }
      }
      throw new Error("Program logic is failinggoTo(FEN) couldn't find the position: FEN = " + pos);
      
    }

    
    @Override
    public void goTo(FEN f)
    {
      // The FEN is turned into a position and found by equality.
      goToPosition(Position.fromFEN(f));
    }
    
    
    @Override
    public void pgnImportEndVariation()
    {
      // Restores the current location and the back pointer saved by the matching
      // pgnImportStartVariation; Stack.pop throws EmptyStackException when no variation is open.
      PgnImportStack.Element elm = pgnImportStack.pop();
      currentKeyIdx = elm.currentKeyIdx;
      currentValueIdx = elm.currentValIdx;
      pgnImportPreviousKeyIdx = elm.previousKeyIdx;
      pgnImportPreviousValueIdx= elm.previousValIdx;
    }
    @Override
    public void pgnImportGoBackOneMove(){
      // Only one step is remembered, so two calls in a row land on the same element.
      currentKeyIdx = pgnImportPreviousKeyIdx;
      currentValueIdx = pgnImportPreviousValueIdx;
    }
    
    @Override
    public void pgnImportStartVariation()
    {
      // For example, after 1.e4 e5 the current element is the one after e5 and the back pointer is
      // the one after e4. Starting a variation saves both and steps back, so the next
      // pgnImportAddMove adds an alternative to e5.
      this.pgnImportStack.push(this.currentKeyIdx, this.currentValueIdx,
          this.pgnImportPreviousKeyIdx, this.pgnImportPreviousValueIdx);
      // remember where we are, then go back one move
      // so that the variation starts from the previous position
      pgnImportGoBackOneMove();
    }
    @Override
    public PdbElement pgnImportAddMove(IMove mv)
    {
      // The back pointer is updated before the move, so a following pgnImportStartVariation steps
      // back to the position before this move.
      pgnImportPreviousKeyIdx = currentKeyIdx;
      pgnImportPreviousValueIdx = currentValueIdx;
      IPosition pos = getCurrentPosition().updateWith(mv);
      // The history is not updated during pgn import.
      if (getMoveIndex(mv) == -1){
        MoveWithComment mvc = new MoveWithComment();
        mvc.setMove(mv);
        getMoves().add(mvc);
      }
      Integer key = pos.getBoard().hashCode();
      // Same target lookup as addMove: a stored element gets its multiplicity increased, otherwise
      // a new element is appended to the collision list or stored by addElement. Unlike addMove,
      // variationDepth is left unchanged, and the new current element is returned.
      if (pdbElements.containsKey(key)){
        this.currentKeyIdx = pos.getBoard().hashCode();
        int idx = getPositionIdx(pdbElements.get(key), pos);
        if (idx >= 0l){
          this.currentValueIdx = idx; 
          PdbElement elm = pdbElements.get(key).get(idx);
          elm.incrMultiplicity();
          return elm;
        } else {
          PdbElement elm = new PdbElement(this.theDatabase);
          elm.setPosition(pos);
          elm.setSpecial('N');
          elm.setPositionCommentText("");
          pdbElements.get(key).add(elm);
          this.currentValueIdx =pdbElements.get(key).size() - 1;
          this.count += 1l;
          return elm;
        }
      } else {
        PdbElement elm = new PdbElement(this.theDatabase);
        elm.setPosition(pos);
        elm.setSpecial('N');
        elm.setPositionCommentText("");
        this.addElement(elm);
        return elm;
      }
    }
    
    @Override
    public void pgnImportFinish()
    {
      // The current element becomes the one recorded by the latest history entry, or the start
      // element when history is empty; the import itself never writes to history.
      if (history.getSize() > 0){
        currentKeyIdx = history.getKeyIdx();
        currentValueIdx = history.getValueIdx();
      } else {
        currentKeyIdx = start_KeyIdx;
        currentValueIdx = start_ValueIdx;
      }
      pgnImportStack = null;
      this.isDirty = true;
    }
    @Override
    public void pgnImportInitialize()
    {
      // Import starts at the start position, which must be stored, or goToPosition raises an
      // Error.
      pgnImportStack = new PgnImportStack();
      goToPosition(this.startPos);
    }

    /**
     * Last-in-first-out store of saved locations, one entry per open variation, so nested
     * variations unwind in reverse order.
     */
    private final class PgnImportStack
    {
      private final Stack<Element> stack = new Stack<Element>();
      PgnImportStack(){}
      
      /**
       * Current location and back pointer at the moment a variation started.
       */
      final class Element
      {
        private int currentKeyIdx;
        private int currentValIdx;
        private int previousKeyIdx;
        private int previousValIdx;
      }
      void push(int currentKeyIdx, int currentValIdx, int previousKeyIdx, int previousValIdx)
      {
        Element elm = new Element();
        elm.currentKeyIdx = currentKeyIdx;
        elm.currentValIdx = currentValIdx;
        elm.previousKeyIdx = previousKeyIdx;
        elm.previousValIdx = previousValIdx;
        this.stack.push(elm);
      }
      Element pop()
      {
        return stack.pop();
      }
     }

    @Override
    public int getVariationDepth()
    {
      return this.variationDepth;
    }


    @Override
    public int getHalfMoveDepth()
    {
      return getCurrentPosition().getHalfMoveDepth();
    }

    @Override
    public IMove getPreviousMove()
    {
      // Returns the move that led to the current element through addMove or goForwardMove, or null
      // when there is no history.
      if (this.history == null){
        return null;
      } 
      if (this.history.getSize() == 0){
        return null;
      }
      return this.history.getLatestMove();
    }

    @Override
    public void clearAllTrainingData()
    {
      // Clears the training data of each stored element; isDirty is not changed here.
      Set<Map.Entry<Integer, List<PdbElement>>> st = this.pdbElements.entrySet();
      Iterator<Map.Entry<Integer, List<PdbElement>>> iter = st.iterator();
      while (iter.hasNext()){
        Map.Entry<Integer, List<PdbElement>> ent = iter.next();
        List<PdbElement> lst = ent.getValue();
        for (int i = 0; i < lst.size(); i++){
          lst.get(i).clearTrainingData();
        }
      }
      
    }

    @Override
    public double getTrainingSuccessForCurrentPosition()
    {
      return getCurrentElement().getTrainingElement().getRelativeSuccess();
    }

    @Override
    public void clearBookmarks()
    {
      // Each bookmarked element is reset to 'N', and the database is marked dirty even when
      // nothing was bookmarked.
      Set<Map.Entry<Integer, List<PdbElement>>> st = this.pdbElements.entrySet();
      Iterator<Map.Entry<Integer, List<PdbElement>>> iter = st.iterator();
      while (iter.hasNext()){
        Map.Entry<Integer, List<PdbElement>> ent = iter.next();
        List<PdbElement> lst = ent.getValue();
        for (int i = 0; i < lst.size(); i++){
          if (lst.get(i).isSpecial() == 'Y'){
            lst.get(i).setSpecial('N');
          }
        }
      }
      this.isDirty = true;
    }

    @Override
    public boolean canClassifyPosition()
    {
      // Always false, matching classifyPosition, which does nothing.
      return false;
    }

    @Override
    public void classifyPosition(int ordinal, int id)
    {
      // Classification is not supported by this database.
    }

    @Override
    public boolean isDirty()
    {
      return this.isDirty;
    }

    @Override
    public boolean isWritable()
    {
      // always writable.
      return true;
    }

    @Override
    public String getShortFileName()
    {
      return this.shortFileName;
    }

    @Override
    public void clear()
    {
      // Unlike init, the map is emptied in place and the history is cleared rather than replaced,
      // while the file names, isDirty and variationDepth are kept. A position must be added before
      // the current element can be used again.
      pdbElements.clear();
      currentKeyIdx = -1;
      currentValueIdx = -1;
      
      start_KeyIdx = -1;
      start_ValueIdx = -1;
      // startPos is not emptied.
      history.clear();
      count = 0l;
    }

    @Override
    public void addMoveCommentNag(int moveIndex, int nagCode)
    {
      // isDirty is set before delegating, so it stays set even if the element call throws.
      this.isDirty = true;
      getCurrentElement().addMoveCommentNag(moveIndex, nagCode);
    }

    @Override
    public void addPositionCommentNag(int nagCode)
    {
      this.isDirty = true;
      getCurrentElement().addPositionCommentNag(nagCode);
    }

    @Override
    public void clearPositionCommentNags()
    {
      this.isDirty = true;
      getCurrentElement().clearPositionCommentNags();
    }

    @Override
    public void clearMoveCommentNags(int moveIndex){
      this.isDirty = true;
      getCurrentElement().clearMoveCommentNags(moveIndex);
    }

    
    @Override
    public void appendPositionCommentText(String s)
    {
      this.isDirty = true;
      // Appends to the existing position comment, whereas setPositionCommentText below replaces
      // it.
      getCurrentElement().addPositionComment(s);
    }

    @Override
    public void setPositionCommentText(String s)
    {
      this.isDirty = true;
      getCurrentElement().setPositionCommentText(s);
    }

    @Override
    public void setMoveCommentText(int moveIndex, String s)
    {
      this.isDirty = true;
      getCurrentElement().setMoveCommentText(moveIndex, s);
    }

    @Override
    public void appendMoveCommentText(int moveIndex, String s)
    {
      this.isDirty = true;
      getCurrentElement().appendMoveCommentText(moveIndex, s);
    }

    @Override
    public String getBookmarkDescription(int index)
    {
      // index counts only bookmarked elements, in map iteration order, which is the order
      // getBookmarkedPositions uses. While the map is unchanged, index i therefore names the i-th
      // position of that list, and an index past the last bookmark throws
      // ArrayIndexOutOfBoundsException.
      Iterator<Map.Entry<Integer, List<PdbElement>>> iter = pdbElements.entrySet().iterator();
      int currentIndex = 0;
      while (iter.hasNext()){
        Map.Entry<Integer, List<PdbElement>> ent = iter.next();
        List<PdbElement> lst = ent.getValue();
        for (int i = 0; i<lst.size(); i++){
            if (lst.get(i).isSpecial() == 'Y'){
              if (currentIndex == index){
                return lst.get(i).getBookmarkDescription();
              } else {
                currentIndex += 1;
              }
            }
          }
        }
        throw new ArrayIndexOutOfBoundsException(
            "No bookmark was found... Program logic is failing");
    }

    @Override
    public void setBookmarkDescription(int index, String description)
    {
      Iterator<Map.Entry<Integer, List<PdbElement>>> iter = pdbElements.entrySet().iterator();
      int currentIndex = 0;
      // iterate over the db elements:
      while (iter.hasNext()){
        // 1st level: <Integer, List<PdbElement>>)
        Map.Entry<Integer, List<PdbElement>> ent = iter.next();
        List<PdbElement> lst = ent.getValue();
        for (int i = 0; i < lst.size(); i++){
          // 2nd level: iterate over a list of
          // PdbElement (because of hash collisions)
          if (lst.get(i).isSpecial() == 'Y'){
            if (currentIndex == index){
              // The element is found !!!
              if (!lst.get(i).getBookmarkDescription().equals(description)){
                lst.get(i).setBookmarkDescription(description);
                this.isDirty = true;
              }
              return;
            } else {
              currentIndex += 1;
            }
          }
        }
      }
      throw new ArrayIndexOutOfBoundsException("No bookmark was found... Program logic is failing");
    }

    @Override
    public void bookmarkCurrentPosition(boolean bookmark,
        String description)
    {
      // Only marks the database as modified; the current element's flag and description are left
      // as they are.
      this.isDirty = true;
    }

    @Override
    public void bookmarkCurrentPosition(boolean bookmark)
    {
      // As in the two-argument form, only isDirty changes.
      this.isDirty = true;
    }

    @Override
    public void removeBookmark(int index)
    {
      // Same bookmark counting as getBookmarkDescription; the chosen element keeps its description
      // but stops being a bookmark.
      Iterator<Map.Entry<Integer, List<PdbElement>>> iter = pdbElements.entrySet().iterator();
      int currentIndex = 0;
      while (iter.hasNext()){
        Map.Entry<Integer, List<PdbElement>> ent = iter.next();
        List<PdbElement> lst = ent.getValue();
        for (int i = 0; i < lst.size(); i++){
          if (lst.get(i).isSpecial() == 'Y'){
            if (currentIndex == index){
              lst.get(i).setSpecial('N');
              this.isDirty = true;
              return;
            } else {
              currentIndex += 1;
            }
          }
        }
      }
      // With assertions enabled, an AssertionError is raised here first; otherwise the exception
      // below reports the out-of-range index.
      assert false : "Error: removeBookmark called, but no bookmarks were found.";
      throw new ArrayIndexOutOfBoundsException("No bookmark was found... Program logic is failing");
    }
  }
