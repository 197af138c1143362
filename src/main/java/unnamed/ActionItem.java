/*
 * An immutable pair of action id and title; only the title has a getter.
 */
package unnamed;

/**
 * One entry of a QuickAction popup: an id and the text it shows.
 */
public class ActionItem {
	private int actionId;
	private String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
