/* Stand-in for the QuickAction popup library's ActionItem (outside code no registry serves). */
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/** One entry of a QuickAction: its id, title and icon; E_TextSize, when above 0, sizes the title. */
public class ActionItem {
	final int actionId;
	final String title;
	final Drawable icon;
	public int E_TextSize = 0;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
