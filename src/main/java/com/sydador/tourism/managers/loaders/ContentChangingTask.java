package com.sydador.tourism.managers.loaders;

import android.os.AsyncTask;
import android.support.v4.content.Loader;

/**
 * Background task that changes the data behind a loader, then tells the loader its content
 * changed, so a started loader loads again.
 */
public abstract class ContentChangingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private Loader<?> loader;

	public ContentChangingTask(Loader<?> loader) {
		this.loader = loader;
	}

	@Override
	protected void onPostExecute(Result result) {
		loader.onContentChanged();
	}
}
