// Stand-in for the TV list widget app.com.tvrecyclerview.TvRecyclerView (not served):
// a RecyclerView that reports an item's choice (click, DPAD centre/Enter) and focus changes.
package app.com.tvrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TvRecyclerView extends RecyclerView {

    public interface a_2 {
        // The item was chosen (click, DPAD centre or Enter).
        void b(View itemView, int position);

        // The item's focus changed.
        void a(boolean hasFocus, View itemView, int position);
    }

    private a_2 listener;
    private final int[] selectPadding = new int[4];

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemStateListener(a_2 l) {
        listener = l;
    }

    // Padding of the selection frame around the focused item; kept only.
    public void A0(int left, int top, int right, int bottom) {
        selectPadding[0] = left;
        selectPadding[1] = top;
        selectPadding[2] = right;
        selectPadding[3] = bottom;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setFocusable(true);
        child.setOnClickListener(v -> choose(v));
        child.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                choose(v);
            }
            return true;
        });
        child.setOnFocusChangeListener((v, hasFocus) -> {
            if (listener != null) {
                listener.a(hasFocus, v, getChildAdapterPosition(v));
            }
        });
    }

    private void choose(View itemView) {
        if (listener != null) {
            listener.b(itemView, getChildAdapterPosition(itemView));
        }
    }
}
