/*
 * Feeds a RecyclerView with photos that the user picks by tapping, with an optional cap on how
 * many may be picked. Each item decodes its photo from the file path and resizes its view to the
 * given width and the photo's aspect ratio, with a caption and a check mark. Selection is stored
 * as a set of positions, which getSelectedItems maps back to items in list order.
 */
package nl.teltevex.topogps.mapinfo.mapfeedback.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.tools.functional.FList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>
{
    private final FList<PhotoItem> photoItems;
    /**
     * Null means no cap. Otherwise, taps that would select more than this many photos are ignored.
     */
    private final Integer maximumNumberOfSelectablePhotos;
    private final int itemWidth;
    /**
     * Holds positions into photoItems, not the items themselves, so it matches only while that
     * list keeps its order.
     */
    private final HashSet<Integer> selectedPositions = new HashSet<>();

    public PhotoAdapter(FList<PhotoItem> photoItems , Integer maximumNumberOfSelectablePhotos, int itemWidth )
    {
        this.photoItems = photoItems.shallowCopy();
        this.maximumNumberOfSelectablePhotos = maximumNumberOfSelectablePhotos;
        this.itemWidth = itemWidth;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_item, parent, false);
        return new PhotoViewHolder(view, viewType , itemWidth);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position)
    {
        PhotoItem photoItem = photoItems.getSafe(position);
        // A position for which getSafe yields no item is left unbound.
        if (photoItem == null) return;

        holder.setPhotoItem( photoItem, isSelected(position) );
        // Tapping a selected photo always deselects it, but an unselected one is selected only
        // while below the cap. With a cap of 3 and 3 photos selected, tapping a fourth changes
        // nothing.
        holder.setOnClickListener(v -> {
            if (isSelected(position))
            {
                selectedPositions.remove(position);
                holder.setSelected(false);
            }
            else
            {
                // if we can add one more selected photo
                if (this.maximumNumberOfSelectablePhotos == null || selectedPositions.size() < this.maximumNumberOfSelectablePhotos)
                {
                    selectedPositions.add(position);
                    holder.setSelected(true);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return photoItems.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // All items use one layout, so the view type is always 0.
        return 0;
    }

    private boolean isSelected( int position )
    {
        return selectedPositions.contains(position);
    }

    /**
     * Walks the positions in list order, so the result follows the list and not the order of
     * tapping.
     */
    public FList<PhotoItem> getSelectedItems()
    {
        FList<PhotoItem> selectedItems = new FList<>();
        for( int i = 0 ; i < photoItems.size() ; i++ )
        {
            if (selectedPositions.contains(i))
            {
                selectedItems.add(photoItems.get(i));
            }
        }
        return selectedItems;
    }


    public static class PhotoViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView    imageView; // may be null
        private final TextView     captionView;
        private final CheckMarkView checkMarkView;

        /**
         * Target width in pixels for every item. The height is derived per photo in setPhotoItem.
         */
        private final int itemWidth;

        public PhotoViewHolder(View itemView, int viewType , int itemWidth)
        {
            super(itemView);

            this.itemWidth = itemWidth;
            imageView = itemView.findViewById(R.id.photo_item_image);
            captionView = itemView.findViewById(R.id.photo_item_caption);
            checkMarkView = itemView.findViewById(R.id.photo_item_checkmark);
        }

        public void setOnClickListener( View.OnClickListener listener ) {
            // Without an image view, the item has no tap handler and cannot be selected.
            if (imageView == null) return;
            imageView.setOnClickListener(listener);
        }

        private void setItemSize( int itemWidth , int itemHeight )
        {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);
        }

        public void setPhotoItem(PhotoItem photoItem , boolean selected)
        {
            if (imageView != null)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(photoItem.path, options);
                if (bitmap != null)
                {
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    // Keeps the photo's aspect ratio at the fixed width. A width of 300 and a
                    // 1200×900 photo give a ratio of 0.25 and a height of 225. If decoding fails,
                    // the size is left as it was and the image is set to null.
                    float ratio = (float)itemWidth / (float) bitmapWidth;
                    int newHeight = Math.round(ratio * bitmapHeight);
                    setItemSize( this.itemWidth , newHeight );
                }

                imageView.setImageBitmap(bitmap);
            }

            if (captionView != null)
            {
                captionView.setText(photoItem.caption);

                if (photoItem.caption == null || photoItem.caption.isEmpty())
                {
                    // INVISIBLE keeps the space the caption takes in the item's layout, unlike
                    // GONE.
                    captionView.setVisibility(View.INVISIBLE);
                } else
                {
                    captionView.setVisibility(View.VISIBLE);
                }
            }

            // Holders are re-bound when reused, so the check mark is set here from the adapter's
            // selection on every bind.
            setSelected(selected);
        }

        public void setSelected( boolean selected )
        {
            if (checkMarkView != null)
            {
                checkMarkView.setChecked(selected);
            }
        }
    }
}
