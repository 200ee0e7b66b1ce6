/*
 * Untitled dialog built from the tip_dialog layout, with the message in tipmessage and three
 * buttons sending clicks to one listener.
 */
package com.galneza.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galneza.utils.ResourceUtil;

public class TipDialog extends Dialog {

    public TipDialog(Context context, String message, final DialogClickListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The host app must ship this layout and the views tipmessage, resultbutton,
        // resultbutton_e and loginbutton; without them the id is 0 and the lookups below find no
        // view.
        setContentView(ResourceUtil.getResourceId(context, "tip_dialog", "layout"));
        ((TextView) findViewById(ResourceUtil.getResourceId(context, "tipmessage", "id"))).setText(message);

        // The dialog never dismisses itself; closing is left to the listener.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        for (String name : new String[]{"resultbutton", "resultbutton_e", "loginbutton"}) {
            findViewById(ResourceUtil.getResourceId(context, name, "id")).setOnClickListener(click);
        }
    }
}
