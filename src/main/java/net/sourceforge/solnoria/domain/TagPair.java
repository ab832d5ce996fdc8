package net.sourceforge.solnoria.domain;

public class TagPair {

    private TagName name;

    private String value;

    // CONSTRUCTORS

    private TagPair() {
        super();
    }

    private TagPair(TagName name, String value) {
        this.name = name;
        this.value = value;
    }

    // API

    public static TagPair valueOf(TagName name, String value) {
        return new TagPair(name, value);
    }

	public static TagPair valueOf(String s) {
		TagPair res = new TagPair();
		// Expects name and value joined by the first '%'; input with no '%' gives null, and
		// TagName.valueOf throws on an unknown name.
		String[] sa = s.split("%", 2);
		if (sa.length < 2)
			return null;

		// name part
		res.name = TagName.valueOf(sa[0]);

		// value part
		res.value = sa[1];
		return res;
	}

    // getters

    public TagName getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
