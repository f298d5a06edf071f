/*
 * Wires a digit keypad that lives in another view hierarchy to a callback interface, and the view
 * itself draws nothing. The (Context, View) constructor stores the keypad's root view.
 * setNumberKeyboardListener stores the listener and then looks up each key under that root to
 * attach the click handlers. All ten digit keys share one handler that maps the pressed key's ID
 * to its digit string, while delete, OK and footer forward straight to the listener. The listener
 * has to be set before any key press, because the handlers are only attached at that point and
 * they call it directly.
 */
package com.transsion.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.applocknprotect.R;

public class NumberKeyboardView extends View {

    /**
     * Callbacks for keypad events. For a digit key, onNumberClick receives that key's digit as a
     * one-character string, not the accumulated input.
     */
    public interface NumberKeyboardListener {
        void onNumberClick(String value);

        void onDeleteClick();

        void onDeleteLongClick();

        void onOkClick();
        
        void onFooterClick();
    }

    /**
     * Holds only the most recent digit; each press overwrites it rather than appending.
     */
    private String inputValue;
    private NumberKeyboardListener listener;
    /**
     * Root of the hierarchy holding the key views. Only the (Context, View) constructor sets it,
     * and bindKeyListeners searches under it.
     */
    private View rootView;

    public NumberKeyboardView(Context context, View rootView) {
        super(context);
        inputValue = "";
        this.rootView = rootView;
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binding happens here rather than in the constructor. Calling this again looks the keys up
     * again and reattaches the same handler objects, which replace the earlier ones.
     */
    public void setNumberKeyboardListener(NumberKeyboardListener listener) {
        this.listener = listener;
        bindKeyListeners(rootView);
    }

    private View.OnClickListener numberClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            if (viewID == R.id.num_0) {
                inputValue = "0";
            } else if (viewID == R.id.num_1) {
                inputValue = "1";
            } else if (viewID == R.id.num_2) {
                inputValue = "2";
            } else if (viewID == R.id.num_3) {
                inputValue = "3";
            } else if (viewID == R.id.num_4) {
                inputValue = "4";
            } else if (viewID == R.id.num_5) {
                inputValue = "5";
            } else if (viewID == R.id.num_6) {
                inputValue = "6";
            } else if (viewID == R.id.num_7) {
                inputValue = "7";
            } else if (viewID == R.id.num_8) {
                inputValue = "8";
            } else if (viewID == R.id.num_9) {
                inputValue = "9";
            }
            // If the ID matches no digit key, inputValue keeps its previous digit and that value
            // is reported again.
            listener.onNumberClick(inputValue);
        }
    };

    private View.OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onDeleteClick();
        }
    };
    private View.OnClickListener okClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onOkClick();
        }
    };
    
    private View.OnClickListener footerClickListener = new OnClickListener() {
 		@Override
 		public void onClick(View view) {
 			listener.onFooterClick();
 		}
 	};

    private View.OnLongClickListener deleteLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            listener.onDeleteLongClick();
            // Returning true consumes the long press, so lifting the finger afterwards does not
            // also fire deleteClickListener and onDeleteClick.
            return true;
        }
    };

    /**
     * Every digit, OK and delete key must exist under rootView with the cast type, or the lookup
     * or cast throws. Only the footer text is optional and is skipped when absent.
     */
    private void bindKeyListeners(View rootView) {
        FrameLayout num0 = (FrameLayout) rootView.findViewById(R.id.num_0);
        num0.setClickable(true);
        num0.setOnClickListener(numberClickListener);

        FrameLayout num1 = (FrameLayout) rootView.findViewById(R.id.num_1);
        num1.setClickable(true);
        num1.setOnClickListener(numberClickListener);

        FrameLayout num2 = (FrameLayout) rootView.findViewById(R.id.num_2);
        // setOnClickListener also marks the view clickable, so setting the listener before
        // setClickable here works the same as the order used for the other keys.
        num2.setOnClickListener(numberClickListener);
        num2.setClickable(true);

        FrameLayout num3 = (FrameLayout) rootView.findViewById(R.id.num_3);
        num3.setClickable(true);
        num3.setOnClickListener(numberClickListener);

        FrameLayout num4 = (FrameLayout) rootView.findViewById(R.id.num_4);
        num4.setClickable(true);
        num4.setOnClickListener(numberClickListener);

        FrameLayout num5 = (FrameLayout) rootView.findViewById(R.id.num_5);
        num5.setClickable(true);
        num5.setOnClickListener(numberClickListener);

        FrameLayout num6 = (FrameLayout) rootView.findViewById(R.id.num_6);
        num6.setClickable(true);
        num6.setOnClickListener(numberClickListener);

        FrameLayout num7 = (FrameLayout) rootView.findViewById(R.id.num_7);
        num7.setClickable(true);
        num7.setOnClickListener(numberClickListener);

        FrameLayout num8 = (FrameLayout) rootView.findViewById(R.id.num_8);
        num8.setClickable(true);
        num8.setOnClickListener(numberClickListener);

        FrameLayout num9 = (FrameLayout) rootView.findViewById(R.id.num_9);
        num9.setClickable(true);
        num9.setOnClickListener(numberClickListener);

        FrameLayout okBtn = (FrameLayout) rootView.findViewById(R.id.ok_btn);
        okBtn.setClickable(true);
        okBtn.setOnClickListener(okClickListener);

        ImageView delete = (ImageView) rootView.findViewById(R.id.del_btn);
        delete.setClickable(true);
        delete.setOnClickListener(deleteClickListener);
        // Delete gets both a click and a long-click handler, so a tap and a press-and-hold reach
        // different callbacks.
        delete.setOnLongClickListener(deleteLongClickListener);
        
        TextView footerView = (TextView) rootView.findViewById(R.id.footerText_new);
        if (footerView != null) {
          footerView.setClickable(true);
          footerView.setOnClickListener(footerClickListener);
        }

    }
}
