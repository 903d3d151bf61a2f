/* Stand-in for the QuickAction popup library (outside code no registry serves): a plain dialog
 * that lists the items and, on a tap, closes and calls the listener. */
package net.londatiga.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private Drawable background;

	public QuickAction(Context context) {
		this.context = context;
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	public void setBackgroundDrawable(Drawable d) {
		background = d;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener l) {
		listener = l;
	}

	/** Shows the items; the anchor only says where the menu was asked for. */
	public void show(View anchor) {
		ArrayAdapter<ActionItem> adapter = new ArrayAdapter<ActionItem>(context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView t = (TextView) super.getView(position, convertView, parent);
				ActionItem a = getItem(position);
				t.setText(a.title);
				t.setCompoundDrawablesWithIntrinsicBounds(a.icon, null, null, null);
				t.setCompoundDrawablePadding(12);
				if (a.E_TextSize > 0) t.setTextSize(a.E_TextSize);
				return t;
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				if (listener != null) listener.onItemClick(QuickAction.this, which, items.get(which).actionId);
			}
		}).create();
		if (background != null) dialog.getWindow().setBackgroundDrawable(background);
		dialog.show();
	}
}
