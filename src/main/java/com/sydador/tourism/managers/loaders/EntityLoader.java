/*
 * Loads a filtered Entity list for AbstractDataLoader and exposes asynchronous insert, update and
 * delete. Unlike CircuitLoader, it works with the DataSource from the managers.data package, and
 * the fully qualified name keeps it apart from the DataSource in this package. The selection,
 * arguments, grouping, having and ordering are fixed when the loader is built and reused on each
 * buildList call. Each write creates a fresh ContentChangingTask subclass bound to this loader,
 * and its doInBackground calls the shared mDataSource.
 */
package com.sydador.tourism.managers.loaders;

import android.content.Context;

import com.sydador.tourism.model.vo.Entity;

import java.util.List;

public class EntityLoader extends AbstractDataLoader<List<Entity>> {

	private com.sydador.tourism.managers.data.DataSource<Entity> mDataSource;
	
	private String mSelection;

	private String[] mSelectionArgs;

	private String mGroupBy;

	private String mHaving;

	private String mOrderBy;
	
	/**
	 * The raw DataSource parameter is stored in the Entity-typed field without a check, so the
	 * caller must pass a source whose rows are Entity objects.
	 */
	public EntityLoader(Context context, com.sydador.tourism.managers.data.DataSource dataSource, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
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
	protected List<Entity> buildList() {
		// The same stored clauses are used on every call, so each reload repeats the same query.
		List<Entity> entities = mDataSource.read(mSelection, mSelectionArgs, mGroupBy, mHaving, mOrderBy);
		return entities;
	}
	
	public void insert(Entity entity) {
		new InsertTask(this).execute(entity);
	}
	
	public void update(Entity entity) {
		new UpdateTask(this).execute(entity);
	}
	
	/**
	 * Returns at once; the delete runs later in DeleteTask.doInBackground with the entity as its
	 * single parameter.
	 */
	public void delete(Entity entity) {
		new DeleteTask(this).execute(entity);
	}

	private class InsertTask extends ContentChangingTask<Entity, Void, Void> {
		
		InsertTask(EntityLoader loader) {
			super(loader);
		}

		@Override
		protected Void doInBackground(Entity... params) {
			mDataSource.insert(params[0]);
			return null;
		}
	}
	
	private class UpdateTask extends ContentChangingTask<Entity, Void, Void> {
		
		UpdateTask(EntityLoader loader) {
			super(loader);
		}

		@Override
		protected Void doInBackground(Entity... params) {
			mDataSource.update(params[0]);
			return null;
		}
	}
	
	private class DeleteTask extends ContentChangingTask<Entity, Void, Void> {
		
		DeleteTask(EntityLoader loader) {
			super(loader);
		}

		@Override
		protected Void doInBackground(Entity... params) {
			// Only the first parameter is used, and the boolean from delete is discarded.
			mDataSource.delete(params[0]);
			return null;
		}
	}
}
