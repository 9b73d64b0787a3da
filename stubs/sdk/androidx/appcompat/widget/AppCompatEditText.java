// Stand-in for androidx AppCompat's AppCompatEditText (androidx is not served here).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

/** A plain EditText. */
public class AppCompatEditText extends EditText {
    public AppCompatEditText(Context context) {
        super(context);
    }
}
