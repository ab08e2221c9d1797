/*
 * Backs a grid of sticker images from a list of drawable resource ids. Each cell is an ImageView
 * showing the id at its position. The item at a position is that boxed id, so a click handler can
 * read the chosen drawable back through getItem.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The sticker grid's adapter: a cell for each drawable id, showing it as an image.
 */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> stickerResIds;

    public StickerAdapter(Context context, ArrayList<Integer> stickerResIds) {
        this.context = context;
        this.stickerResIds = stickerResIds;
    }

    @Override
    public int getCount() {
        return stickerResIds.size();
    }

    @Override
    public Object getItem(int position) {
        return stickerResIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // A recycled cell already has its size, so only a newly made cell gets layout params.
        if (imageView == null) {
            imageView = new ImageView(context);
            // Cells are 72 dp square; at a density of 2 that is 144 px each way.
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        imageView.setImageResource(stickerResIds.get(position));
        return imageView;
    }
}
