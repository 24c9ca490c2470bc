/*
 * Shows or hides the soft keyboard for an EditText. Showing is deferred by posting a reusable task
 * to the view's message queue. That task calls a hidden InputMethodManager method found by
 * reflection when it exists, and the public showSoftInput otherwise. Hiding first removes any
 * pending show task, then hides the keyboard for the view's window.
 */
package com.briredor.util;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class KeyboardHelper {

  /**
   * Shared by all KeyboardHelper instances, so the reflective lookup runs once.
   */
  private static final ShowSoftInputHelper helper = new ShowSoftInputHelper();

  private static class ShowSoftInputHelper {
    private Method showUnchecked;

    ShowSoftInputHelper() {
      try {
        // If the method is absent, showUnchecked stays null and every show takes the public path.
        showUnchecked = InputMethodManager.class.getMethod("showSoftInputUnchecked", int.class, ResultReceiver.class);
        showUnchecked.setAccessible(true);
      } catch (NoSuchMethodException e) {
        // Ignore
      }
    }

    void showSoftInput(InputMethodManager manager, View view, int flags) {
      if (showUnchecked != null) {
        try {
          // Passes the flags and a null ResultReceiver; the view is used only by the public
          // fallback.
          showUnchecked.invoke(manager, flags, null);
          return;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // Hidden method failed, call public version instead
      manager.showSoftInput(view, flags);
    }
  }

  private static class ShowKeyboardTask implements Runnable {
    private InputMethodManager manager;
    private EditText editText;

    void setTarget(InputMethodManager manager, EditText editText) {
      this.manager = manager;
      this.editText = editText;
    }

    @Override
    public void run() {
      helper.showSoftInput(manager, editText, 0);
    }
  }

  private InputMethodManager inputManager;
  /**
   * One task per helper: each show call overwrites its target, and removeCallbacks can cancel it
   * by identity.
   */
  private ShowKeyboardTask showTask = new ShowKeyboardTask();

  public KeyboardHelper(Context context) {
    inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  public void setSoftInputVisible(EditText editText, boolean visible) {
    if (visible) {
      showTask.setTarget(inputManager, editText);
      // The show runs later on the view's thread, not inside this call.
      editText.post(showTask);
    } else {
      // Cancels a show still queued from an earlier call so it cannot reopen the keyboard after
      // this hide.
      editText.removeCallbacks(showTask);
      inputManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
    }
  }

}
