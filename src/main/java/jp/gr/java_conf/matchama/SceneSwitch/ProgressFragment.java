/*
 * Shows a progress dialog that cannot be cancelled, built from layout_progressfragment; the title
 * or message view is hidden when its argument is empty after trimming. show, showNow and dismiss
 * keep bShowing up to date so that callers can ask isShowing. The built Dialog is cached, returned
 * from both onCreateDialog and getDialog, and cleared in onDestroy.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * プログレスダイアログ(Fragment+Dialog仕様)
 */
public class ProgressFragment extends DialogFragment {
    // パラメータ名
    final String DEF_PARAM_TTILE = "title";
    final String DEF_PARAM_MESSAGE = "message";

    /**
     * Built once in onCreateDialog and reused while the fragment lives; onDestroy sets it back to
     * null.
     */
    private Dialog mProgressDialog = null;
    /**
     * Changes only through show, showNow and dismiss. Any other way the dialog goes away does not
     * reset it.
     */
    private boolean bShowing = false;

    /**
     * An instance method, so it needs an existing ProgressFragment. It resets bShowing on the
     * instance it is called on, while the returned fragment starts with its own default of false.
     */
    public ProgressFragment newInstance(String title, String message){
        ProgressFragment fragment = new ProgressFragment();

        Bundle args = new Bundle();
        args.putString(DEF_PARAM_TTILE, title);
        args.putString(DEF_PARAM_MESSAGE, message);
        fragment.setArguments(args);
        bShowing = false;

        return (fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // If a dialog is already cached, it is returned as is and the arguments are not read
        // again.
        if ( mProgressDialog == null ) {
            String title = "";
            String message = "";

            if (getArguments() != null) {
                title = getArguments().getString(DEF_PARAM_TTILE).trim();
                message = getArguments().getString(DEF_PARAM_MESSAGE).trim();
            }

            mProgressDialog = new Dialog(getActivity());
            mProgressDialog.setContentView(R.layout.layout_progressfragment);
            TextView tvTTitle = mProgressDialog.findViewById(R.id.title);
            TextView tvMessage = mProgressDialog.findViewById(R.id.message);

            // A title or message that is empty after trimming hides its TextView, so the view
            // takes no space.
            if (title.equalsIgnoreCase("")) {
                tvTTitle.setVisibility(View.GONE);
            } else {
                tvTTitle.setVisibility(View.VISIBLE);
                tvTTitle.setText(title);
            }
            if (message.equalsIgnoreCase("")) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            }

            // 画面外をタッチされた時やBackキーが押された時に消さないようにする。
            mProgressDialog.setCancelable(false);

            return (mProgressDialog);
        }
        return mProgressDialog;
    }

    @Override
    public Dialog getDialog() {
        // Returns the cached dialog instead of the base class's, so callers always get the
        // instance built in onCreateDialog.
        super.getDialog();
        return mProgressDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProgressDialog = null;
    }

    @Override
    public void showNow(@NonNull FragmentManager manager, String tag) {
        bShowing = true;
        super.showNow(manager, tag);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        bShowing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        bShowing = false;
        super.dismiss();
    }

    public boolean isShowing() {
        return bShowing;
    }
}
