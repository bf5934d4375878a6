/*
 * A ListView whose adapter builds each row from an AdapterItem: one equal-width TextView per
 * TextItem, then that item's non-null buttons. Rows are built anew on every getView call, because
 * convertView is ignored. The buttons, though, are the same objects each time, so a row rebuilt
 * for a position takes them over from the earlier row.
 */
package com.vellafen.digimon_crusader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * List of a list dialog: one row per AdapterItem, its texts then its buttons.
 */
public class baseListView extends ListView {
	public final List<AdapterItem> items;

	public static class TextItem {
		public String text;

		public TextItem(String text) {
			this.text = text;
		}
	}

	public static class AdapterItem {
		public TextItem[] text;
		public baseButton[] aButton = new baseButton[2];
	}

	public baseListView(Context context, List<AdapterItem> items) {
		super(context);
		this.items = items;
		setAdapter(new RowAdapter(context, items));
	}

	static class RowAdapter extends ArrayAdapter<AdapterItem> {
		RowAdapter(Context context, List<AdapterItem> items) {
			// Resource id 0 is passed because getView builds its own views and never inflates one.
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AdapterItem item = getItem(position);
			LinearLayout row = new LinearLayout(getContext());
			for (TextItem t : item.text) {
				TextView tv = new TextView(getContext());
				tv.setText(t.text);
				// Width 0 with weight 1 splits the row evenly among the texts; two texts get half
				// each.
				row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			for (baseButton b : item.aButton) {
				// aButton has two slots, and a row with fewer buttons leaves the rest null.
				if (b == null) continue;
				// A button lives in one row view at a time.
				if (b.getParent() != null) ((ViewGroup) b.getParent()).removeView(b);
				row.addView(b);
			}
			return row;
		}
	}
}
