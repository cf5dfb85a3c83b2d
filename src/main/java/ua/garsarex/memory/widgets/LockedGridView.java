/*
 * A GridView that can switch off scrolling and can offset its items to form staggered shape
 * layouts. After each layout pass, layoutChildren shifts each item according to the shape and
 * padding set beforehand. Because it reads items through getItem, the adapter must return the item
 * Views themselves. While scrolling, children that move above the top edge shrink in proportion to
 * how far they have gone. setScrollingEnabled controls both touch interception and the handling of
 * ACTION_UP.
 */
package ua.garsarex.memory.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.List;

public class LockedGridView extends GridView 
{
	private boolean mScrollable = true;
	List<Integer> mBrokenItemsList;
	private int mItemsShape = 0;
	private int itemsPadding;
	private ListAdapter mAdapter;
	private float touchDownX;
	private float touchDownY;
	
	public LockedGridView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}
	public LockedGridView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	public LockedGridView(Context context) 
	{
		super(context);
		init();
	}
	
	
	@Override
	protected void layoutChildren()
	{
		// Offsets are reapplied after every parent layout, because the layout repositions the
		// items.
		super.layoutChildren();

		if(mAdapter != null)
		{
			// r is the item's row and c its column.
			int columns = getNumColumns();
			// Rows and columns come from the flat position: with 4 columns, position 6 is row 1,
			// column 2.
			int rows = mAdapter.getCount() / columns;
			for(int position = 0; position < mAdapter.getCount(); position++)
			{
				int r = position / columns;
				int c = position % columns;
				View v = (View) mAdapter.getItem(position);
				if(v != null)
				{
					if(mItemsShape == ShapeView.HEXAGON_A)
					{
						// Even rows shift right and odd rows left by half the padding, which is
						// integer division: a padding of 7 gives 3.
						if(r % 2 == 0)
							v.setTranslationX(itemsPadding / 2);
						else
							v.setTranslationX(- itemsPadding / 2);
						
					}
					else if(mItemsShape == ShapeView.HEXAGON || mItemsShape == ShapeView.CIRCLE)
					{
						// Alternate columns move down and up by half the padding. With an odd
						// column count, even columns go down; with an even count, odd columns go
						// down.
						if(columns % 2 != 0)
						{
							if(c % 2 == 0)
								v.setTranslationY(itemsPadding / 2);
							else
								v.setTranslationY(- itemsPadding / 2);
						}
						else if(columns % 2 == 0)
						{
							if(c % 2 != 0)
								v.setTranslationY(itemsPadding / 2);
							else
								v.setTranslationY(- itemsPadding / 2);
								
						}
							
					}
					else if(mItemsShape == ShapeView.CIRCLE_ADVENTURE)
					{
						// Only odd rows move, shifting right by the full padding.
						if(r % 2 != 0)
							v.setTranslationX(itemsPadding);						
					}
				}
			}
		}
	}
	
	
	/**
	 * Initialization used by all the constructors
	 */
	private void init() 
	{
	}
	
	/**
	 * Enables or disables scrolling
	 * @param enabled
	 */
	public void setScrollingEnabled(boolean enabled)
	{
		mScrollable = enabled;
	}
	
	/**
	 *  Returns whether scrolling is enabled for this component 
	 *  @return true if this view can scroll 
	 */
	public boolean isScrollable()
	{
		return mScrollable;
	}
	
	/**
	 * Sets items shape
	 * @param shape
	 */
	public void setItemsShape(int shape)
	{
		mItemsShape = shape;
	}
	
	public void setItemsPadding(int pPadding)
	{
		itemsPadding = pPadding;
	}
	
	/**
	 * Sets broken items list
	 * @param brokenItemsList
	 */
	public void setBrokenItemsList(List<Integer> brokenItemsList)
	{
		mBrokenItemsList = brokenItemsList;
	}
	
	/**
	 * Returns items shape
	 */
	public int getItemsShape()
	{
		return mItemsShape;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) 
	{
		super.setAdapter(adapter);
		// The adapter is kept so layoutChildren can read item views by position.
		mAdapter = adapter;

	}
	
	
	/**
	 * Ignores ACTION_UP events when scrolling is disabled
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		boolean ret = false;
		switch (ev.getAction()) 
		{
		case MotionEvent.ACTION_UP:
			// When scrolling is disabled, ACTION_UP is not passed on and reports false, while all
			// other actions still reach GridView.
			ret = mScrollable && super.onTouchEvent(ev);
			break;

		default:
			ret = super.onTouchEvent(ev);
			break;
		}

		return ret;
	}

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
        super.onScrollChanged(l, t, oldl, oldt);

        int childs = getChildCount();
        
        Rect gridRect = new Rect();
        getDrawingRect(gridRect);
        
        for(int childIndex = 0; childIndex < childs; ++childIndex)
        {
        	View view = getChildAt(childIndex);
        	if (view != null) 
        	{
        		// Distance of the child's top from the top of the visible area; negative values
        		// mean the child is above the top edge.
        		float offset = view.getTop() - gridRect.top;
        		// Past 12 pixels above the top, the scale is (90 − min(−offset, 90)) / 90: an
        		// offset of −45 gives 0.5, and −90 or less gives 0.
        		if(offset < -12)
        		{
        			float angle = -offset;
        			if(angle > 90)
        				angle = 90;
        			if (view != null) 
        			{
        				view.setScaleX((90 - angle) / 90);
        				view.setScaleY((90 - angle) / 90);
        			}
        		}
        		else if(offset > -12)
        		{
        			// Children at or below the threshold go back to full size, which undoes any
        			// earlier shrink.
        			view.setScaleX(1f);
    				view.setScaleY(1f);
        		}
        	}
		}
	}
	
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{
		// When disabled, the grid never intercepts, so children keep all their touch events.
		return mScrollable && super.onInterceptTouchEvent(ev);
	}
	
}
