/*
 * Copies the dates, brandName and code text views of a subscription row onto a SubscriptionHolder
 * by id. findRequiredViewAsType throws if a view is missing or of another type. unbind clears
 * those references.
 */
package it.talvibex.flipplus;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class MainActivity$SubscriptionHolder_ViewBinding implements Unbinder {
  private MainActivity.SubscriptionHolder target;

  @UiThread
  public MainActivity$SubscriptionHolder_ViewBinding(MainActivity.SubscriptionHolder target,
      View source) {
    this.target = target;

    target.dates = Utils.findRequiredViewAsType(source, R.id.dates, "field 'dates'", TextView.class);
    target.brandName = Utils.findRequiredViewAsType(source, R.id.brandName, "field 'brandName'", TextView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.code, "field 'code'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity.SubscriptionHolder target = this.target;
    // A second unbind throws, because the first call has already nulled the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dates = null;
    target.brandName = null;
    target.code = null;
  }
}
