package com.sydador.tourism.managers.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader whose data is built by buildList() on a background thread. The result goes to the
 * listener given to registerListener (or to the LoaderManager), and is kept so a later start
 * delivers it again at once. onContentChanged makes a started loader build the data again.
 */
public abstract class AbstractDataLoader<D> extends AsyncTaskLoader<D> {

	/**
	 * Last data delivered, null until the first load completes.
	 */
	protected D mLastData = null;

	public AbstractDataLoader(Context context) {
		super(context);
	}

	/**
	 * Builds the data. Runs on a background thread.
	 */
	protected abstract D buildList();

	@Override
	public D loadInBackground() {
		return buildList();
	}

	@Override
	public void deliverResult(D data) {
		// A reset loader delivers nothing
		if (isReset()) {
			return;
		}
		mLastData = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mLastData != null) {
			deliverResult(mLastData);
		}
		if (takeContentChanged() || mLastData == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mLastData = null;
	}
}
