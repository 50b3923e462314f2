/*
 * Binds the view fields of a ProductsFragment.ProductHolder to the views of one inflated item
 * layout, and releases them again. The constructor looks up each view by id in the source view and
 * stores it on the target. unbind nulls every field and the stored target, and a second unbind
 * throws IllegalStateException.
 */
package it.talvibex.flipplus.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import it.talvibex.flipplus.R;

public final class ProductsFragment$ProductHolder_ViewBinding implements Unbinder {
  /**
   * Holder that receives the views; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private ProductsFragment.ProductHolder target;

  @UiThread
  public ProductsFragment$ProductHolder_ViewBinding(ProductsFragment.ProductHolder target,
      View source) {
    this.target = target;

    // A required lookup throws if the id is missing from the layout or the view has another type.
    // Every layout the holder is built from must therefore contain these ids.
    target.containerCover = Utils.findRequiredViewAsType(source, R.id.container_cover, "field 'containerCover'", LinearLayout.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
    target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.download_progress, "field 'downloadProgress'", ProgressBar.class);
    target.previewButton = Utils.findRequiredViewAsType(source, R.id.preview_button, "field 'previewButton'", Button.class);
    target.downloadButton = Utils.findRequiredViewAsType(source, R.id.download_button, "field 'downloadButton'", Button.class);
    // Optional lookups leave subscribeButton and banner null when the layout lacks these ids.
    target.subscribeButton = Utils.findOptionalViewAsType(source, R.id.button_subscribe, "field 'subscribeButton'", Button.class);
    target.downloadPercentage = Utils.findRequiredViewAsType(source, R.id.download_percentage, "field 'downloadPercentage'", TextView.class);
    target.brandName = Utils.findRequiredViewAsType(source, R.id.brand_name, "field 'brandName'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.banner = Utils.findOptionalViewAsType(source, R.id.banner, "field 'banner'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is read and cleared before the fields, so a second call finds null and throws.
    ProductsFragment.ProductHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerCover = null;
    target.coverImage = null;
    target.downloadProgress = null;
    target.previewButton = null;
    target.downloadButton = null;
    target.subscribeButton = null;
    target.downloadPercentage = null;
    target.brandName = null;
    target.name = null;
    target.date = null;
    target.price = null;
    target.banner = null;
  }
}
