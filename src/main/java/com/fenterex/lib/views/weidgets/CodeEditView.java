/*
 * Shows a four-digit code as four separate boxes, while a transparent one-pixel-wide EditText
 * placed after them takes the actual input. Each text change copies the field's characters into
 * the boxes, one per box, and blanks any box past the end of the text. It then passes the whole
 * text to the callback, filled or not. Tapping the layout focuses the hidden field and asks for
 * the keyboard. getText, clear and getEditText all work on that field, so setting its text also
 * refreshes the boxes.
 */
package com.fenterex.lib.views.weidgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Four boxes for an SMS code, drawn over one hidden EditText that takes the typing. The callback
 * gets the whole text on every change.
 */
public class CodeEditView extends LinearLayout {
    private static final int LENGTH = 4;
    private final EditText editText;
    /**
     * boxes[i] shows character i of the field; both the array size and the input limit come from
     * LENGTH.
     */
    private final TextView[] boxes = new TextView[LENGTH];
    private OnInputEndCallBack callBack;

    public interface OnInputEndCallBack {
        void onInputEnd(String code);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(Color.parseColor("#333333"));
            box.setBackgroundColor(Color.parseColor("#EEF2F8"));
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            lp.setMargins(6, 0, 6, 0);
            addView(box, lp);
            boxes[i] = box;
        }
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter also applies to setText, so afterTextChanged never sees more
        // characters than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        editText.setCursorVisible(false);
        // With alpha 0 the field stays focusable and takes typing, but only the boxes are seen.
        editText.setAlpha(0f);
        addView(editText, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                for (int i = 0; i < LENGTH; i++) {
                    // Example: text "42" puts "4" in box 0 and "2" in box 1 and clears boxes 2 and
                    // 3, so deleting a digit empties its box.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (callBack != null) {
                    // Fires on every change, including a partial code or the "" left by clear, so
                    // a receiver must check the length to know the code is complete.
                    callBack.onInputEnd(s.toString());
                }
            }
        });
        // A tap on the boxes brings the keyboard to the hidden field.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, 0);
                }
            }
        });
    }

    public void setOnInputEndCallBack(OnInputEndCallBack callBack) {
        this.callBack = callBack;
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void clear() {
        // Goes through the text watcher, so the boxes empty and the callback receives "".
        editText.setText("");
    }
}
