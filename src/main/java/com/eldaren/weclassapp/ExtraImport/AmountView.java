/*
 * A horizontal stepper inflated from view_amount, where the middle text shows the count. Each
 * button click goes through onClick, which adjusts the count, rewrites the text and then calls the
 * listener with the new value. The count lives only in the amount field, and the buttons' look and
 * enabled state are set from outside.
 */
package com.eldaren.weclassapp.ExtraImport;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldaren.weclassapp.R;

/**
 * "- n +" control: each tap on a button moves the amount by one (never below 0) and tells the
 * listener. setAmount only changes what is shown.
 */
public class AmountView extends LinearLayout implements View.OnClickListener {

    private int amount = 0;
    private OnAmountChangeListener mListener;

    private TextView etAmount;
    private Button btnDecrease;
    private Button btnIncrease;

    public AmountView(Context context) {
        // Delegates with null attributes, so views built in code and views inflated from XML share
        // one setup.
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        etAmount = (TextView) findViewById(R.id.amount_value);
        btnDecrease = (Button) findViewById(R.id.amount_decrease);
        btnIncrease = (Button) findViewById(R.id.amount_increase);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        // Shows the starting 0 before any setAmount call.
        etAmount.setText(String.valueOf(amount));
    }

    /**
     * A value below 0 is accepted here; minus taps then do nothing until plus taps bring the count
     * above 0, e.g. from -2 to 1.
     */
    public void setAmount(int amount) {
        this.amount = amount;
        etAmount.setText(String.valueOf(amount));
    }

    /** Enables or disables both buttons, e.g. while a change is being saved. */
    public void setAmountEnabled(boolean enabled) {
        btnDecrease.setEnabled(enabled);
        btnIncrease.setEnabled(enabled);
    }

    public void setBtnIncreaseStatus(String text, Drawable background, int textSize) {
        setButtonStatus(btnIncrease, text, background, textSize);
    }

    public void setBtnDecreaseStatus(String text, Drawable background, int textSize) {
        setButtonStatus(btnDecrease, text, background, textSize);
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The two buttons are the only views this class registers, so anything that is not the
        // minus button counts as plus.
        if (v.getId() == R.id.amount_decrease) {
            // At 0 a minus tap returns early, so neither the text nor the listener changes; e.g. 1
            // to 0 notifies, but a tap at 0 does not.
            if (amount <= 0) {
                return;
            }
            amount--;
        } else {
            amount++;
        }
        etAmount.setText(String.valueOf(amount));
        if (mListener != null) {
            mListener.onAmountChange(this, amount);
        }
    }

    private static void setButtonStatus(Button button, String text, Drawable background, int textSize) {
        button.setText(text);
        button.setBackground(background);
        button.setTextSize(textSize);
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }
}
