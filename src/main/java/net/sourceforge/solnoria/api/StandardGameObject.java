package net.sourceforge.solnoria.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.domain.TagName;

/**
 * The common class for a chess game.
 * 
 *
 */
public final class StandardGameObject {
	private List<TextComment> textComments;
	private byte[] bytes;
	private Map<TagName, String> standardTags;
	private Map<String, String> customTags;
	private long updateTime;
	private GameStatus status;



	/**
	 * @param tagName
	 * @deprecated Use {@link #getTag(String)} instead.
	 */
	@Deprecated
	public String getTag(TagName tagName){
		// The standard map is checked first; on a miss the tag's string form is looked up among
		// custom tags.
		String result = getStandardTags().get(tagName);
		if(result == null){
			result = getCustomTags().get(tagName.toString());
		}
		return result;
	}

	/**
	 * @param tagNameStr
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public String getTag(String tagNameStr){
		// Custom tags take precedence here, the reverse of the TagName overload. A name that is
		// not a TagName constant gives null instead of an exception.
		String result = getCustomTags().get(tagNameStr);
		if(result == null){
			try{
				result = getStandardTags().get(TagName.valueOf(tagNameStr));
			} catch (IllegalArgumentException e){
				result = null;
			}
		}
		return result;
	}

	/**
	 * @return the native representation of the game
	 */
	public byte[] getBytes() {
		return bytes;
	}

	public List<TextComment> getTextComments() {
		if(textComments == null){
			textComments = new ArrayList<TextComment>();
		}
		return textComments;
	}

	public int getCustomTagCount() {
		return getCustomTags().size();
	}

	/**
	 * @return a map with key/value pairs for non-standard tags; never null
	 */
	public Map<String, String> getCustomTags(){
		if(customTags == null){
			customTags = new HashMap<String, String>();
		}
		return customTags;
	}

	public GameStatus getStatus() {
		return status;
	}

	public int getTextCommentCount() {
		// Checked directly so that counting does not create the list.
		if(textComments == null){
			return 0;
		}
		return getTextComments().size();
	}
	/**
	 * @param index	the number of the comment
	 */
	public String getTextCommentContent(int index) {
		// textComments is read without the lazy getter, so this throws NullPointerException if no
		// comment has ever been added or set.
		return textComments.get(index).getText();
	}

	/**
	 * @param index	the number of the comment
	 */
	public TextComment.Type getTextCommentType(int index) {
		return textComments.get(index).getType();
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * The given list is stored as is, and null is accepted; a later getTextComments() then
	 * replaces it with an empty list.
	 */
	public void setTextComments(List<TextComment> textComments) {
		this.textComments = textComments;
	}

	/**
	 *
	 * @param name
	 * @param value
	 * @deprecated
	 */
	@Deprecated
	public void setTag(TagName name, String value) {
		getStandardTags().put(name, value);
	}

	/**
	 *
	 * @return
	 * @deprecated
	 */
	@Deprecated
	private Map<TagName, String> getStandardTags() {
		if(standardTags == null){
			standardTags = new HashMap<TagName, String>();
		}
		return standardTags;
	}

	/**
	 *
	 * @param key
	 * @param value
	 * @deprecated
	 */
	@Deprecated
	public void setTag(String key, String value){
		// Writes go to the custom map only; getTag(String) finds them first, but getTag(TagName)
		// finds them only when the standard map lacks that tag.
		getCustomTags().put(key, value);
	}
	
	public void addTextComment(String content, TextComment.Type type){
		getTextComments().add(new TextComment(content, type));
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}	

	public void setStatus(GameStatus status) {
		this.status = status;
	}

	/**
	 * 
	 * @return the timestamp of the last modification
	 */
	public long getUpdateTime() {
		return updateTime;
	}
}
