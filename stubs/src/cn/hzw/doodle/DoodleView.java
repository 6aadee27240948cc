// Stands in for the Doodle library's cn.hzw.doodle.DoodleView (published only on JitPack): a plain View that the
// PPT paint overlay inflates and binds.
package cn.hzw.doodle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DoodleView extends View {

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
