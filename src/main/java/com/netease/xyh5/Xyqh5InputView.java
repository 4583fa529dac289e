package com.netease.xyh5;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The native edit box that the page opens over the game. It lies inside rootLayout, so scrolling
 * rootLayout lifts it with the game. The text goes to the page as {@code nativeInputChange} and
 * the done action as {@code nativeInputDone}.
 */
public class Xyqh5InputView extends EditText {
    private final XyqClient client;
    private boolean multiLine = false;

    public Xyqh5InputView(XyqClient client) {
        super(client);
        this.client = client;
        setVisibility(View.GONE);
        setBackgroundColor(0xFFFFFFFF);
        ((FrameLayout) client.findViewById(R.id.rootLayout)).addView(this, new FrameLayout.LayoutParams(0, 0));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getVisibility() == View.VISIBLE) {
                    sendText("nativeInputChange");
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                sendText("nativeInputDone");
                return false;
            }
        });
    }

    private void sendText(String eventName) {
        client.getPlugin("Egret").sendEvent(eventName, "text", getText().toString());
    }

    public void initLocation(int x, int y, int w, int h) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
    }

    public void setFontSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** The page gives 0xRRGGBB; the text is drawn opaque. */
    public void setFontColor(int color) {
        setTextColor(Color.BLACK | color);
    }

    public void setMaxLength(int maxLength) {
        setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
        setSingleLine(!multiLine);
    }

    /** "password", "number" or text */
    public void setType(String type) {
        int inputType;
        if ("password".equals(type)) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else if ("number".equals(type)) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else {
            inputType = InputType.TYPE_CLASS_TEXT | (multiLine ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0);
        }
        setInputType(inputType);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void show(boolean show) {
        InputMethodManager imm = (InputMethodManager) client.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            setVisibility(View.VISIBLE);
            requestFocus();
            setSelection(getText().length());
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            setVisibility(View.GONE);
        }
    }

    /** How far the shown box's bottom lies below the visible bottom: the scroll that lifts it. */
    public int adjustLocation(int visibleBottom) {
        if (getVisibility() != View.VISIBLE) {
            return 0;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        return Math.max(0, lp.topMargin + lp.height - visibleBottom);
    }

    /** The box moves only with rootLayout, which Client scrolls back itself: nothing of its own to undo. */
    public void resetLocation() {
    }
}
