package com.elvalio.kit.stories;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/** This is what is displayed for a page in a story.  If it is scrollable, then it will have a scroll view and a layout container.
 */
public class StoryFormPageView extends LinearLayout implements StoryElementView.StoryElementViewDelegate {

	StoryFormPageViewActionDelegate delegate;
	
	public interface StoryFormPageViewActionDelegate { // for passing actions back up from a view to the controller
		void handleAction(StoryFormAction action, StoryFormPageView view);			
	}
    
    private StoryFormPage page;
    private Boolean canScroll;
    private ScrollView scrollView;
    private LinearLayout layoutView;
    private List<StoryElementView> elementViews;
    private Boolean shouldAlert;

    public StoryFormPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoryFormPageView(Context context) {
        super(context);
    }

    public StoryFormPageView(Context context, StoryFormPage pageDefinition) {
        super(context);
        
        page = pageDefinition;
        canScroll = false;
    }

    /**
     * Only this constructor builds the scroll container; with canScroll false, elements go
     * straight into this view.
     */
    public StoryFormPageView(Context context, StoryFormPage pageDefinition, Boolean canScroll, Drawable d) {
        super(context);
        
        page = pageDefinition;
        setBackgroundDrawable(d);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        this.canScroll = canScroll;
        if (canScroll) {
        	scrollView = new ScrollView(context);
        	params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	scrollView.setLayoutParams(params);
	 		
	 		layoutView = new LinearLayout(context);
	 		layoutView.setPadding(0, 0, 0, 0);
	 		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 		layoutView.setLayoutParams(params);
	 		layoutView.setOrientation(LinearLayout.VERTICAL);
	 		layoutView.setPadding(0, 0, 0, 0); 
	 		// The ScrollView holds a single vertical LinearLayout that carries all element views,
	 		// since a ScrollView takes only one child.
	 		scrollView.addView(layoutView);
	 		
	 		addView(scrollView);
        }
    }
    /**
     * Delegates are pushed to element views created so far; views built later by buildPage get
     * none unless setDelegate is called again.
     */
    public void setDelegate(StoryFormPageViewActionDelegate d) {
    	delegate = d;
    	if (d == null) {
    		// remove delegates from elements;
    		removeElementDelegates();
    	} else {
    		// make sure element views are vectoring through
    		setElementDelegates();
    	}
    }
    /**
     * Must be set before buildPage, because each element receives it when its view is created.
     */
    public void setShouldAlert(Boolean shouldAlert) {
    	this.shouldAlert = shouldAlert;
    }
    /** Creates the element views of the page and adds them to this view, or to the scroll container if scrollable.
     */
    public void buildPage(StoryForm story) {
        // Each call makes a new list and adds more child views without removing old ones, so
        // calling it twice duplicates the page.
        if (page != null) {
        	LinearLayout containerView;
        	// canScroll is null from the two-argument and single-argument constructors, and
        	// unboxing it here would throw.
        	if (this.canScroll)
        		containerView = this.layoutView;
        	else
        		containerView = this;
        
        	elementViews = new ArrayList<StoryElementView>();
        	List<StoryFormElement> elements = page.getElements();
        	if (elements != null) {
        		for (int i = 0; i < elements.size(); i++) {
        			StoryFormElement element = elements.get(i);
        			StoryElementView elementView = element.createView(getContext(), story, shouldAlert);
        			if (elementView != null) {
        				elementViews.add(elementView);
        				containerView.addView(elementView.getView());
        			}
        		}
        	}
        }
    }
	
	private void removeElementDelegates() {
		/* for each subview, set the delegate to null */
		if (elementViews != null) {
			for (int i = 0; i < elementViews.size(); i++) {
				elementViews.get(i).setDelegate(null);
			}
		}		
	}
	private void setElementDelegates() {
		if (elementViews != null) {
			for (int i = 0; i < elementViews.size(); i++) {
				StoryElementView view = elementViews.get(i);
				view.setDelegate(this);
			}
		}
	}
	/* StoryElementViewDelegate.  Just forward it on back to the controller */
	@Override
	public void handleActionForStoryElementView(StoryFormAction action,
			StoryElementView view) {
		if (delegate != null) {
			// Passes this page view instead of the element view, so the controller sees which page
			// the action came from.
			delegate.handleAction(action, this);
		}
		
	}
}
