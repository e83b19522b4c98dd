/*
 * Supplies a filtered Circuit list to AbstractDataLoader and offers insert, update and delete that
 * run asynchronously. The five query clauses are fixed at construction and passed to the data
 * source's read each time buildList runs. Each write creates a new ContentChangingTask subclass
 * bound to this loader, whose doInBackground calls the shared mDataSource.
 */
package com.sydador.tourism.managers.loaders;

import android.content.Context;

import com.sydador.tourism.model.vo.Circuit;

import java.util.List;

public class CircuitLoader extends AbstractDataLoader<List<Circuit>> {

	private DataSource<Circuit> mDataSource;
	
	private String mSelection;

	private String[] mSelectionArgs;

	private String mGroupBy;

	private String mHaving;

	private String mOrderBy;
	
	/**
	 * The clauses are stored as given and reused unchanged on every buildList call, so the query
	 * cannot change after construction.
	 */
	public CircuitLoader(Context context, DataSource dataSource, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		super(context);
		mDataSource = dataSource;
		mSelection = selection;
		mSelectionArgs = selectionArgs;
		mGroupBy = groupBy;
		mHaving = having;
		mOrderBy = orderBy;
	}

	/* (non-Javadoc)
	 * @see com.sydador.tourism.managers.loaders.AbstractDataLoader#buildList()
	 */
	@Override
	protected List<Circuit> buildList() {
		List<Circuit> circuits = mDataSource.read(mSelection, mSelectionArgs, mGroupBy, mHaving, mOrderBy);
		return circuits;
	}
	
	/**
	 * Returns before the write is done; the entity is passed as the task's only parameter.
	 */
	public void insert(Circuit entity) {
		new InsertTask(this).execute(entity);
	}
	
	public void update(Circuit entity) {
		new UpdateTask(this).execute(entity);
	}
	
	public void delete(Circuit entity) {
		new DeleteTask(this).execute(entity);
	}
	
	private class InsertTask extends ContentChangingTask<Circuit, Void, Void> {
		
		InsertTask(CircuitLoader loader) {
			super(loader);
		}

		@Override
		protected Void doInBackground(Circuit... params) {
			// Only params[0] is used, matching the single entity that insert passes; the boolean
			// result is discarded.
			mDataSource.insert(params[0]);
			return null;
		}
	}
	
	private class UpdateTask extends ContentChangingTask<Circuit, Void, Void> {
		
		UpdateTask(CircuitLoader loader) {
			super(loader);
		}

		@Override
		protected Void doInBackground(Circuit... params) {
			mDataSource.update(params[0]);
			return null;
		}
	}
	
	private class DeleteTask extends ContentChangingTask<Circuit, Void, Void> {
		
		DeleteTask(CircuitLoader loader) {
			super(loader);
		}

		@Override
		protected Void doInBackground(Circuit... params) {
			mDataSource.delete(params[0]);
			return null;
		}
	}
}
