package com.evdanor.wwrestaurant;

import android.content.Context;
import android.database.Cursor;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;

/** A SimpleCursorAdapter whose rows, sorted by Name, get a letter index for fast scrolling. */
public class SimpleAlphaCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
	/**
	 * Each character is one section, in order. The leading space is section 0, ahead of A.
	 */
	private static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final AlphabetIndexer indexer;

	public SimpleAlphaCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		// The cursor must be non-null, have a Name column (otherwise this throws) and be sorted by
		// Name for the index to be right.
		indexer = new AlphabetIndexer(c, c.getColumnIndexOrThrow("Name"), ALPHABET);
	}

	// changeCursor (filtering, onResume) goes through here, so the index follows the new rows.
	@Override
	public Cursor swapCursor(Cursor c) {
		// The index is pointed at the new rows before the adapter shows them.
		indexer.setCursor(c);
		return super.swapCursor(c);
	}

	@Override
	public Object[] getSections() {
		return indexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return indexer.getSectionForPosition(position);
	}
}
