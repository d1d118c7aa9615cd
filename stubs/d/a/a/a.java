package d.a.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Stand-in for the image viewer library that ClearActivity calls under these shortened names (it
 * is served by no registry): l() makes a viewer, F sets the context, G the image's path, H and I
 * two display flags it does not use, and J() shows the image full screen in a dialog.
 */
public class a {

    private Context context;
    private String path;

    public static a l() {
        return new a();
    }

    public void F(Context context) {
        this.context = context;
    }

    public void G(String path) {
        this.path = path;
    }

    public void H(boolean flag) {
    }

    public void I(boolean flag) {
    }

    public void J() {
        ImageView image = new ImageView(context);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setContentDescription(path);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(image);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
