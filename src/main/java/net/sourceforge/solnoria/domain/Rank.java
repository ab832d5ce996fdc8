/*
 * Wraps a RankValue that can change: incrementMe advances it in place through RankValue.incr,
 * incrementNew returns a new Rank, and equals compares the wrapped values.
 */
package net.sourceforge.solnoria.domain;

public class Rank {

	private RankValue val ;

	public Rank( RankValue rv ) {
		val = rv ;
	}

	public RankValue getRankValue() {
		return val ;
	}

	public void incrementMe() {

		val = RankValue.incr( val ) ;
	}

	public Rank incrementNew() {
		return new Rank( RankValue.incr(val)) ;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(!(o instanceof Rank)) return false ;
		
		Rank oRank = (Rank) o ;
		
		return oRank.getRankValue().equals(getRankValue()) ;
	}
	
	@Override
	public int hashCode()
	{
		// Every Rank hashes to 42, and this line fails whenever assertions are enabled.
		assert false : "hashCode not designed" ;
		return 42 ;
	}


}
