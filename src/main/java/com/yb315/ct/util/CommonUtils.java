/*
 * Static helpers that read the installed version through the app-wide context and move keyboard
 * focus. A generic helper replaces matching list elements and picks index access or a list
 * iterator depending on the list type.
 */
package com.yb315.ct.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.yb315.ct.base.App;

import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class CommonUtils {
  /**
   * Returns 0 if the package manager cannot find this app's own package.
   */
  public static int getVersionCode() {
    int version = 0;
    try {
      version = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return version;
  }

  public static String getVersionName() {
    // This default is returned only when the package lookup throws NameNotFoundException.
    String versionName = "1.0";
    try {
      versionName = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return versionName;
  }

  public static void showKeyboard(EditText editText) {
    editText.requestFocus();
    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
  }
  /**
   * Does nothing when the activity is null, nothing has focus, or the input service is
   * unavailable.
   */
  public static void hideKeyboard(Activity activity) {
    if (activity == null) {
      return;
    }
    View view = activity.getCurrentFocus();
    if (view != null) {
      InputMethodManager imm = (InputMethodManager) activity
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
    }
  }

  /**
   * 使EditText获取焦点，显示键盘，光标置于文本末尾
   */
  public static void focusAndSelectEnd(EditText editText) {
    CommonUtils.showKeyboard(editText);
    editText.requestFocus();
    Editable editable = editText.getText();
    // Placing the selection at the text length puts the cursor after the last character; for empty
    // text it sits at 0.
    Selection.setSelection(editable, editable.length());
  }

  /**
   * Replaces every element equal to oldVal with newVal and returns true if any was replaced. The list must
   * support set, otherwise set throws UnsupportedOperationException.
   */
  public static <T> boolean replaceAllOccurrences(List<T> list, T oldVal, T newVal) {
    int size = list.size();
    boolean result = false;
    // Index access is used for short lists or RandomAccess lists. Larger sequential lists use a
    // ListIterator so each step is not an O(n) get. For example, a LinkedList of 20 elements takes
    // the iterator branch, while an ArrayList of any size takes the index branch.
    if (size < 11 || list instanceof RandomAccess) {
      // A null oldVal gets its own branch so equals is never called on null; elements themselves may
      // be null.
      if (oldVal == null) {
        for (int i=0; i<size; i++) {
          if (list.get(i)==null) {
            list.set(i, newVal);
            result = true;
          }
        }
      } else {
        for (int i=0; i<size; i++) {
          if (oldVal.equals(list.get(i))) {
            list.set(i, newVal);
            result = true;
          }
        }
      }
    } else {
      // Each li.set replaces the element most recently returned by next, so set must follow next
      // within the same pass.
      ListIterator<T> li = list.listIterator();
      if (oldVal == null) {
        for (int i = 0; i < size; i++) {
          if (li.next() == null) {
            li.set(newVal);
            result = true;
          }
        }
      } else {
        for (int i = 0; i < size; i++) {
          if (oldVal.equals(li.next())) {
            li.set(newVal);
            result = true;
          }
        }
      }
    }
    return result;
  }
}
