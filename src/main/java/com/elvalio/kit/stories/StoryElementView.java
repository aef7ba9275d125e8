/*
 * Wraps an Android View together with the story element that built it, and passes actions from
 * that view to an optional delegate. getNaturalHeight hands the work back to the element, so each
 * element type decides its view's height. The view also listens to the MediaCacheManager: the
 * success and failure callbacks both return one shared receiver. That receiver unregisters this
 * object from the manager and sends a "reload" action with the story host through handleAction.
 */
package com.elvalio.kit.stories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.kit.mediacache.MediaCacheManager;

/** These JSON views should all inherit */
public class StoryElementView implements MediaCacheManager.MediaCacheManagerInterface {
	protected View view;
	protected StoryFormElement element;
	protected String mediaURLString;
	/**
	 * While null, handleAction drops every action, including the reload sent after a media fetch.
	 */
	protected StoryElementViewDelegate delegate;
	
	public interface StoryElementViewDelegate {
        void handleActionForStoryElementView(StoryFormAction action, StoryElementView view);
    }
	public StoryElementView(View v, StoryFormElement e) {
		view = v;
		element = e;
	}

	protected void handleAction(StoryFormAction action) {
		if (delegate != null) {
			this.delegate.handleActionForStoryElementView(action, this);
		}
	}
	/**
	 * The element measures its own view, so the height logic lives in each StoryFormElement
	 * subclass.
	 */
	public float getNaturalHeight() {
		return element.getNaturalHeightForView(this);
	}
	public View getView() {
		return view;
	}
	public StoryElementViewDelegate getDelegate() {
		return delegate;
	}
	public void setDelegate(StoryElementViewDelegate delegate) {
		this.delegate = delegate;
	}
	public String getMediaURLString() {
		return mediaURLString;
	}
	public void setMediaURLString(String mediaURLString) {
		this.mediaURLString = mediaURLString;
	}

	/** Once the media cache has finished (or failed), ask the story to reload */
	private BroadcastReceiver cacheManagerDidRetrieveMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Requires view to be non-null, since its context is what reaches the cache manager.
        	MediaCacheManager manager = MediaCacheManager.getInstance(getView().getContext());
        	// Unregisters before reloading, so this view is detached from the manager once its
        	// fetch has ended either way.
        	manager.removeDelegate(StoryElementView.this);
        	StoryFormAction reloadAction = new StoryFormAction();
        	reloadAction.setActionCommand("reload");
        	reloadAction.setActionHost(StoryFormAction.StoryActionHost.ACTION_HOST_STORY);
        	StoryElementView.this.handleAction(reloadAction);
        }
    };
    /**
     * Failure shares the success receiver, so a failed fetch still asks the story to reload.
     */
    @Override
    public BroadcastReceiver cacheManagerFailedRetrieval() {
        return cacheManagerDidRetrieveMediaReceiver;
    }

    @Override
    public BroadcastReceiver cacheManagerDidRetrieveMedia() {
        return cacheManagerDidRetrieveMediaReceiver;
    }
}
