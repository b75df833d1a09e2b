package com.dorratra.util.properties.lockable;

/**
 * A non-key line of a lockable file, kept as its raw content.
 */
public class CommentLine extends ProfileLine {

	/** Content of line */
	private String fContent;

	/**
	 * Constructor
	 * @param index is the index of this line in its file
	 * @param content is the content of this profile line
	 */
	public CommentLine(int index, String content) {
		super(index);
		// The content is stored as given and written back unchanged by getLine.
		fContent = content;
	}

	/**
	 * @see ProfileLine#getLine()
	 */
	public String getLine() {
		return getContent();
	}

	/**
	 * Retrieves the content
	 * @return the content of this profile line
	 */
	public String getContent() {
		return fContent;
	}
}
