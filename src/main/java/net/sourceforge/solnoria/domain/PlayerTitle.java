package net.sourceforge.solnoria.domain;

/**
 * Constant names are the lowercase abbreviations, so name() and valueOf() use that form.
 */
public enum PlayerTitle {
	gm, im, fm, cm, wgm, wim, wfm, wcm, w, cgm, cim, csm, clg, clm, hgm
	// gm	Grandmaster
	// im	International Master
	// fm	FIDE master
	// cm	Candidate Master
	// wgm	Woman Grandmaster
	// wim	Woman International Master
	// wfm	Woman FIDE Master
	// wcm	Woman Candidate Master
	// w		Woman
	// cgm	Correspondence Grandmaster
	// cim	Correspondence International Master
	// csm	Correspondence Senior Master
	// clg	Correspondence Listed Grandmaster
	// clm	Correspondence Listed Master
	// hgm	Honorary Grandmaster
}
