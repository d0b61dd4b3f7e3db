/*
 * Builds a button as a LinearLayout holding an image, an icon-font label and a text label.
 * createViews makes these once, from whichever entry point runs first: attribute parsing, end of
 * inflation, setLabel or applyStyle. XML attributes set the text, icon, image, orientation, text
 * size and minimum size. Setters then switch between icon and image modes, restyle fonts, reverse
 * the child order, or draw a gradient background with an optional shadow. A ripple foreground is
 * added through post unless disableRipple has run.
 */
package ir.torravel.prestashop.Classes;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

import app.ui.CartImageLoader;

public class CustomButton extends LinearLayout implements View.OnClickListener {
    /**
     * Computed once when the class loads; used as the icon's side margins and the text's side
     * padding.
     */
    private static final int padding=ToolsCore.dpToPx(2);
    private TextView textView;
    private TextView iconView;
    private ImageView imageView;
    /**
     * Guards createViews so the three children are added only once, however many entry points call
     * it.
     */
    private boolean initialized=false;
    private int imageResId=0;
    /**
     * Kept in pixels because getDimension returns pixels, which is why createViews applies it with
     * COMPLEX_UNIT_PX.
     */
    private float textSize=0f;
    /**
     * foregroundCleared lets disableRipple take effect even when it runs before the posted
     * applyRipple.
     */
    private boolean imageButton=false,foregroundCleared=false;

    public CustomButton(Context context) {
        super(context);
        // With no attributes, applyAttributes only sets the default size, so the children are
        // created later by setLabel or applyStyle.
        applyAttributes(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void createViews() {
        if(initialized)
            return;
        initialized=true;
        setClipChildren(false);
        imageView=new ImageView(getContext());
        ActionBar.LayoutParams imageLp = new ActionBar.LayoutParams(ToolsCore.dpToPx(24), ToolsCore.dpToPx(24));
        imageView.setLayoutParams(imageLp);
        // Shown only in the layout editor preview; at run time setImageButton decides its
        // visibility.
        imageView.setVisibility(isInEditMode() ? VISIBLE : GONE);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        iconView = new TextView(getContext());
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.setMargins(padding, 0, padding, 0);
        iconView.setLayoutParams(lp1);
        iconView.setClickable(false);
        iconView.setGravity(Gravity.CENTER);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        // Custom fonts and sizes are applied only outside the layout editor.
        if (!isInEditMode()) {
            iconView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.appsys3_fontello));
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        textView = new TextView(getContext());
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lp2);
        textView.setClickable(false);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setPaddingRelative(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        if (!isInEditMode()) {
            textView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.iran_sans));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Deferred with post, so the clickable and focusable flags and the ripple are set after
        // the current pass finishes.
        post(this::applyRipple);
        // Adding order image, icon, text gives their on-screen order, which reverseChildOrder can
        // flip.
        addView(imageView);
        addView(iconView);
        addView(textView);
        // Applies the imageButton flag read from attributes, which hides either the icon or the
        // image.
        setImageButton(imageButton);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // A button made in code has no attributes and keeps the default text size.
        textSize = context.getResources().getDimension(R.dimen.medium);
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
        String iconText = a.getString(R.styleable.CustomButton_cb_icon);
        String text = a.getString(R.styleable.CustomButton_android_text);
        imageButton=a.getBoolean(R.styleable.CustomButton_cb_imageButton,false);
        int orientation = a.getBoolean(R.styleable.CustomButton_cb_vertical,false) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        boolean smallFont = a.getBoolean(R.styleable.CustomButton_cb_smallFont, false);
        imageResId=a.getResourceId(R.styleable.CustomButton_cb_image,0);
        // android:textSize overrides the default; both values are in pixels.
        textSize=a.getDimension(R.styleable.CustomButton_android_textSize,getContext().getResources().getDimension(R.dimen.medium));
        this.setGravity(a.getInt(R.styleable.CustomButton_android_gravity, Gravity.CENTER));
        this.setMinimumWidth((int) a.getDimension(R.styleable.CustomButton_android_minWidth, ToolsCore.dpToPx(35)));
        this.setMinimumHeight((int) a.getDimension(R.styleable.CustomButton_android_minHeight, ToolsCore.dpToPx(35)));
        a.recycle();
        // The views must exist before setLabel and the small-font override below touch them.
        createViews();
        setLabel(text, iconText);
        // Runs after createViews, so 11sp replaces the size applied there.
        if (smallFont) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setOrientation(orientation);
    }

    private void applyRipple() {
        setClickable(true);
        setFocusable(true);
        if(foregroundCleared)
            return;
        // The foreground ripple needs API 23; older devices only get the click flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            setForeground(getContext().getDrawable(outValue.resourceId));
        }
    }

    public void disableRipple(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setForeground(null);
        foregroundCleared=true;
    }

    /**
     * Two colours give a horizontal gradient that runs right to left in RTL; one colour gives a
     * flat fill. A cornerRadius of -1 means half the measured height, e.g. 96px tall gives 48px,
     * but the height is 0 before measuring, which leaves square corners. A stroke colour adds a
     * 1dp border. A non-empty rippleColor wraps the drawable in DrawableFactory's shadow drawable,
     * and highRipple chooses between two fixed parameter sets.
     */
    public void setBackgroundStyle(String startColor, String endColor, int cornerRadius, String rippleColor, String strokeColor,boolean highRipple) {
        GradientDrawable gradientDrawable;
        if (!ToolsCore.isNullOrEmpty(endColor)) {
            gradientDrawable = new GradientDrawable(G.isRtl() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ToolsCore.fromHtml(startColor), ToolsCore.fromHtml(endColor)});
        } else {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ToolsCore.fromHtml(startColor));
        }
        if(cornerRadius==-1)
            cornerRadius=getMeasuredHeight()/2;
        if (cornerRadius > 0)
            gradientDrawable.setCornerRadius(cornerRadius);
        if (!ToolsCore.isNullOrEmpty(strokeColor))
            gradientDrawable.setStroke(ToolsCore.dpToPx(1), ToolsCore.fromHtml(strokeColor));
        if (ToolsCore.isNullOrEmpty(rippleColor))
            setBackground(gradientDrawable);
        else {
            setClipChildren(false);
            int rippleColorC = ToolsCore.fromHtml(rippleColor);
            int height = highRipple ? 8 : 5;
            int width = highRipple ? 1 : 4;
            int positionX = highRipple ? 2 : 1;
            int positionY = highRipple ? 4 : 1;
            int depth = highRipple ? 4 : 2;
            setBackground(DrawableFactory.createShadowDrawable(gradientDrawable, rippleColorC, height, cornerRadius, width, positionX, positionY, depth, true));
        }
    }

    public void setDefaultBackground() {
        setBackgroundStyle("#FFFFFF", null, ToolsCore.dpToPx(3), "#000000", null,false);
    }

    public void setBoldText() {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    public String getIcon(){
        return iconView.getText().toString();
    }
    public CharSequence getText(){
        return textView.getText();
    }

    public void setIconImage(String imageUrl, String altName) {
        if (ToolsCore.isNullOrEmpty(imageUrl))
            return;
        // Reset first so that setImageButton gives the image view no resource background behind
        // the loaded icon.
        imageResId =0;
        setImageButton(true);
        CartImageLoader.loadCustomIcon(imageUrl, imageView, altName);
    }

    public void setLabel(CharSequence text, String iconText) {
        if(!initialized)
            createViews();
        // In image mode the icon stays hidden even when iconText is given.
        if (ToolsCore.isNullOrEmpty(iconText) || imageButton)
            iconView.setVisibility(GONE);
        else {
            iconView.setText(iconText);
            iconView.setVisibility(VISIBLE);
        }

        // Null or empty text hides the label so it takes no space.
        if(text==null || text.length()==0)
            textView.setVisibility(GONE);
        else {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        performClick();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        createViews();
    }

    public void setBackgroundLikeDisabledCardView(String color){
        setBackgroundStyle(ToolsCore.isNullOrEmpty(color)?"#EEEEEE":color,null,ToolsCore.dpToPx(3),"#888888",null,false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded so the children's state-dependent appearance follows the button.
        imageView.setEnabled(enabled);
        textView.setEnabled(enabled);
        iconView.setEnabled(enabled);
    }

    public void setIconSize(float iconSize){
        // The one-argument setTextSize takes sp units.
        iconView.setTextSize(iconSize);
    }

    public void setImageButton(boolean imageButton) {
        this.imageButton = imageButton;
        if(imageButton) {
            iconView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            // imageResId comes from cb_image, or is 0 after setIconImage, which clears the
            // background.
            imageView.setBackgroundResource(imageResId);
        }
        else {
            iconView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
        }
    }

    public void setMinLines(int minLines){
        iconView.setMinLines(minLines);
        textView.setMinLines(minLines);
    }

    public void setText(String text){
        setLabel(text,null);
    }

    public void setTextColor(Integer textColor){
        textView.setTextColor(textColor);
        iconView.setTextColor(textColor);
    }

    /**
     * Lets reverseChildOrder run only once; a second reversal would otherwise restore the original
     * order.
     */
    boolean childrenReversed=false;
    public void reverseChildOrder(){
        if(childrenReversed)
            return;
        childrenReversed=true;
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            views.add( getChildAt(i));
        }
        // Children are collected before removeAllViews and then re-added from last to first, so
        // image, icon, text becomes text, icon, image.
        removeAllViews();
        for (int i = views.size()-1; i >=0 ; i--) {
            addView(views.get(i));
        }
    }

    public void setTypeface(Typeface appFont) {
        textView.setTypeface(appFont);
    }

    /**
     * Re-lays out the button after its label or colours changed while it was shown.
     */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    /**
     * Fonts and sizes of a list's add button: label 14sp in the app font and icon 20sp, the sizes
     * the list measures its button width with.
     */
    public void applyStyle() {
        if (!initialized)
            createViews();
        textView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.iran_sans));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }
}
