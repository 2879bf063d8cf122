/*
 * Supplies the drop-down rows of a folder Spinner. Each row shows a folder's name, its formatted
 * picture count and a 75 by 75 thumbnail of its top image, and only the row at selectedIndex shows
 * a check mark. The row count comes from the list passed to the ArrayAdapter constructor, while
 * row contents are read from the list given to setFolders. So the two lists must line up position
 * for position, and setFolders must be called before the drop-down opens.
 */
package com.youzan.imagepicker.choosepic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youzan.imagepicker.ImagePickerUtils;
import com.youzan.imagepicker.R;
import com.youzan.yzimg.YzImgView;

import java.util.List;

public class FolderSpinnerAdapter extends ArrayAdapter {

    private Context context;
    private List<FolderInfo> folders;
    /**
     * Starts at 0, so the first folder carries the check mark until setSelectedIndex is called.
     */
    private int selectedIndex = 0;
    private LayoutInflater inflater;

    public FolderSpinnerAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setFolders(List<FolderInfo> folders) {
        this.folders = folders;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field below is rewritten, so nothing from
        // the folder it showed before remains.
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.choose_pic_spinner_item, parent, false);
        }
        YzImgView topImage = (YzImgView) convertView.findViewById(R.id.top_image);
        ImageView selectedSign = (ImageView) convertView.findViewById(R.id.selected_sign);
        TextView folderName = (TextView) convertView.findViewById(R.id.folder_name);
        TextView imageCounts = (TextView) convertView.findViewById(R.id.image_counts);
        folderName.setText(folders.get(position).getName());
        imageCounts.setText(String.format(context.getString(R.string.count), folders.get(position).getCount()));
        if (selectedIndex == position) {
            selectedSign.setVisibility(View.VISIBLE);
        } else {
            selectedSign.setVisibility(View.GONE);
        }
        // 指定Spinner item的宽度
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // The cast above needs the adapter to be built with an Activity context; each row is then
        // made at least as wide as the screen.
        Point size = new Point();
        display.getSize(size);
        convertView.setMinimumWidth(size.x);

        String filePath = folders.get(position).getTopImagePath();
        // 显示图片
        topImage.resize(75, 75).loadUrl(ImagePickerUtils.toImageUrl(filePath));

        return convertView;
    }
}
