package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * One input field of the PIN form. What is typed is kept in actualText while the EditText shows
 * it masked (MaskingTextWatcher).
 */
public class FormItemView extends LinearLayout {

  EditText editText;
  String actualText = "";
  int minLength;
  boolean skipMasking;
  boolean isRawInput;
  int fieldId;
  InputListener listener;

  /** Told of the input once it has at least minLength characters. */
  public interface InputListener {
    void onInputChanged(int fieldId, String input);
  }

  public FormItemView(Context context) {
    super(context);
    editText = new EditText(context);
    editText.addTextChangedListener(new MaskingTextWatcher(this));
    addView(editText);
  }
}
