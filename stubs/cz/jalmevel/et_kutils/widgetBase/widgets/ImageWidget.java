// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

/** Shows a drawable, else the image at url (the schemes ImageView opens itself), else drawableRes. */
public class ImageWidget extends MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
    private int drawableRes;
    private String url;
    private Drawable drawable;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    @Override
    public View createView(Context context) {
        return new ImageView(context);
    }

    @Override
    public void bindView(View view) {
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(scaleType);
        if (drawable != null) imageView.setImageDrawable(drawable);
        else if (url != null) imageView.setImageURI(Uri.parse(url));
        else imageView.setImageResource(drawableRes);
    }

    public int getDrawableRes() { return drawableRes; }
    public void setDrawableRes(int drawableRes) { this.drawableRes = drawableRes; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public Drawable getDrawable() { return drawable; }
    public void setDrawable(Drawable drawable) { this.drawable = drawable; }
    public ImageView.ScaleType getScaleType() { return scaleType; }
    public void setScaleType(ImageView.ScaleType scaleType) { this.scaleType = scaleType; }
}
