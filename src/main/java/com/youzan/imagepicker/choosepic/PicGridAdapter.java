/*
 * Backs the picture grid. Each item is a square thumbnail about a third of the screen width,
 * optionally preceded by a take-photo tile at position 0, which shifts every picture index by one.
 * Selection is a list of path strings compared by equality. Tapping a thumbnail's check area
 * toggles that picture, up to maxPicNum, and reports the whole list through
 * OnSelectionChangedListener. Taps on a thumbnail and on the tile go to the other two listeners
 * with the raw adapter position. Setters change data without notifying, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.youzan.imagepicker.choosepic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.youzan.imagepicker.ImagePickerUtils;
import com.youzan.imagepicker.R;
import com.youzan.yzimg.ImageLoadCallback;
import com.youzan.yzimg.YzImgView;

import java.util.ArrayList;
import java.util.List;

public class PicGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 uses the tile type only while showTakePhoto is set; every other position is a
     * picture.
     */
    private static final int ITEM_TYPE_TAKE_PHOTO = 1;
    private static final int ITEM_TYPE_NORMAL_PIC = 2;

    private OnSelectionChangedListener selectionListener;
    private OnTakePhotoListener takePhotoListener;
    private OnPicClickListener picClickListener;

    /**
     * Starts as the adapter's own empty list; setSelectedPics replaces the object, and toggles
     * change whichever list is current.
     */
    private ArrayList<String> selectedPics = new ArrayList<String>();
    /**
     * Held by reference and must be set before the grid asks for getItemCount, since that method
     * reads its size.
     */
    private List<String> picPaths;
    private boolean showTakePhoto = false;
    /**
     * 1 hides the check area entirely; any larger value is the most pictures a user can toggle on.
     */
    private int maxPicNum;

    private Context context;


    public PicGridAdapter(Context context) {
        this.context = context;
    }

    public PicGridAdapter(Context context, boolean showTakePhoto) {
        this(context);
        this.showTakePhoto = showTakePhoto;
    }

    private static class TakePhotoViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final FrameLayout container;

        public TakePhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.pic_grid_take_photo_item_image);
            container = (FrameLayout) itemView.findViewById(R.id.pic_grid_take_photo_item_container);
        }

        public FrameLayout getContainer() {
            return container;
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final YzImgView image;
        private final ImageView selectedMark;
        private final ImageView selectedSign;
        private final RelativeLayout selectedSignContainer;
        private final RelativeLayout itemContainer;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (YzImgView) itemView.findViewById(R.id.pic_grid_item_image);
            selectedMark = (ImageView) itemView.findViewById(R.id.pic_grid_item_image_selected_mark);
            selectedSign = (ImageView) itemView.findViewById(R.id.pic_grid_item_image_selected_sign);
            selectedSignContainer = (RelativeLayout) itemView.findViewById(R.id.pic_grid_item_image_selected_sign_container);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.pir_grid_show_image_item_container);
        }

        public ImageView getSelectedSign() {
            return selectedSign;
        }

        public RelativeLayout getSelectedSignContainer() {
            return selectedSignContainer;
        }

        public RelativeLayout getItemContainer() {
            return itemContainer;
        }

        public YzImgView getImageView() {

            return image;
        }

        public ImageView getSelectedMark() {
            return selectedMark;
        }
    }

    /**
     * Sizes both the container and the image to the same side so that every cell is square.
     */
    private void bindPicItem(final ImageViewHolder showImageItemHolder,
                             final int position,
                             int itemWith) {
        showImageItemHolder.getItemContainer().getLayoutParams().width = itemWith;
        showImageItemHolder.getItemContainer().getLayoutParams().height = itemWith;
        showImageItemHolder.getImageView().getLayoutParams().width = itemWith;
        showImageItemHolder.getImageView().getLayoutParams().height = itemWith;

        String picUri;
        // With the tile at position 0, adapter position 5 shows picPaths[4].
        if (showTakePhoto) {
            picUri = picPaths.get(position - 1);
        } else {
            picUri = picPaths.get(position);
        }

        // Decodes at cell size rather than full resolution; load success and failure are both
        // ignored.
        showImageItemHolder.
                getImageView().
                resize(itemWith, itemWith).
                loadUrlWithListener(ImagePickerUtils.toImageUrl(picUri), new ImageLoadCallback() {
                    @Override
                    public void onLoaded() {

                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
        showImageItemHolder.
                getImageView().
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the unshifted adapter position; the listener subtracts one when
                        // the tile is shown.
                        picClickListener.onPicClicked(picPaths, selectedPics, position);
                    }
                });

        // In single pick the selection list never changes, so onSelectionChanged is never called.
        if (maxPicNum == 1) {//单选 无需选择标记
            showImageItemHolder.getSelectedSignContainer().setVisibility(View.GONE);
        } else {
            showImageItemHolder.
                    getSelectedSign().
                    setBackgroundResource(isSelected(picUri) ?
                            R.drawable.grid_checked :
                            R.drawable.grid_unchecked);
            showImageItemHolder.getSelectedMark().setVisibility(isSelected(picUri) ? View.VISIBLE : View.GONE);
            final String pathCopy = picUri;
            showImageItemHolder.getSelectedSignContainer().
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Updates the sign and the mark on this holder directly instead of
                            // rebinding, then reports the whole list.
                            if (isSelected(pathCopy)) {
                                showImageItemHolder.
                                        getSelectedSign().
                                        setBackgroundResource(R.drawable.grid_unchecked);
                                showImageItemHolder.
                                        getSelectedMark().
                                        setVisibility(View.GONE);
                                selectedPics.remove(pathCopy);
                                selectionListener.onSelectionChanged(selectedPics);
                            } else {
                                // The limit is checked before adding: with maxPicNum 9 and 9
                                // already picked, a tenth tap only shows the toast and changes
                                // nothing.
                                if (maxPicNum <= selectedPics.size()) {
                                    Toast.makeText(context,
                                            String.format(context.getString(R.string.max_pic_num_over_msg), maxPicNum),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    showImageItemHolder.
                                            getSelectedSign().
                                            setBackgroundResource(R.drawable.grid_checked);
                                    showImageItemHolder.
                                            getSelectedMark().
                                            setVisibility(View.VISIBLE);
                                    selectedPics.add(pathCopy);
                                    selectionListener.onSelectionChanged(selectedPics);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The tile gets the same square side as the pictures; a tap goes straight to the listener.
     */
    private void bindTakePhotoItem(TakePhotoViewHolder takePhotoItemHolder, int itemWith) {
        takePhotoItemHolder.getContainer().getLayoutParams().width = itemWith;
        takePhotoItemHolder.getContainer().getLayoutParams().height = itemWith;
        takePhotoItemHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhotoListener.onTakePhotoClicked();
            }
        });
    }

    /**
     * Whether the file has been selected.
     *
     * @param file file path.
     */
    private boolean isSelected(String file) {
        for (int i = 0; i < selectedPics.size(); i++) {
            if (selectedPics.get(i).equals(file)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // For example, 10 pictures with the tile shown give 11 items.
        return showTakePhoto ? picPaths.size() + 1 : picPaths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder showImageItemHolder, int position) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The column spacing is subtracted twice before dividing by 3. For example, a 1080px
        // screen with 6px spacing gives (1080 - 12) / 3 = 356px.
        int itemSize = (int)
                ((metrics.widthPixels -
                        (context.getResources().getDimension(R.dimen.pic_grid_column_spacing) * 2F))
                        / 3F);

        switch (showImageItemHolder.getItemViewType()) {
            case ITEM_TYPE_TAKE_PHOTO: {
                bindTakePhotoItem((TakePhotoViewHolder) showImageItemHolder, itemSize);
                break;
            }
            case ITEM_TYPE_NORMAL_PIC: {
                bindPicItem((ImageViewHolder) showImageItemHolder, position, itemSize);
                break;
            }
        }
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setPicClickListener(OnPicClickListener picClickListener) {
        this.picClickListener = picClickListener;
    }

    public void setTakePhotoListener(OnTakePhotoListener takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
    }

    public void setSelectedPics(ArrayList<String> selectedPics) {
        this.selectedPics = selectedPics;
    }

    public void setPicPaths(List<String> picPaths) {
        this.picPaths = picPaths;
    }

    public void setShowTakePhoto(boolean showTakePhoto) {
        // Only stores the flag; the caller must refresh the grid, as onFolderSelected and
        // setSelectedPics do.
        if (this.showTakePhoto != showTakePhoto) {
            this.showTakePhoto = showTakePhoto;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return showTakePhoto && position == 0 ? ITEM_TYPE_TAKE_PHOTO : ITEM_TYPE_NORMAL_PIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder showImageItemHolder;

        if (ITEM_TYPE_TAKE_PHOTO == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pic_grid_take_photo_item, parent, false);
            showImageItemHolder = new TakePhotoViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pic_grid_show_image_item, parent, false);
            showImageItemHolder = new ImageViewHolder(view);
        }
        return showImageItemHolder;

    }

    /**
     * The list, the selection and the raw adapter position are passed; adjusting for the tile is
     * left to the listener.
     */
    public interface OnPicClickListener {
        void onPicClicked(List<String> picPaths,
                          List<String> selectedPics,
                          int position);
    }

    /**
     * Receives the adapter's own list object, not a copy.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(ArrayList<String> selectedFiles);
    }

    public interface OnTakePhotoListener {
        void onTakePhotoClicked();
    }

    public boolean isShowTakePhoto() {
        return showTakePhoto;
    }

    public void setMaxPicNum(int maxPicNum) {
        this.maxPicNum = maxPicNum;
    }
}
