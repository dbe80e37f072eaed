/*
 * Runnable that shows a short toast naming the chosen preview size: the optimal or the default
 * message, chosen by the flag, followed by the size as width x height.
 */
package com.prinedex.ncam;

import android.view.Gravity;
import android.widget.Toast;
import com.gaoguai.ncam.magic.R;
import com.prinedex.l10n.LocaleStrings;

class PreviewSizeToast implements Runnable {

    final PreviewSizeSetter sizeSetter;
    private final boolean optimal;
    private final int width, height;
    
    PreviewSizeToast(PreviewSizeSetter parent, boolean optimal, int width, int height) {
        sizeSetter = parent;
        this.optimal = optimal;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public void run() {
        String res;

        res = LocaleStrings.getString(sizeSetter.activity,
                optimal ? R.string.main_toast_msg_optimal_preview_size_selected :
                    R.string.main_toast_msg_default_preview_size_selected);
        String msg = res + " " + width + "x" + height;
        Toast toast = Toast.makeText(sizeSetter.activity, msg, Toast.LENGTH_SHORT);

        float scale = sizeSetter.activity.getResources().getDisplayMetrics().density;
        // The offset is 5 density-independent pixels; at density 2.0 the toast sits 10 pixels from
        // the left and bottom edges.
        final int offset = (int) (5 * scale);
        toast.setGravity(Gravity.LEFT|Gravity.BOTTOM, offset, offset);

        toast.show();
    }
}
