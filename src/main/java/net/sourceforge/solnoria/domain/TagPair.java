package net.sourceforge.solnoria.domain;

public class TagPair {

    private TagName tn;

    private String tv;

    // CONSTRUCTORS

    private TagPair() {
        super();
    }

    private TagPair(TagName tn, String tv) {
        this.tn = tn;
        this.tv = tv;
    }

    // API

    public static TagPair valueOf(TagName tn, String tv) {
        return new TagPair(tn, tv);
    }

	public static TagPair valueOf(String s) {
		TagPair res = new TagPair();
		// Expects name and value joined by the first '%'; input with no '%' gives null, and
		// TagName.valueOf throws on an unknown name.
		String[] sa = s.split("%", 2);
		if (sa.length < 2)
			return null;

		// name part
		res.tn = TagName.valueOf(sa[0]);

		// value part
		res.tv = sa[1].substring(0, sa[1].length());
		return res;
	}

    // getters

    public TagName getName() {
        return tn;
    }

    public String getValue() {
        return tv;
    }
}
