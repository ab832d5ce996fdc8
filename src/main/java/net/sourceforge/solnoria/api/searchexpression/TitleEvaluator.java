/*
 * Matches a game only when both its WhiteTitle and BlackTitle tags fall in sets of accepted titles
 * built from the constructor flags, and writes those sets out as a search expression. The
 * constructor fills the two sets once. evaluate takes the game from the auxiliary data and checks
 * white first, then black. A missing tag counts as the title "None".
 */
package net.sourceforge.solnoria.api.searchexpression;

import java.util.HashSet;
import java.util.Set;

import net.sourceforge.solnoria.api.IGame;

public class TitleEvaluator extends SimpleCondition {

	/**
	 * Accepted WhiteTitle values. Membership is an exact, case-sensitive string match.
	 */
	private final Set<String> whiteTitleValues = new HashSet<String>();
	private final Set<String> blackTitleValues = new HashSet<String>();
	
	/**
	 * Each true flag adds one title string. If every flag for a colour is false, that set stays
	 * empty and no game can match.
	 */
	public TitleEvaluator(boolean whiteIsGM, boolean whiteIsIM, boolean whiteIsFM,
			boolean whiteIsWGM,
			boolean whiteIsWIM,
			boolean whiteIsWFM,
			boolean whiteHasNoTitle,
			boolean whiteIsWoman,
			boolean blackIsGM,
			boolean blackIsIM,
			boolean blackIsFM,
			boolean blackIsWGM,
			boolean blackIsWIM,
			boolean blackIsWFM,
			boolean blackHasNoTitle,
			boolean blackIsWoman) {
		
		// GM / IM / FM / WGM / WIM / WFM / W / no title
		
		if(whiteIsGM) {
			this.whiteTitleValues.add("GM");
		}
		if(whiteIsIM) {
			this.whiteTitleValues.add("IM");
		}
		if(whiteIsFM) {
			this.whiteTitleValues.add("FM");
		}
		if(whiteIsWGM) {
			this.whiteTitleValues.add("WGM");
		}
		if(whiteIsWIM) {
			this.whiteTitleValues.add("WIM");
		}
		if(whiteIsWFM) {
			this.whiteTitleValues.add("WFM");
		}
		if(whiteIsWoman) {
			whiteTitleValues.add("W");
		}
		if(whiteHasNoTitle) {
			this.whiteTitleValues.add("None");
		}
		
		if(blackIsGM) {
			this.blackTitleValues.add("GM");
		}
		if(blackIsIM) {
			this.blackTitleValues.add("IM");
		}
		if(blackIsFM) {
			this.blackTitleValues.add("FM");
		}
		if(blackIsWGM) {
			this.blackTitleValues.add("WGM");
		}
		if(blackIsWIM) {
			this.blackTitleValues.add("WIM");
		}
		if(blackIsWFM) {
			this.blackTitleValues.add("WFM");
		}
		if(blackIsWoman) {
			blackTitleValues.add("W");
		}
		if(blackHasNoTitle) {
			this.blackTitleValues.add("None");
		}
	}
	
	@Override
	public boolean evaluate() {
		// The auxiliary data must already hold the IGame being searched, or this cast fails.
		IGame game = (IGame)this.getAuxiliary();
		String whiteTitle = game.getTag("WhiteTitle");
		// A game without a WhiteTitle tag is treated as "None", so it matches only when
		// whiteHasNoTitle was set.
		if(whiteTitle==null) {
			if(! this.whiteTitleValues.contains("None")) {
				return false;
			}
		}
		else {
			// we fail.
		  if(! this.whiteTitleValues.contains(whiteTitle)) {
			  return false;
		  }
		}
		
		String blackTitle = game.getTag("BlackTitle");
		if(blackTitle==null) {
			if(! this.blackTitleValues.contains("None")) {
				return false;
			}
		}
		else {
		  if(! this.blackTitleValues.contains(blackTitle)) {
			  // fail.
			  return false;
		  }
		}
		
		return true;
	}

	@Override
	public boolean needMoveSection() {
		return false;
	}

	@Override
	public String toSearchExpression() {
		StringBuilder stb = new StringBuilder();
		stb.append("( WhiteTitle in (");
				
		// HashSet iteration order is not fixed, so the titles in the expression may come out in
		// any order.
		for(String s : whiteTitleValues) {
			stb.append("'");
			stb.append(s);
			stb.append("'");
			stb.append(",");
		}
		// An empty set is written as one empty title, which keeps the list balanced.
		if(whiteTitleValues.isEmpty()) {
			stb.append("'',");
		}
		// delete last comma character
		int len = stb.length();
		// Removes the trailing comma. For example, {GM, IM} gives "( WhiteTitle in ('GM','IM')" in
		// some order.
		stb.delete(len-1, len);
		stb.append(") AND ( BlackTitle in (");
		for(String s : blackTitleValues) {
			stb.append("'");
			stb.append(s);
			stb.append("'");
			stb.append(",");
		}
		
		if(blackTitleValues.isEmpty()) {
			stb.append("'',");
		}
		// delete last comma character
		len = stb.length();
		stb.delete(len-1, len);
		stb.append(") )"); // close "BlackTitle in (" clause
		stb.append(" )"); // close whole clause
		
		return stb.toString();
	}
	
}
