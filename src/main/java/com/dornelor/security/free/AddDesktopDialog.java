/*
 * Shows a dim-panel dialog for one DesktopItem passed in the "desktop" argument, with the item's
 * icon, title and description resources. Each of the three buttons marks the dialog answered,
 * tells the optional listener (onCancel for the two cancel views, onConfirm for the OK view) and
 * then dismisses it. onDismiss reports onCancel only when no button answered first, as on a back
 * press. It then opens the item's screen whatever the outcome.
 */
package com.dornelor.security.free;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.util.PrefsUtil;
import com.norvomex.call.record.CallRecordActivity;
import com.norvomex.mobi.clear.activity.AllFileActivity;
import com.dornelor.battery.BatteryCleanActivity;
import com.security.manager.SecurityPatternActivity;

public class AddDesktopDialog extends com.norvomex.rating.BaseDialogFragment {
  public DesktopItem desktopItem;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing "desktop" entry leaves desktopItem null, so onViewCreated wires no buttons and
    // onDismiss opens nothing.
    desktopItem = (DesktopItem) getArguments().get("desktop");
    setStyle(STYLE_NORMAL, R.style.DimPanel);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.layout_add_desktop, container, false);
    return v;
  }

  @Override public void onResume() {
    super.onResume();
    int dialogMaxWidth = 300;
    // The width is set in onResume, once the dialog's window exists: 300 dp converted to pixels so
    // the width holds across screen densities, with the height wrapping the content.
    dialogMaxWidth = PrefsUtil.dp2px(getActivity(), dialogMaxWidth);
    getDialog().getWindow().setLayout(dialogMaxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public void setListener(AddDesktopListener listener) {
    this.listener = listener;
  }

  /**
   * No-op defaults let callers override only the callbacks they need; the methods are
   * package-private, so an override only takes effect from this package.
   */
  public static class AddDesktopListener {
    void onResult(boolean ok) {
    }

    void onConfirm() {
    }

    void onCancel() {
    }
  }


  /**
   * Optional: every call site checks for null. It must be set before a button is pressed or the
   * dialog is dismissed to receive anything.
   */
  public AddDesktopListener listener;
  /** Set once a button has told the listener, so that the dismissal does not tell it again. */
  private boolean answered;


  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Without an item, the views keep their layout defaults and no button gets a click listener.
    if (desktopItem != null) {
      View cancel = view.findViewById(R.id.desk_cancel);
      ImageView icon = (ImageView) view.findViewById(R.id.desk_icon);
      icon.setImageResource(desktopItem.iconRes);
      TextView desc = (TextView) view.findViewById(R.id.desk_des);
      desc.setText(desktopItem.descRes);
      TextView title = (TextView) view.findViewById(R.id.desk_title);
      title.setText(desktopItem.titleRes);
      // Dismissing also runs onDismiss, which reports onCancel only when no button has answered.
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          answered = true;
          if (listener != null) {
            listener.onCancel();
          }
          dismissAllowingStateLoss();
        }
      });
      View addCancel = view.findViewById(R.id.add_desktop_cancel);
      addCancel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          answered = true;
          if (listener != null) {
            listener.onCancel();
          }
          dismissAllowingStateLoss();
        }
      });
      // Confirming reports onConfirm only; the dismissal that follows still opens the item's
      // screen through onDismiss.
      view.findViewById(R.id.add_desktop_ok).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          answered = true;
          if (listener != null) {
            listener.onConfirm();
          }
          dismissAllowingStateLoss();
        }
      });
    }
  }

  /**
   * Runs on every dismissal, both after dismissAllowingStateLoss from a button and after a back
   * press or outside touch.
   */
  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (listener != null && !answered) {
      listener.onCancel();
    }
    // Opens the item's screen after any dismissal, whether it was a confirm or a cancel.
    launchTarget(desktopItem);
  }

  // Opens the screen that matches the item's type.
  private void launchTarget(DesktopItem desktopItem) {
    if (desktopItem != null) {
      Intent intent = new Intent();
      // Type 1 opens the pattern screen with "is_main", 0 opens battery cleaning, 2 opens call
      // records and 3 opens the file cleaner with the clean title.
      if (desktopItem.type == 1) {
        intent.setClass(getContext(), SecurityPatternActivity.class);
        intent.putExtra("is_main", true);
      } else if (desktopItem.type == 0) {
        intent.setClass(getContext(), BatteryCleanActivity.class);
      } else if (desktopItem.type == 2) {
        intent.setClass(getContext(), CallRecordActivity.class);
      } else if (desktopItem.type == 3) {
        intent.setClass(getContext(), AllFileActivity.class);
        intent.putExtra("title", getString(R.string.security_clean));
      }
      startActivity(intent);
    }
  }

}
