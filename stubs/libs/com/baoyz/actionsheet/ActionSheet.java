/*
 * Replacement for the ActionSheet library (com.baoyz.actionsheet), which no registry serves.
 * Written from the app's calls: createBuilder(Context, FragmentManager), the builder's
 * setCancelButtonTitle(int), setOtherButtonTitles(String...), setCancelableOnTouchOutside,
 * setListener and show(), and ActionSheetListener. The sheet is a DialogFragment at the bottom of
 * the screen with one button per item and a cancel button under them.
 */
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Unlike the library, where ActionSheet is a plain Fragment that lays its own panel over the
 * activity's view with slide animations and theme styling, this stub is a DialogFragment shown as
 * an ordinary Dialog at the bottom of the screen.
 */
public class ActionSheet extends DialogFragment {

    public static final String TAG = "actionSheet";

    private static final String ARG_CANCEL = "cancel_button_title";
    private static final String ARG_OTHERS = "other_button_titles";
    private static final String ARG_OUTSIDE = "cancelable_on_touch_outside";

    private ActionSheetListener listener;
    private boolean annullato = true;
    private Button btnAnnulla;
    private Button[] btnAltri = new Button[0];

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String[] titoli = args.getStringArray(ARG_OTHERS);
        if (titoli == null) titoli = new String[0];

        LinearLayout lista = new LinearLayout(getActivity());
        lista.setOrientation(LinearLayout.VERTICAL);
        btnAltri = new Button[titoli.length];
        for (int i = 0; i < titoli.length; i++) {
            final int index = i;
            btnAltri[i] = new Button(getActivity());
            btnAltri[i].setText(titoli[i]);
            btnAltri[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    annullato = false;
                    if (listener != null) listener.onOtherButtonClick(ActionSheet.this, index);
                    dismiss();
                }
            });
            lista.addView(btnAltri[i], new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        btnAnnulla = new Button(getActivity());
        btnAnnulla.setText(args.getString(ARG_CANCEL, ""));
        btnAnnulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams paramsAnnulla = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsAnnulla.topMargin = (int) (10 * getResources().getDisplayMetrics().density);
        lista.addView(btnAnnulla, paramsAnnulla);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(lista);
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_OUTSIDE, true));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss(this, annullato);
    }

    /** The button of the item at index (for tests). */
    public Button getOtherButton(int index) {
        return btnAltri[index];
    }

    /** The cancel button (for tests). */
    public Button getCancelButton() {
        return btnAnnulla;
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle = "";
        private String[] otherButtonTitles = new String[0];
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        /**
         * Only the resource-id form is here; the library's Builder also takes the cancel title as
         * a String.
         */
        public Builder setCancelButtonTitle(int strId) {
            cancelButtonTitle = context.getString(strId);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL, cancelButtonTitle);
            args.putStringArray(ARG_OTHERS, otherButtonTitles);
            args.putBoolean(ARG_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.listener = listener;
            sheet.show(fragmentManager, TAG);
            return sheet;
        }
    }
}
