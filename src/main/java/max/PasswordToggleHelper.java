/*
 * Turns a TextInputLayout's end icon into a checkable toggle that shows or masks the password.
 * setUp installs the eye icon and a click listener that swaps the edit text between masked and
 * plain display while keeping the cursor where it was. It also registers listeners that re-sync
 * the icon's checked state when an edit text attaches and before each text change. When the end
 * icon changes and the previous mode was 1, masking is restored and the text watcher is removed.
 * The checked state is kept as the inverse of isPasswordShown, which is true while the masking
 * transformation is applied.
 */
package max;

import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import us.zoom.androidlib.R;

public class PasswordToggleHelper extends EndIconHandler {
   /**
    * Before each text change, the icon's checked state is reset to match the current masking.
    */
   public final TextWatcher passwordWatcher = new SimpleTextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         endIconView.setChecked(!isPasswordShown(PasswordToggleHelper.this));
      }
   };

   /**
    * On attach, the icon is made visible, checkable and in step with the masking. The watcher is
    * removed before being added, so repeated attaches leave only one copy.
    */
   public final TextInputLayout.OnEditTextAttachedListener endIconListener = new TextInputLayout.OnEditTextAttachedListener() {
      @Override
      public void onEditTextAttached(TextInputLayout layout) {
         EditText editText = layout.getEditText();
         layout.setEndIconVisible(true);
         layout.setEndIconCheckable(true);
         endIconView.setChecked(!isPasswordShown(PasswordToggleHelper.this));
         editText.removeTextChangedListener(passwordWatcher);
         editText.addTextChangedListener(passwordWatcher);
      }
   };

   public final TextInputLayout.OnEndIconChangedListener endIconChangeListener = new TextInputLayout.OnEndIconChangedListener() {
      @Override
      public void onEndIconChanged(TextInputLayout layout, int previousIcon) {
         EditText editText = layout.getEditText();
         // Removing the watcher is posted to the edit text's message queue rather than done at
         // once, after masking has been restored.
         if (editText != null && previousIcon == 1) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.post(new Runnable() {
               @Override
               public void run() {
                  editText.removeTextChangedListener(passwordWatcher);
               }
            });
         }

      }
   };

   public PasswordToggleHelper(TextInputLayout layout) {
      super(layout);
   }

   /**
    * True only when an edit text exists and its transformation method is a
    * PasswordTransformationMethod; a missing edit text gives false.
    */
   public static boolean isPasswordShown(PasswordToggleHelper helper) {
      EditText editText = helper.textInputLayout.getEditText();
      boolean result;
      if (editText != null && editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public void setUp() {
      this.textInputLayout.setEndIconDrawable(DrawableLoader.load(this.context, R.drawable.design_password_eye));
      TextInputLayout layout = this.textInputLayout;
      layout.setEndIconContentDescription(layout.getResources().getText(R.string.password_toggle_content_description));
      this.textInputLayout.setEndIconOnClickListener(new android.view.View.OnClickListener() {
         @Override
         public void onClick(View view) {
            EditText editText = textInputLayout.getEditText();
            if (editText != null) {
               // The selection end is saved before the swap and reapplied afterwards so the cursor
               // stays in place; a negative value means there is no selection, and it is not
               // reapplied.
               int selectionEnd = editText.getSelectionEnd();
               if (isPasswordShown(PasswordToggleHelper.this)) {
                  editText.setTransformationMethod(null);
               } else {
                  editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
               }

               if (selectionEnd >= 0) {
                  editText.setSelection(selectionEnd);
               }

               textInputLayout.o();
            }
         }
      });
      this.textInputLayout.addOnEditTextAttachedListener(this.endIconListener);
      this.textInputLayout.v0.add(this.endIconChangeListener);
      EditText editText = this.textInputLayout.getEditText();
      // Input types 16, 128, 144 and 224 are the password variations of text input.
      if (editText != null && (editText.getInputType() == 16 || editText.getInputType() == 128 || editText.getInputType() == 144 || editText.getInputType() == 224)) {
         // An edit text with any other input type keeps its current display until the icon is
         // clicked.
         editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
      }

   }
}
