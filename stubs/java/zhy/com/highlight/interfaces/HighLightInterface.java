/* Stand-in for Highlight 1.8.0 (zhy.com.highlight, not served): the members this app calls, written from its callers. */
package zhy.com.highlight.interfaces;

/** The callbacks of a HighLight guide. */
public interface HighLightInterface {

    /** Called once after the activity's content has been laid out, so anchor views have their places. */
    interface OnLayoutCallback {
        void onLayouted();
    }

    /** Called when the guide overlay is taken away. */
    interface OnRemoveCallback {
        void onRemove();
    }
}
