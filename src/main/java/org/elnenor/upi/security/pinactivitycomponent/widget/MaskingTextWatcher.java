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
     // The before characters at start were replaced by count new ones; the mask pass brings only
     // dots and changes nothing that was typed
     String typed = s.subSequence(start, start + count).toString();
     if (!typed.matches("\u25cf+")) {
       itemView.actualText = itemView.actualText.substring(0, start) + typed
           + itemView.actualText.substring(start + before);
     }
     if (itemView.listener != null) {
       if (itemView.editText.getText() != null
           && itemView.editText.getText().length() >= itemView.minLength) {
         itemView.listener.onInputChanged(itemView.fieldId, itemView.actualText);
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
     } else {
       if (!s.toString().matches("\u25cf+")) {
         // onTextChanged kept the typed characters; show every character as a mask dot
         String maskedText = itemView.actualText.replaceAll(".", "\u25cf");
         // Setting the masked text fires this watcher again; on that pass every character is a
         // dot, so it only moves the cursor.
         itemView.editText.setText(maskedText);
       } else {
         // Keeps the cursor after the last dot.
         itemView.editText.setSelection(s.length());
       }
     }
   }
 }
