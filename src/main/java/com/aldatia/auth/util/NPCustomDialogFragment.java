/*
 * Shows a retained privacy dialog that cannot be cancelled, with an icon, a message, two agreement
 * rows that each toggle a check image, and left and right buttons. Callers configure it through
 * chained setters before it is shown. onCreateView finds the views by resource name, and
 * onViewCreated applies the stored texts, icons, check states and listeners to them. The right
 * button dismisses the dialog and reports 1 only while both rows are checked; otherwise it reports
 * -1 and the dialog stays open. The left button only forwards its click. Texts are also written to
 * the saved-state bundle, while icons, listeners and check states are kept only in the retained
 * instance's fields.
 */
package com.aldatia.auth.util;

import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatia.toollist_three.tool.NPToolUtils;

public class NPCustomDialogFragment
        extends DialogFragment
{
    /**
     * Left button: shows Ltxt and calls the negative listener.
     */
    private Button btnL;

    /**
     * Right button: shows Rtxt and runs the positive listener with the check-state result.
     */
    private Button btnR;
    private LinearLayout bgLinearLayout = null;
    /**
     * Row tagged 0 in onCreateView; a click on it toggles private_status.
     */
    private LinearLayout private_layout = null;
    /**
     * Row tagged 1 in onCreateView; a click on it toggles privacy_status.
     */
    private LinearLayout privacy_layout = null;

    private ImageView check_private = null;
    private ImageView check_privacy = null;
    private ImageView imgIcon = null;
    private TextView tvContent = null;

    private TextView privateTitleTV = null;
    private TextView privateContentTV = null;
    private TextView privateCheckBoxTV = null;
    private BitmapDrawable icon = null;
    private BitmapDrawable checkIcon = null;
    private BitmapDrawable checkIcon2 = null;
    /**
     * An empty value leaves the layout's own text in place; the same holds for the string fields
     * below.
     */
    private CharSequence message = "";
    private String Ltxt = "";

    private String Rtxt = "";
    private String privateTitle = "";
    private String privateContent = "";
    private String privateCheckBox = "";
    private onPositiveButtonListener positiveButtonListener = null;
    private onNegativeButtonListener negativeButtonListener = null;
    /**
     * True means the row is checked. Both flags start true and must both be true for the positive
     * result 1.
     */
    private boolean private_status = true;

    private boolean privacy_status = true;
    /**
     * Index 0 is the unchecked image and index 1 the checked one. setCheckIcon fills both; without
     * it, onViewCreated fills only index 1 and index 0 stays null.
     */
    private BitmapDrawable[] checkStateIcons = new BitmapDrawable[2];
    public static NPCustomDialogFragment newInstance() { return new NPCustomDialogFragment(); }

    public NPCustomDialogFragment() {}

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("NPCustomDialogFragment", "onCreate");
        // Back presses and outside touches do not close the dialog; within this class, only the
        // positive button with both rows checked dismisses it.
        setCancelable(false);
        // Keeps this instance across activity recreation, so values given through the setters and
        // the check flags survive a rotation.
        setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Log.d("NPCustomDialogFragment", "onCreateView");
        // Layout, view and drawable IDs are resolved from resource names at runtime through NPUtil
        // and NPToolUtils.
        View v =
                inflater.inflate(NPUtil.getIDFromLayout(getActivity(), "np_custom_fragment_dialog"), container, false);
        bgLinearLayout = ((LinearLayout)v.findViewById(NPUtil.getIDFromID(getActivity(), "np_layout")));
        bgLinearLayout.setBackground(getActivity().getResources()
                .getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "np_custom_bg_dialog")));

        imgIcon = ((ImageView)v.findViewById(NPUtil.getIDFromID(getActivity(), "np_icon")));

        privateTitleTV = ((TextView)v.findViewById(NPUtil.getIDFromID(getActivity(), "privacy_title")));
        privateTitleTV.setTextColor(Color.BLACK);
        privateContentTV = ((TextView)v.findViewById(NPUtil.getIDFromID(getActivity(), "privacy_content")));
        privateContentTV.setTextColor(Color.BLACK);
        privateCheckBoxTV = ((TextView)v.findViewById(NPUtil.getIDFromID(getActivity(), "private_txt")));
        privateCheckBoxTV.setTextColor(Color.BLACK);
        private_layout = ((LinearLayout)v.findViewById(NPUtil.getIDFromID(getActivity(), "private_layout")));
        // Tags 0 and 1 are the values the shared onClickListener switches on to pick a row.
        private_layout.setTag(Integer.valueOf(0));
        private_layout.setClickable(true);
        private_layout.setOnClickListener(onClickListener);
        check_private = ((ImageView)v.findViewById(NPUtil.getIDFromID(getActivity(), "private_img")));
        privacy_layout = ((LinearLayout)v.findViewById(NPUtil.getIDFromID(getActivity(), "privacy_layout")));
        privacy_layout.setTag(Integer.valueOf(1));
        privacy_layout.setClickable(true);
        privacy_layout.setOnClickListener(onClickListener);
        check_privacy = ((ImageView)v.findViewById(NPUtil.getIDFromID(getActivity(), "privacy_img")));
        tvContent = ((TextView)v.findViewById(NPUtil.getIDFromID(getActivity(), "np_content")));
        tvContent.setTextColor(Color.BLACK);

        btnR = ((Button)v.findViewById(NPUtil.getIDFromID(getActivity(), "np_r_button")));
        btnL = ((Button)v.findViewById(NPUtil.getIDFromID(getActivity(), "np_l_button")));
        // Android requires window features to be requested before the dialog's content view is
        // set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets only the layout's own rounded background show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d("NPCustomDialogFragment", "onViewCreated");
        // Bundle texts replace the values given through the setters. Missing keys yield the empty
        // default, and on an exception the fields keep their earlier values.
        if (savedInstanceState != null) {
            try {
                Ltxt = savedInstanceState.getString("Ltxt", "");
                Rtxt = savedInstanceState.getString("Rtxt", "");
                message = savedInstanceState.getCharSequence("message", "");
                privateTitle = savedInstanceState.getString("privateTitle", "");
                privateContent = savedInstanceState.getString("privateContent", "");
                privateCheckBox = savedInstanceState.getString("privateCheckBox", "");
            } catch (Exception e) {
                Log.d("NPCustomDialogFragment", "Exception = " + e.toString());
            }
        }
        // Without setIcon, the drawable named np_privacy is used.
        if (icon != null) {
            imgIcon.setBackground(icon);
        } else {
            imgIcon.setBackground(new BitmapDrawable(getActivity().getResources(), BitmapFactory.decodeResource(
                      getActivity().getResources(), NPToolUtils.getIDFromDrawable(getActivity(), "np_privacy"))));
        }
        // Both rows start with the checked image; in the default case the privacy row's drawable
        // also becomes the checked image for later toggles.
        if (checkIcon2 != null) {
            check_private.setImageDrawable(checkIcon2);
            check_privacy.setImageDrawable(checkIcon2);
        } else {
            check_private.setImageDrawable(new BitmapDrawable(getActivity().getResources(), BitmapFactory.decodeResource(
                      getActivity().getResources(), NPToolUtils.getIDFromDrawable(getActivity(), "vipcheckbox_tick"))));
            check_privacy.setImageDrawable(new BitmapDrawable(getActivity().getResources(), BitmapFactory.decodeResource(
                      getActivity().getResources(), NPToolUtils.getIDFromDrawable(getActivity(), "vipcheckbox_tick"))));
            checkStateIcons[1] = (BitmapDrawable) check_privacy.getDrawable();
        }
        // Reapplies the unchecked image when a recreated view meets a retained flag that was
        // already turned off.
        if (!private_status) {
            check_private.setImageDrawable(checkStateIcons[0]);
        }
        if (!privacy_status) {
            check_privacy.setImageDrawable(checkStateIcons[0]);
        }

        // LinkMovementMethod makes clickable spans in the message respond to taps.
        if (!message.equals("")) {
            tvContent.setText(message);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (!Ltxt.equals(""))
            btnL.setText(Ltxt);
        if (!Rtxt.equals("")) {
            btnR.setText(Rtxt);
        }

        // Listeners are attached only if they were set before the view was created; one set later
        // takes effect only when the view is created again.
        if (positiveButtonListener != null) {
            btnR.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // For example, if the user unchecked the privacy row, privacy_status is false,
                    // so the listener gets -1 and the dialog stays open.
                    if ((private_status) && (privacy_status)) {
                        // The dialog is dismissed before the callback runs, so the listener sees
                        // it already closing.
                        dismiss();
                        positiveButtonListener.onClick(v, 1);
                    } else {
                        positiveButtonListener.onClick(v, -1);
                    }
                }
            });
        }

        // The left button does not dismiss the dialog; closing it is left to the listener.
        if (negativeButtonListener != null) {
            btnL.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    negativeButtonListener.onClick(v);
                }
            });
        }
        if (!privateTitle.equals("")) {
            privateTitleTV.setText(privateTitle);
        }
        if (!privateContent.equals("")) {
            privateContentTV.setText(privateContent);
        }
        if (!privateCheckBox.equals("")) {
            privateCheckBoxTV.setText(privateCheckBox);
        }
    }

    public NPCustomDialogFragment setPrivateTitle(String privateTitle)
    {
        this.privateTitle = privateTitle;
        return this;
    }

    public NPCustomDialogFragment setPrivateContent(String privateContent) {
        this.privateContent = privateContent;
        return this;
    }

    public NPCustomDialogFragment setPrivateCheckBox(String privateCheckBox) {
        this.privateCheckBox = privateCheckBox;
        return this;
    }

    /**
     * The first drawable is the unchecked image and the second the checked one. Call this before
     * the view is created so onViewCreated uses them.
     */
    public NPCustomDialogFragment setCheckIcon(BitmapDrawable checkIcon, BitmapDrawable checkIcon2) {
        this.checkIcon = checkIcon;
        this.checkIcon2 = checkIcon2;
        checkStateIcons[0] = this.checkIcon;
        checkStateIcons[1] = this.checkIcon2;
        return this;
    }

    public NPCustomDialogFragment setIcon(BitmapDrawable icon)
    {
        this.icon = icon;
        return this;
    }

    /**
     * Takes a CharSequence so spans such as links are kept; it is saved with putCharSequence to
     * keep them across state saving.
     */
    public NPCustomDialogFragment setMessage(CharSequence message)
    {
        this.message = message;
        return this;
    }

    public NPCustomDialogFragment setPositiveButtonTxt(String txt)
    {
        Rtxt = txt;
        return this;
    }

    public NPCustomDialogFragment setNegativeButtonTxt(String txt) {
        Ltxt = txt;
        return this;
    }

    public NPCustomDialogFragment setPositiveButtonListener(onPositiveButtonListener listener)
    {
        positiveButtonListener = listener;
        return this;
    }

    public NPCustomDialogFragment setNegativeButtonListener(onNegativeButtonListener listener)
    {
        negativeButtonListener = listener;
        return this;
    }

    public void onPause() {
        super.onPause();
        Log.d("NPCustomDialogFragment", "onStop");
    }

    public void onStop()
    {
        super.onStop();
        Log.d("NPCustomDialogFragment", "onStop");
    }

    public void onDestroyView()
    {
        // The retained dialog is only hidden here; its dismiss message would remove the fragment.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void onDestroy()
    {
        super.onDestroy();
        Log.d("NPCustomDialogFragment", "onDestroy");
    }

    /**
     * Only the texts go into the bundle; icons, listeners and check flags rely on the retained
     * instance.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d("NPCustomDialogFragment", "onSaveInstanceState");
        outState.putString("Ltxt", Ltxt);
        outState.putString("Rtxt", Rtxt);
        outState.putCharSequence("message", message);
        outState.putString("privateTitle", privateTitle);
        outState.putString("privateContent", privateContent);
        outState.putString("privateCheckBox", privateCheckBox);
    }

    /**
     * Each click flips the tapped row's flag and shows the matching image. For example, the first
     * click on row 0 turns private_status from true to false and shows checkStateIcons[0]. Tags
     * other than 0 and 1 do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag must be an Integer, as set in onCreateView; any other view would fail at
            // this cast.
            int tag = ((Integer) v.getTag()).intValue();
            switch (tag) {
                case 0:
                    if (private_status) {
                        check_private.setImageDrawable(checkStateIcons[0]);
                        private_status = false;
                    } else {
                        check_private.setImageDrawable(checkStateIcons[1]);
                        private_status = true;
                    }
                    break;
                case 1:
                    if (privacy_status) {
                        check_privacy.setImageDrawable(checkStateIcons[0]);
                        privacy_status = false;
                    } else {
                        check_privacy.setImageDrawable(checkStateIcons[1]);
                        privacy_status = true;
                    }
                    break;
            }
        }
    };

    /**
     * result is 1 when both rows were checked and the dialog was dismissed, and -1 otherwise.
     */
    public static abstract interface onPositiveButtonListener
    {
        public abstract void onClick(View view, int result);
    }

    public static abstract interface onNegativeButtonListener
    {
        public abstract void onClick(View view);
    }
}
