/*
 * Keeps spell-check entries in insertion order, each as a pair of an ambiguity flag and a
 * three-string list; add builds an entry, and the getters read it back by index.
 */
package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.util.Pair;

/**
 * Entries of a spell check: ambiguity flag, old name, new name and details.
 */
public final class SpellCheckerOutput {
	
	/**
	 * In each list, the old name, new name and details sit at positions 0, 1 and 2, and the
	 * getters rely on that order.
	 */
	private final List<Pair<Boolean, List<String>>> data;
	
	public SpellCheckerOutput() {
		data = new ArrayList<Pair<Boolean,List<String>>>();
	}
	
	public void add(boolean isAmbiguousFlag, String oldName, String newName, String details){
		List<String> element = new ArrayList<String>();
		element.add(oldName);
		element.add(newName);
		element.add(details);
		Pair<Boolean, List<String>> pair = new Pair<Boolean, List<String>>(isAmbiguousFlag, element);
		data.add(pair);
	}
	
	public int size(){
		return data.size();
	}
	
	/**
	 * Removing an entry shifts every later entry down by one, so indexes taken before a removal
	 * then point at the entry after the one intended.
	 */
	public void remove(int index){
		data.remove(index);
	}
	
	
	public boolean isAmbiguous(int index){
		return data.get(index).getFirst().booleanValue();
	}
	
	public String getOldName(int index){
		return data.get(index).getSecond().get(0);
	}
	
	public String getNewName(int index){
		return data.get(index).getSecond().get(1);
	}
	
	public String getDetails(int index){
		return data.get(index).getSecond().get(2);
	}

}
