package nl.teltevex.topogps.layouts;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A container whose children fill it unless they carry LayoutParams anchoring them to a corner
 * with margins. A listener is told whenever the container's layout changes (size or position).
 */
public class FixedLayout extends FrameLayout {

    public interface LayoutChangedListener {
        void didChangeLayout(FixedLayout fixedLayout);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public static LayoutParams createAnchorLeftBottom(int width, int height, int leftMargin, int bottomMargin) {
            LayoutParams params = new LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
            params.leftMargin = leftMargin;
            params.bottomMargin = bottomMargin;
            return params;
        }
    }

    private LayoutChangedListener layoutChangedListener;

    /**
     * @param clipChildren whether children are cut off at the container's edges.
     */
    public FixedLayout(Context context, boolean clipChildren) {
        super(context);
        setClipChildren(clipChildren);
    }

    public void setLayoutChangedListener(LayoutChangedListener layoutChangedListener) {
        this.layoutChangedListener = layoutChangedListener;
    }

    private final android.view.ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> {
        if (layoutChangedListener != null) layoutChangedListener.didChangeLayout(this);
    };

    /**
     * Also tells the listener after every layout pass of the window (once registered; a second
     * call replaces the first), e.g. when the container moved into a new activity at the same size.
     */
    public void addOnGlobalLayoutListener() {
        getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && layoutChangedListener != null) {
            layoutChangedListener.didChangeLayout(this);
        }
    }
}
