/*
 * Binds PPTPaintFragment's doodleView by finding R.id.doodle in the source view as a DoodleView,
 * and clears that field again on unbind.
 */
package com.bravano.vvportal.course.ui.ppt;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.hzw.doodle.DoodleView;
import cn.touchv.abgsSD1.R;

public class PPTPaintFragment_ViewBinding implements Unbinder {
  private PPTPaintFragment target;

  public PPTPaintFragment_ViewBinding(PPTPaintFragment target, View source) {
    this.target = target;

    target.doodleView = Utils.findRequiredViewAsType(source, R.id.doodle, "field 'doodleView'", DoodleView.class);
  }

  @Override
  public void unbind() {
    PPTPaintFragment target = this.target;
    // Once target has been cleared, a repeated unbind fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doodleView = null;
  }
}
