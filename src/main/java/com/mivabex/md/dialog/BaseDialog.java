/*
 * Template for a DialogFragment: subclasses supply the layout, bind its views and react in
 * cancelBack. Overridable getters set outside-touch cancel, dim amount, height and the fragment
 * tag. onCreateView builds and binds the view, and onStart then dims and sizes the window each
 * time the dialog starts.
 */
package com.mivabex.md.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialog extends DialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private static final float DEFAULT_DIM = 0.2f;
    private static final String TAG = "base_bottom_dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, and the fragment
        // sets it only after this view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(getCancelOutside());
        View view = inflater.inflate(getLayoutRes(), container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setDimAmount(getDimAmount());
        // Keeps the window's current width and replaces only the height, MATCH_PARENT unless
        // overridden.
        window.setLayout(window.getAttributes().width, getHeight());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dialog.cancel also dismisses the dialog, so a cancel reaches cancelBack here and again
        // through onDismiss.
        cancelBack();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        cancelBack();
    }

    public boolean getCancelOutside() {
        return true;
    }

    public abstract void cancelBack();

    public String getFragmentTag() {
        return TAG;
    }

    public void show(FragmentManager manager) {
        show(manager, getFragmentTag());
    }

    public abstract int getLayoutRes();

    public abstract void bindView(View view);

    public float getDimAmount() {
        return DEFAULT_DIM;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
