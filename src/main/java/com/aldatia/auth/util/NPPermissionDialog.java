/*
 * Shows a dialog that cannot be cancelled, with a message and one or two text-only buttons.
 * Callers create it with newInstance, set its texts, height, button count and listeners through
 * the chained setters, then show it. onCreateView inflates the layout and finds its views;
 * onViewCreated then restores any saved state, sets the layout height, builds the buttons and
 * wires them. onSaveInstanceState packs the texts and listeners into a MyData parcel so a
 * re-created dialog gets them back, which is why both listener types must be Parcelable. A wired
 * button dismisses the dialog before it calls its listener.
 */
package com.aldatia.auth.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatia.toollist_three.tool.NPToolUtils;

/**
 * Settings live only in fields set by the setters, not in an arguments bundle. A re-created
 * instance starts from the field defaults and gets its settings back only from the state that
 * onSaveInstanceState wrote.
 */
@SuppressLint("ValidFragment")
public class NPPermissionDialog extends DialogFragment {
    /**
     * Set in onCreateView and filled with the message in onViewCreated, so onCreateView must run
     * first.
     */
    private TextView tvContent = null;

    /**
     * Text of the positive button, btn.
     */
    private String btn_txt = "";
    /**
     * Text of the negative button, btn2, used only when buttonCount is 2.
     */
    private String btn_txt2 = "";
    /**
     * An empty message keeps the layout's own text. It must not be null, as onViewCreated calls
     * equals on it.
     */
    private String message = "";
    /**
     * buttonCount picks one or two buttons, and any other value adds none. dpHeight is in dp and
     * is turned into pixels in onViewCreated.
     */
    private int buttonCount = 1, dpHeight = 200;
    /**
     * Both listeners are Parcelable so they can go into the saved state; either may stay null.
     */
    private onPositiveButtonListener positiveButtonListener = null;
    private onNegativeButtonListener negativeButtonListener = null;
    private LinearLayout linearLayout = null, buttonLayout = null;
    /**
     * btn is the positive button and btn2 the negative one; btn2 stays null unless buttonCount is
     * 2.
     */
    private Button btn = null, btn2 = null;

    /**
     * Returns a dialog with the default settings: one button, 200 dp, empty texts and no
     * listeners.
     */
    public static NPPermissionDialog newInstance() {
        return new NPPermissionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("NPPermissionDialog", "onCreate");
        // Back presses and outside touches do not close the dialog, so only a wired button can
        // close it, unless its saved state cannot be read back (onViewCreated).
        setCancelable(false);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("NPPermissionDialog", "onCreateView");

        // The layout and view ids come from NPUtil given resource names, so the layout must hold
        // views named np_layout, permission_content and button_layout for the casts and calls
        // below to work.
        View v = inflater.inflate(NPUtil.getIDFromLayout(getActivity(), "np_permission_dialog"), container, false);

        linearLayout = (LinearLayout) v.findViewById(NPUtil.getIDFromID(getActivity(), "np_layout"));
        linearLayout.setBackground(getActivity().getResources().getDrawable(NPToolUtils.getIDFromDrawable(getActivity(), "np_custom_bg_dialog")));

        tvContent = (TextView) v.findViewById(NPUtil.getIDFromID(getActivity(), "permission_content"));
        tvContent.setTextColor(Color.BLACK);

        // add button
        buttonLayout = (LinearLayout) v.findViewById(NPUtil.getIDFromID(getActivity(), "button_layout"));

        // 隐藏标题栏
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the drawable set on linearLayout give the dialog
        // its look.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Log.d("NPPermissionDialog", "onViewCreated");
        // Texts, listeners, buttonCount and dpHeight come back from the saved state. A state that
        // cannot be read back lets the dialog be cancelled, as its buttons may not work then.
        if(savedInstanceState != null){
            try{
                // The second argument keeps the current value when the key is missing.
                buttonCount = savedInstanceState.getInt("buttonCount", buttonCount);
                dpHeight = savedInstanceState.getInt("dpHeight", dpHeight);
                // If no MyData was saved, this is null and the next line throws, which the catch
                // below handles.
                MyData myData = (MyData)savedInstanceState.getParcelable("myData");
                btn_txt = myData.getBtnTxt();
                btn_txt2 = myData.getBtnTxt2();
                message = myData.getMessage();
                positiveButtonListener = myData.getPositiveButtonListener();
                negativeButtonListener = myData.getNegativeButtonListener();
            }catch (Exception e){
                Log.d("NPPermissionDialog", "Exception = "+e.toString());
                setCancelable(true);
            }
        }

        // The cast needs np_layout's layout params to be LinearLayout.LayoutParams.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // Converts dp to pixels with the screen density; for example, 200 dp at a density of 2.0
        // gives 400 px.
        linearParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, getResources().getDisplayMetrics());
        linearLayout.setLayoutParams(linearParams);

        if(!message.equals("")) {
            tvContent.setText(message);
        }

        // Only 1 and 2 are handled, so a count of 0 or 3 leaves buttonLayout empty and nothing can
        // close the dialog.
        if(buttonCount == 1){
            btn = new Button(getActivity());
            // A weight of 1 lets the buttons share buttonLayout equally.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            btn.setLayoutParams(layoutParams);
            btn.setText(btn_txt);
            btn.setTextColor(Color.parseColor("#00AAAA"));
            // A transparent background, so only the text shows.
            btn.setBackgroundColor(Color.TRANSPARENT);

            buttonLayout.addView(btn);
        }else if (buttonCount == 2){
            // One params object serves both buttons, so they get the same size and weight.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            btn = new Button(getActivity());
            btn.setLayoutParams(layoutParams);

            btn.setText(btn_txt);
            btn.setTextColor(Color.parseColor("#00AAAA"));
            btn.setBackgroundColor(Color.TRANSPARENT);

            buttonLayout.addView(btn);

            btn2 = new Button(getActivity());
            btn2.setLayoutParams(layoutParams);

            btn2.setText(btn_txt2);
            btn2.setTextColor(Color.parseColor("#00AAAA"));
            btn2.setBackgroundColor(Color.TRANSPARENT);

            buttonLayout.addView(btn2);
        }


        // A button is wired only when it and its listener both exist; a button without a listener
        // does nothing.
        if(positiveButtonListener != null && btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // The dialog is dismissed first, so the listener runs while the dialog is
                    // already closing.
                    dismiss();
                    positiveButtonListener.onClick(v);
                }
            });
        }

        if(negativeButtonListener != null && btn2 != null) {
            btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dismiss();
                    negativeButtonListener.onClick(v);
                }
            });
        }
    }

    /**
     * The setters change only fields and return this for chaining. Values set after onViewCreated
     * has run do not change the views on screen until they are built again.
     */
    public NPPermissionDialog setDpHeight(int dp){
        this.dpHeight = dp;
        return this;
    }

    /**
     * Only 1 or 2 give buttons.
     */
    public NPPermissionDialog setButtonCount(int NumberOfButtons){
        this.buttonCount = NumberOfButtons;
        return this;
    }

    public NPPermissionDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public NPPermissionDialog setPositiveButtonTxt(String text){
        this.btn_txt = text;
        return this;
    }

    public NPPermissionDialog setNegativeButtonTxt(String text){
        this.btn_txt2 = text;
        return this;
    }

    public NPPermissionDialog  setPositiveButtonListener(onPositiveButtonListener listener){
        this.positiveButtonListener = listener;
        return this;
    }

    public NPPermissionDialog  setNegativeButtonListener(onNegativeButtonListener listener){
        this.negativeButtonListener = listener;
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("NPPermissionDialog", "onStop");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("NPPermissionDialog", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NPPermissionDialog", "onDestroy");
    }

    /**
     * The saved values are read back in onViewCreated, not in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("NPPermissionDialog", "onSaveInstanceState");

        MyData myData = new MyData();
        myData.setBtnTxt(btn_txt);
        myData.setBtnTxt2(btn_txt2);
        myData.setMessage(message);
        myData.setPositiveButtonListener(positiveButtonListener);
        myData.setNegativeButtonListener(negativeButtonListener);

        outState.putParcelable("myData", myData);
        outState.putInt("buttonCount", buttonCount);
        outState.putInt("dpHeight", dpHeight);
    }

    /**
     * Carries the three texts and the two listeners through a Parcel. writeToParcel and
     * createFromParcel must use the same field order.
     */
    static class MyData implements Parcelable{
        private String btnTxt = "";
        private String btnTxt2 = "";
        private String message = "";
        private onPositiveButtonListener positiveButtonListener = null;
        private onNegativeButtonListener negativeButtonListener = null;

        public void setBtnTxt(String btnTxt){
            this.btnTxt = btnTxt;
        }

        public String getBtnTxt(){
            return btnTxt;
        }

        public void setBtnTxt2(String btnTxt){
            this.btnTxt2 = btnTxt;
        }

        public String getBtnTxt2(){
            return btnTxt2;
        }

        public void setMessage(String message){
            this.message = message;
        }

        public String getMessage(){
            return message;
        }

        public void setPositiveButtonListener(onPositiveButtonListener positiveButtonListener){
            this.positiveButtonListener = positiveButtonListener;
        }

        public onPositiveButtonListener getPositiveButtonListener(){
            return this.positiveButtonListener;
        }

        public void setNegativeButtonListener(onNegativeButtonListener negativeButtonListener){
            this.negativeButtonListener = negativeButtonListener;
        }

        public onNegativeButtonListener getNegativeButtonListener(){
            return this.negativeButtonListener;
        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order btnTxt, btnTxt2, message, positive listener, negative listener,
            // which createFromParcel reads back in the same order.
            dest.writeString(btnTxt);
            dest.writeString(btnTxt2);
            dest.writeString(message.toString());
            // A null listener is written as a null entry and read back as null.
            dest.writeParcelable(positiveButtonListener, flags);
            dest.writeParcelable(negativeButtonListener, flags);
        }

        public static final Parcelable.Creator<MyData> CREATOR = new Parcelable.Creator() {
            public MyData[] newArray(int size) {
                return new MyData[size];
            }

            public MyData createFromParcel(Parcel parcel) {
                MyData myData = new MyData();
                myData.setBtnTxt(parcel.readString());
                myData.setBtnTxt2(parcel.readString());
                myData.setMessage(parcel.readString());
                // The listener interface's class loader is used to find the concrete listener
                // class, and that class needs its own CREATOR to be rebuilt.
                myData.setPositiveButtonListener((onPositiveButtonListener) parcel.readParcelable(onPositiveButtonListener.class.getClassLoader()));
                myData.setNegativeButtonListener((onNegativeButtonListener) parcel.readParcelable(onNegativeButtonListener.class.getClassLoader()));
                return myData;
            }
        };

    }

    /**
     * Extends Parcelable so that a listener can be saved with the dialog; each implementation must
     * also write its own state into a Parcel.
     */
    public interface onPositiveButtonListener extends Parcelable {
        void onClick(View v);
    }

    public interface onNegativeButtonListener extends Parcelable {
        void onClick(View v);
    }
}
