/*
 * Builds a 45 dp white title bar for a plugin activity, with a clickable left text view and a
 * centered single-line title, and reports an authorization cancel when the user leaves. The title
 * text and the AuthorizeHelper are handed in through the two a(...) setters, and a() reads the
 * title when it builds the bar. A back press and a click on the left view (through listener b)
 * both lead to b(), which calls onAuthCancle on the helper. Colors and the left label come from
 * table A, which the static initializer fills before any instance exists.
 */
package cn.jiguang.share.weibo.a;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.share.android.auth.AuthorizeHelper;
import cn.jiguang.share.android.ui.PluginActivity;
import cn.jiguang.share.android.utils.AndroidUtils;

public class a
        extends PluginActivity
{
    /**
     * Four strings filled in order by the static initializer: index 0 is the pressed text color
     * and 1 the normal color of the left view, 2 is its label, and 3 is the title color, as a()
     * uses them.
     */
    private static final String[] A;
    protected TextView a;
    /**
     * Title text copied into the center view only when a() builds the bar, so setting it
     * afterwards does not change a bar already built.
     */
    protected String c;
    protected TextView b;
    /**
     * When true, b() skips the cancel callback.
     */
    private boolean e;
    /**
     * May be null, and b() then reports nothing.
     */
    protected AuthorizeHelper d;

    // Decodes the obfuscated string table.
    static
    {
        String[] target = new String[4];
        String encoded = "";
        int step = -1;
        String[] table = target;
        int index = 0;
        // Each pass turns the current string into chars, transforms them, stores the interned
        // result at target[index], and then step picks the next slot: -1 fills 0, 0 fills 1, 1
        // fills 2, and 2 fills 3 and assigns the finished table to A.
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int skipXor;
            // Both branches start at position 0; the flag only decides whether the end-of-string
            // check runs before the first transform.
            if (length <= 1) {
                pos = 0;
                skipXor = 0;
            } else {
                pos = 0;
                skipXor = 1;
            }
            while (true) {
                if (skipXor == 0) {
                    int keyPos = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // The key depends on the character's position modulo 5, so the same five
                        // keys repeat along the string.
                        switch (keyPos % 5) {
                            case 0:
                                key = 33;
                                break;
                            case 1:
                                key = 106;
                                break;
                            case 2:
                                key = 39;
                                break;
                            case 3:
                                key = 24;
                                break;
                            default:
                                key = 32;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyPos + 1;
                        // For any non-empty string this exits after one character, so the outer
                        // loop checks for the end before transforming the next one.
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    skipXor = 1;
                    continue;
                }
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    switch (step) {
                        case 0:
                            target[index] = decoded;
                            encoded = "";
                            index = 2;
                            target = table;
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            index = 3;
                            target = table;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            A = table;
                            break decode;
                        default:
                            target[index] = decoded;
                            encoded = "";
                            index = 1;
                            target = table;
                            step = 0;
                            continue decode;
                    }
                }
                skipXor = 0;
            }
        }
    }

    /**
     * Static bridge that lets the listener class b call the private b().
     */
    static void access$5200(a activity)
    {
        activity.b();
    }

    /**
     * Reports an authorization cancel through d unless e is true or no helper has been set.
     */
    private void b()
    {
        if (!e && d != null) {
            d.onAuthCancle();
        }
    }

    /**
     * Builds and returns the bar; call a(String) first, since the title is read here, and note
     * that each call replaces the views held in a and b.
     */
    protected View a()
    {
        RelativeLayout relativeLayout;
        RelativeLayout.LayoutParams layoutParams;

        relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dp2px(getContext(), 45)));
        relativeLayout.setBackgroundColor(Color.WHITE);

        a = new TextView(getContext());
        a.setClickable(true);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so this is 17 sp.
        a.setTextSize(2, 17.0F);
        int normal = Color.parseColor(A[1]);
        int pressed = Color.parseColor(A[0]);
        a.setTextColor(AndroidUtils.createColorStateList(normal, pressed));
        a.setText(A[2]);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = AndroidUtils.dp2px(getContext(), 10);
        layoutParams.rightMargin = AndroidUtils.dp2px(getContext(), 10);
        a.setLayoutParams(layoutParams);
        relativeLayout.addView(a);

        b = new TextView(getContext());
        b.setTextSize(2, 18.0F);
        b.setTextColor(Color.parseColor(A[3]));
        b.setEllipsize(TextUtils.TruncateAt.END);
        b.setSingleLine(true);
        // Gravity 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 plus CENTER_VERTICAL 16).
        b.setGravity(17);
        // Together with single-line mode and end ellipsizing, a title wider than 160 dp is cut off
        // with an ellipsis.
        b.setMaxWidth(AndroidUtils.dp2px(getContext(), 160));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        b.setLayoutParams(layoutParams);
        relativeLayout.addView(b);

        b.setText(c);
        // A click runs the cancel check and then finishes the activity.
        a.setOnClickListener(new b(this));
        return relativeLayout;
    }

    public void a(AuthorizeHelper authorizeHelper) {
        this.d = authorizeHelper;
    }

    public void a(String titleText) {
        this.c = titleText;
    }

    @Override
    public void onBackPress()
    {
        // The base back handling runs first, then the cancel is reported.
        super.onBackPress();
        b();
    }
}
