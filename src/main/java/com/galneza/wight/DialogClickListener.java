/*
 * Receives the clicked button of a TipDialog, which callers tell apart by id.
 */
package com.galneza.wight;

import android.view.View;

public interface DialogClickListener {
    void onClick(View v);
}
