/*
 * Builds its whole layout in code: a weighted text column that takes the spare width, then a price
 * text sized to fit. setPlan fills the three texts and setChecked repaints the background. The
 * view keeps no checked state of its own, so when one plan is picked the owner must call
 * setChecked(false) on the others.
 */
package cn.lannevo.baba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One VIP plan row: name and description on the left, price on the right. The checked plan has
 * an orange border on a light orange ground, the others a grey border on white.
 */
public class BuyVipItemView extends LinearLayout {

    private final TextView nameText;
    private final TextView descText;
    private final TextView priceText;

    public BuyVipItemView(Context context) {
        this(context, null);
    }

    public BuyVipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(16), dp(12), dp(16), dp(12));
        // Clickable, so a listener set by the owner gets taps anywhere on the row.
        setClickable(true);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameText.setTextColor(Color.parseColor("#333333"));
        nameText.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(nameText);
        descText = new TextView(context);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descText.setTextColor(Color.parseColor("#888888"));
        texts.addView(descText);
        // Width 0 with weight 1 lets the text column fill whatever the price leaves, so a long
        // name wraps instead of pushing the price off the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        priceText = new TextView(context);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        priceText.setTextColor(Color.parseColor("#FF6A00"));
        priceText.setTypeface(Typeface.DEFAULT_BOLD);
        addView(priceText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Starts in the unchecked look, so every row has a border from the start.
        setChecked(false);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Shows a plan: its price (yuan), name and description.
     */
    public void setPlan(int price, String name, String desc) {
        // Only whole yuan can be shown because the price is an int, e.g. 30 shows as 30元.
        priceText.setText(price + "元");
        nameText.setText(name);
        descText.setText(desc);
    }

    public void setChecked(boolean checked) {
        // A new drawable on every call, with 6 dp corners, replaces the old background.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(6));
        background.setColor(checked ? Color.parseColor("#FFF1E0") : Color.WHITE);
        // A checked row gets a 2 dp orange stroke and an unchecked one a 1 dp grey stroke, so
        // border width as well as colour marks the choice.
        background.setStroke(dp(checked ? 2 : 1), checked ? Color.parseColor("#FF6A00") : Color.parseColor("#CCCCCC"));
        setBackground(background);
    }
}
