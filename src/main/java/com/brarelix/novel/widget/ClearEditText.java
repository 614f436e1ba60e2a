/*
 * Adds a clear button to a text field. The right compound drawable, or a default icon, is shown
 * only while the field holds text, and a tap inside that drawable's area empties the field. The
 * class listens to its own focus and text changes to toggle the icon, and release detaches the
 * text listener.
 */
package com.brarelix.novel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brarelix.novel.R;

@SuppressLint({"AppCompatCustomView"})
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
  private Drawable clearIcon;

  public ClearEditText(Context paramContext) {
    this(paramContext, null);
  }

  public ClearEditText(Context paramContext, AttributeSet paramAttributeSet) {
    this(paramContext, paramAttributeSet, 16842862);
  }

  public ClearEditText(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    initClearIcon();
  }

  private void initClearIcon() {
    // Index 2 of the compound drawables is the right one, so an icon set in XML is reused;
    // otherwise ic_del is loaded.
    this.clearIcon = getCompoundDrawables()[2];
    if (this.clearIcon == null) {
      this.clearIcon = getResources().getDrawable(R.drawable.ic_del);
    }
    // Bounds must be set by hand because setClearIconVisible uses setCompoundDrawables, which
    // draws with the drawable's existing bounds.
    this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
    setClearIconVisible(false);
    setOnFocusChangeListener(this);
    addTextChangedListener(this);
  }

  public void afterTextChanged(Editable paramEditable) {
  }

  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
  }

  // Gaining focus shows the icon only when there is text; losing focus always hides it.
  public void onFocusChange(View paramView, boolean paramBoolean) {
    if (paramBoolean) {
      if (getText().length() > 0) {
        paramBoolean = true;
        setClearIconVisible(paramBoolean);
        return;
      }
      paramBoolean = false;
    }
    setClearIconVisible(paramBoolean);
  }

  protected void onSelectionChanged(int paramInt1, int paramInt2) {
    super.onSelectionChanged(paramInt1, paramInt2);
    // Acts only when the caret is a single point at the very end of the text, and then places it
    // at that same end position again.
    if ((paramInt1 == paramInt2) && (paramInt1 == getText().length())) {
      setSelection(getText().length());
    }
  }

  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    // Runs on every edit, focused or not, so text set from code can also make the icon appear.
    setClearIconVisible(paramCharSequence.length() > 0);
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent) {
    // a tap released on the clear icon empties the field
    if ((getCompoundDrawables()[2] != null) && (paramMotionEvent.getAction() == 1) && ((paramMotionEvent.getX() > getWidth() - getPaddingRight() - this.clearIcon.getIntrinsicWidth()) && (paramMotionEvent.getX() < getWidth() - getPaddingRight()))) {
      setText("");
    }
    return super.onTouchEvent(paramMotionEvent);
  }

  // The focus listener stays attached; with clearIcon null, later calls to setClearIconVisible
  // show no icon.
  public void release() {
    clearFocus();
    removeTextChangedListener(this);
    this.clearIcon = null;
  }

  protected void setClearIconVisible(boolean paramBoolean) {
    Drawable localDrawable = null;
    if (paramBoolean) {
      localDrawable = this.clearIcon;
    }
    // Only the right slot changes; the left, top and bottom drawables are passed back as they are.
    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], localDrawable, getCompoundDrawables()[3]);
  }
}
