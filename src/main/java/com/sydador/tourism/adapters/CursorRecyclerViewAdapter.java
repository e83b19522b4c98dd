package com.sydador.tourism.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView adapter backed by a Cursor. Subclasses may register non-item positions (headers,
 * footers, spacers) that sit between the cursor rows: getItemCount() counts them on top of the
 * rows, and the cursor is moved to the adapter position minus the non-item positions before it.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final String TAG = "CursorRecyclerAdapter";

    private Cursor mCursor;
    /**
     * False while no cursor is set or after the cursor was invalidated; the adapter is then empty.
     */
    private boolean mDataValid;
    /**
     * Index of the _id column, or -1 when the cursor has none.
     */
    private int mRowIdColumn;
    /**
     * Registered on the cursor only when the adapter observes it.
     */
    private DataSetObserver mDataSetObserver;
    private boolean mObserveCursor;

    /**
     * Adapter positions that hold no cursor row. Subclasses fill it through addNonItemPosition and
     * empty it through clearNonItemPositions.
     */
    protected ArrayList<Integer> nonItemPositions = new ArrayList<Integer>();

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this(context, cursor, true);
    }

    /**
     * With observeCursor false, no DataSetObserver is registered on the cursor, so changes of the
     * cursor itself are not followed; swapCursor still refreshes the list.
     */
    public CursorRecyclerViewAdapter(Context context, Cursor cursor, boolean observeCursor) {
        mCursor = cursor;
        mObserveCursor = observeCursor;
        mDataValid = cursor != null;
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
        mDataSetObserver = new NotifyingDataSetObserver();
        if (mCursor != null && mObserveCursor) {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public int getItemCount() {
        // A null or invalidated cursor gives an empty list, non-item positions included.
        if (mDataValid && mCursor != null) {
            return mCursor.getCount() + nonItemPositions.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        if (mDataValid && mCursor != null && mRowIdColumn != -1 && !isNonItemPosition(position)) {
            if (mCursor.moveToPosition(getCursorPosition(position))) {
                return mCursor.getLong(mRowIdColumn);
            }
        }
        return RecyclerView.NO_ID;
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    /**
     * Moves the cursor to the row of this position, then hands both to the subclass. Non-item
     * positions are bound as well, with the cursor moved as far as it goes, so the subclass can
     * fill headers and footers from its own state.
     */
    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        int cursorPosition = getCursorPosition(position);
        if (isNonItemPosition(position)) {
            if (cursorPosition >= 0 && cursorPosition < mCursor.getCount()) {
                mCursor.moveToPosition(cursorPosition);
            }
        } else if (!mCursor.moveToPosition(cursorPosition)) {
            throw new IllegalStateException("couldn't move cursor to position " + cursorPosition);
        }
        onBindViewHolder(viewHolder, mCursor);
    }

    /**
     * Adapter position minus the non-item positions before it. For example, with non-item
     * positions 0 and 2, position 3 reads cursor row 1.
     */
    protected int getCursorPosition(int position) {
        int shift = 0;
        for (Integer nonItemPosition : nonItemPositions) {
            if (nonItemPosition < position) {
                shift++;
            }
        }
        return position - shift;
    }

    protected boolean isNonItemPosition(int position) {
        return nonItemPositions.contains(position);
    }

    protected void addNonItemPosition(int position) {
        nonItemPositions.add(position);
    }

    protected void clearNonItemPositions() {
        nonItemPositions.clear();
    }

    /**
     * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
     * closed.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor. Unlike changeCursor, the returned old Cursor
     * is not closed. Swapping in the cursor already set returns null and changes nothing.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        final Cursor oldCursor = mCursor;
        if (oldCursor != null && mDataSetObserver != null && mObserveCursor) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = newCursor;
        if (mCursor != null) {
            if (mDataSetObserver != null && mObserveCursor) {
                mCursor.registerDataSetObserver(mDataSetObserver);
            }
            mRowIdColumn = newCursor.getColumnIndex("_id");
            mDataValid = true;
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
        }
        // The whole list is refreshed, whether the new cursor is null or not.
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Follows requery and deactivation of the cursor.
     */
    private class NotifyingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            mDataValid = false;
            notifyDataSetChanged();
        }
    }
}
