package org.elnenor.upi.security.pinactivitycomponent.widget;

import android.text.Editable;
import android.text.TextWatcher;

class MaskingTextWatcher implements TextWatcher {

   final FormItemView itemView;

   MaskingTextWatcher(FormItemView itemView) {
     this.itemView = itemView;
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
     // nothing
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
     if (itemView.listener != null) {
       if (itemView.editText.getText() != null
           && itemView.editText.getText().length() >= itemView.minLength) {
         itemView.listener.onInputChanged(itemView.fieldId, itemView.editText.getText().toString());
       }
     }
   }

   @Override
   public void afterTextChanged(Editable s) {
     if (itemView.skipMasking) {
       itemView.actualText = s.toString();
       return;
     }
     if (itemView.isRawInput) {
       itemView.actualText = s.toString();
       return;
     }
     if (s.length() == 0) {
       itemView.actualText = "";
     } else if (itemView.actualText.length() > s.length()) {
       // A shorter field counts as one character deleted from the end, so removing several at once
       // drops only one.
       itemView.actualText =
           itemView.actualText.substring(0, itemView.actualText.length() - 1);
     } else {
       char lastChar = s.toString().charAt(s.length() - 1);
       if (lastChar != '\u25cf') {
         // Keep the typed character and show every character as a mask dot
         itemView.actualText = itemView.actualText.concat("" + lastChar);
         String maskedText = itemView.actualText.replaceAll(".", "\u25cf");
         // Setting the masked text fires this watcher again; on that pass the last character is a
         // dot, so it only moves the cursor.
         itemView.editText.setText(maskedText);
       } else {
         // Keeps the cursor after the last dot.
         itemView.editText.setSelection(s.length());
       }
     }
   }
 }
